/*
 * Models a tree in which each node is either a directory, with a name and child nodes, or a file
 * entry, with a disk index and a content key. Directory names and keys are matched without regard
 * to case. The tree can be built with addDirectory and addFile, searched, counted, pruned, and
 * merged with another tree. save writes it into nested JSON with "dirs", "files", "name", "disc"
 * and "key" fields, and load rebuilds it from that text. The recursive methods walk the children
 * of each directory depth-first.
 */
package com.bratetix.sdk.media.content;

import com.bratetix.sdk.media.util.Log;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();

	// type
	public static final int DIRECTORY = 1;
	public static final int FILE = 2;

	private int mType;
	/**
	 * The child Vector is created for both node types, though only directories are walked into as
	 * having children.
	 */
	private Vector<FileManager> mFiles;

	// DIRECTORY
	private String mName;

	// FILE
	private int mDiskIndex;
	private String mKey;

	public FileManager(int type) {
		mType = type;
		mFiles = new Vector<FileManager>();
	}

	public int getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		// The name is ignored for FILE nodes, so their name stays null.
		if (mType == DIRECTORY) {
			mName = name;
		}
	}

	public int getDiskIndex() {
		return mDiskIndex;
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * Only direct children are searched. An existing directory whose name matches without regard
	 * to case is returned instead of a new one, so "mega" returns an existing "Mega".
	 */
	public FileManager addDirectory(String name) {
		FileManager file;

		for (FileManager iter : mFiles) {
			file = iter;
			if (file.mType == DIRECTORY) {
				if (file.mName.equalsIgnoreCase(name) == true) {
					return file;
				}
			}
		}

		file = new FileManager(DIRECTORY);
		file.setName(name);
		mFiles.add(file);

		return file;
	}

	public boolean existDirectory(String name) {
		FileManager file;

		for (FileManager iter : mFiles) {
			file = iter;
			if (file.mType == DIRECTORY) {
				if (file.mName.equalsIgnoreCase(name) == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Duplicates are not checked. The return value counts every child, directories included, so a
	 * node with two directories that gets its first file returns 3.
	 */
	public int addFile(int diskIndex, String key) {
		FileManager file = new FileManager(FILE);
		file.mDiskIndex = diskIndex;
		file.mKey = key;
		mFiles.add(file);

		return mFiles.size();
	}

	/**
	 * Source nodes are added to the target by reference and are not removed from the source, so
	 * the two trees share those nodes afterwards. Directories with matching names are merged
	 * recursively. Files are always appended, even when an equal entry already exists.
	 */
	public static void merge(FileManager fmSource, FileManager fmTarget) {
		Log.d(TAG, "+++++++++ merge +++++++++");
		Log.d(TAG, "merge source");
		fmSource.dump();
		Log.d(TAG, "merge target");
		fmTarget.dump();
		Log.d(TAG, "--------- merge --------");

		FileManager curDirectory = null;
		for (FileManager iter : fmSource.getFileList()) {
			curDirectory = iter;

			if (curDirectory.getType() == FileManager.DIRECTORY) {
				if (fmTarget.existDirectory(curDirectory.getName()) == true) {
					merge(curDirectory, FileManager.findDirectory(fmTarget,
							curDirectory.getName()));
				} else {
					fmTarget.getFileList().add(curDirectory);
				}
			} else {
				fmTarget.getFileList().add(curDirectory);
			}
		}
	}

	/**
	 * Vector.remove uses equals, which FileManager does not override, so it removes by identity
	 * the first occurrence among direct children only.
	 */
	public void removeFiles(Vector<FileManager> removeList) {
		Iterator<FileManager> iter = removeList.iterator();
		FileManager file;
		while (iter.hasNext()) {
			file = iter.next();
			mFiles.remove(file);
		}
	}

	/**
	 * Walks every subdirectory. A file is removed when its disk index matches exactly and its key
	 * matches without regard to case. Directories are kept even if this leaves them empty.
	 */
	public void removeFiles(int diskIndex, String key) {
		FileManager file;
		Iterator<FileManager> iter = mFiles.iterator();

		while (iter.hasNext()) {
			file = iter.next();

			if (file.mType == DIRECTORY) {
				file.removeFiles(diskIndex, key);
			} else if (file.mType == FILE) {
				if (file.mDiskIndex == diskIndex
						&& file.mKey.equalsIgnoreCase(key)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Only direct children of fm are checked. Returns null when no directory matches.
	 */
	public static FileManager findDirectory(FileManager fm, String name) {
		for (FileManager iter : fm.mFiles) {
			FileManager dir = iter;

			if (dir.mType == FileManager.DIRECTORY) {
				Log.d(TAG, String.format("findDirectory name:%s name:%s",
						dir.mName, name));
			}

			if (dir.mType == FileManager.DIRECTORY) {
				if (dir.mName.equalsIgnoreCase(name) == true) {
					return dir;
				}
			}
		}

		return null;
	}

	/**
	 * Walks the given list rather than this node's children, and uses the one-argument overload
	 * for the directories in it.
	 */
	public void findAllFile(Vector<FileManager> files,
			Vector<FileManager> findList) {
		FileManager file;

		for (FileManager iter : files) {
			file = iter;

			if (file.mType == DIRECTORY) {
				file.findAllFile(findList);
			} else if (file.mType == FILE) {
				findList.add(file);
			}
		}
	}

	/**
	 * Appends file nodes depth-first, in child order, to findList without clearing it first.
	 */
	public void findAllFile(Vector<FileManager> findList) {
		FileManager file;

		for (FileManager iter : mFiles) {
			file = iter;

			if (file.mType == DIRECTORY) {
				file.findAllFile(findList);
			} else if (file.mType == FILE) {
				findList.add(file);
			}
		}
	}

	/**
	 * Counts file entries with a matching key, ignoring case, anywhere in the subtree and on any
	 * disk index.
	 */
	public int getFileCount(String key) {
		int count = 0;

		FileManager file;
		for (FileManager iter : mFiles) {
			file = iter;

			if (file.mType == DIRECTORY) {
				count += file.getFileCount(key);
			} else if (file.mType == FILE) {
				if (file.mKey.equalsIgnoreCase(key) == true) {
					Log.d(TAG, String.format("Same Content '%s'", key));
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Returns true when fm is a directory at any depth below this node, compared by identity. A
	 * node is not its own child.
	 */
	public boolean isChildDirectory(FileManager fm) {
		for (FileManager iter : mFiles) {
			if (iter.mType == FileManager.DIRECTORY) {
				if (iter == fm || iter.isChildDirectory(fm)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the live Vector, so changes made through it change the tree, and merge relies on
	 * this.
	 */
	public Vector<FileManager> getFileList() {
		return mFiles;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Save FileManager To JSONObject
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void save(JSONObject parent, FileManager fm)
			throws JSONException {
		// A null parent makes save return without writing anything.
		if (parent == null) {
			return;
		}

		JSONArray items;
		JSONObject item;
		FileManager curFile;
		for (FileManager iter : fm.mFiles) {
			curFile = iter;
			if (curFile.mType == DIRECTORY) {
				try {
					// getJSONArray throws when the key is absent, so the array is created on the
					// first directory child. A directory with no children gets no "dirs" or
					// "files" key at all.
					items = parent.getJSONArray("dirs");
				} catch (JSONException e) {
					try {
						items = new JSONArray();
						parent.put("dirs", items);
					} catch (JSONException e1) {
						throw e1;
					}
				}

				item = new JSONObject();
				item.put("name", curFile.mName);

				items.put(item);

				save(item, curFile);
			} else if (curFile.mType == FILE) {
				try {
					items = parent.getJSONArray("files");
				} catch (JSONException e) {
					try {
						items = new JSONArray();
						parent.put("files", items);
					} catch (JSONException e1) {
						throw e1;
					}
				}

				// Produces entries such as {"disc":0,"key":"1"} inside a parent's "files" array.
				item = new JSONObject();
				item.put("disc", curFile.mDiskIndex);
				item.put("key", curFile.mKey);

				items.put(item);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Load FileManager From JSONString
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void load(String jsonString, int disk) throws JSONException {
		// load replaces all children. The disk index becomes the default for file entries that
		// have no "disc".
		mFiles.clear();

		mDiskIndex = disk;

		JSONObject reader = new JSONObject(jsonString);
		if (reader.has("dirs")) {
			// Directories are loaded before files, so after a round trip a node lists its
			// directories first.
			loadDirectories(reader, mFiles);
		}
		if (reader.has("files")) {
			loadFiles(reader, mFiles);
		}
	}

	private void loadDirectories(JSONObject parent, Vector<FileManager> files)
			throws JSONException {
		FileManager dir;
		JSONArray items = parent.getJSONArray("dirs");
		int count = items.length();
		for (int i = 0; i < count; i++) {
			dir = new FileManager(DIRECTORY);
			dir.setName(items.getJSONObject(i).getString("name"));
			files.add(dir);

			if (items.getJSONObject(i).has("dirs")) {
				loadDirectories(items.getJSONObject(i), dir.mFiles);
			}
			if (items.getJSONObject(i).has("files")) {
				loadFiles(items.getJSONObject(i), dir.mFiles);
			}
		}
	}

	private void loadFiles(JSONObject parent, Vector<FileManager> files)
			throws JSONException {
		FileManager file;
		JSONArray items = parent.getJSONArray("files");
		int count = items.length();
		for (int i = 0; i < count; i++) {
			file = new FileManager(FILE);
			// Nested calls still run on the root node, so the fallback is always the disk value
			// passed to load.
			file.mDiskIndex = items.getJSONObject(i).optInt("disc", mDiskIndex);
			// A missing "key" throws and stops the load, keeping the children that were already
			// read.
			file.mKey = items.getJSONObject(i).getString("key");
			files.add(file);
		}
	}

	/**
	 * Builds a sample tree, saves it to JSON and logs it, then loads the JSON into a new root and
	 * logs that root so the two dumps can be compared.
	 */
	public static void testDirectoryManage() {
		FileManager fm = new FileManager(FileManager.DIRECTORY);
		FileManager dir = fm.addDirectory("Mega");
		dir.addFile(0, "1");
		dir.addFile(0, "2");
		dir.addFile(0, "3");
		dir = fm.addDirectory("ST&Com");
		dir.addDirectory("Math").addFile(0, "4");
		dir = dir.addDirectory("Eng");
		dir.addFile(0, "5");
		dir.addFile(0, "6");
		fm.addDirectory("Soo1chi").addFile(0, "7");
		fm.addFile(0, "8");
		fm.addFile(0, "9");

		JSONObject dirStruct = new JSONObject();
		try {
			save(dirStruct, fm);

			Log.d(TAG, ">>>>>>>>>> 1 >>>>>>>>>>");
			fm.dump();
			Log.d(TAG, "<<<<<<<<<< 1 <<<<<<<<<<");

			String jsonString = dirStruct.toString();
			Log.d(TAG, "jsonString '" + jsonString + "'");

			fm = new FileManager(FileManager.DIRECTORY);
			fm.load(jsonString, 0);

			Log.d(TAG, ">>>>>>>>>> 2 >>>>>>>>>>");
			fm.dump();
			Log.d(TAG, "<<<<<<<<<< 2 <<<<<<<<<<");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A directory prints its children, not its own name.
	 */
	public void dump() {
		if (mType == FILE) {
			Log.d(TAG, "File Key:" + mKey);
		} else {
			printStructure(mFiles, 0);
		}
	}

	private void printStructure(Vector<FileManager> files, int tab) {
		FileManager file;
		String debug;
		for (FileManager iter : files) {
			file = iter;
			debug = "";
			// Each depth level adds four spaces of indent.
			for (int i = 0; i < tab; i++) {
				debug += "    ";
			}

			if (file.mType == DIRECTORY) {
				debug += "Dir Name:" + file.mName;
				Log.d(TAG, debug);
				printStructure(file.mFiles, (tab + 1));
			} else if (file.mType == FILE) {
				debug += "File DiskIndex:" + file.mDiskIndex + " Key:"
						+ file.mKey;
				Log.d(TAG, debug);
			}
		}
	}
}
