/*
 * Watches a set of directories with Android FileObservers and acts on files changed after
 * protection began, asking the ProtectManager owner whether each file is protected or encrypted
 * and then deleting it or handing it on. The constructor creates any missing folder and starts one
 * observer per path. A subdirectory created inside a watched folder gets its own observer,
 * recorded in the shared folderPaths and observers lists. A watched subdirectory that is deleted
 * is recreated. After stopObservers the observers list is null, and callbacks check this before
 * adding more observers.
 */
package com.dalvilia.mcm.module;

import android.os.FileObserver;
import android.util.Log;

import com.dalvilia.common.util.DeviceUtil;
import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

class FolderMonitor{
	long protectStartTime = 0;
	private final boolean isSpecialModel;
	ProtectManager owner;
	ArrayList<String> folderPaths;
	private ArrayList<MonitorObserver> observers;
    /**
     * protectStartTime is compared with file times written as a 14-digit yyyyMMddHHmmss number,
     * so it must use that same form.
     */
    public FolderMonitor(ProtectManager owner, ArrayList<String> folderPaths, long protectStartTime) {
        super();
        this.owner = owner;
        this.folderPaths = folderPaths;
        // The model name is lowered first so the prefix checks match however the device reports
        // its case.
        String modelName = (new DeviceUtil(owner.context)).getModelName().toLowerCase();
		isSpecialModel = modelName.startsWith("sm-p605") || modelName.startsWith("sm-p600") || modelName.startsWith("shv-p605") ||
				modelName.startsWith("sm-n915") || modelName.startsWith("sm-n910") || modelName.startsWith("sm-n750") || modelName.startsWith("sm-n900");
        this.protectStartTime = protectStartTime;
        // Starting last matters because events can arrive as soon as watching begins, and onEvent
        // compares file times against protectStartTime, which is set just above.
        startObservers();
    }

    private void startObservers(){
        observers = new ArrayList<>();

        for (String folderPath : folderPaths) {
            File file = new File(folderPath);
            // The folder is created first so the observer has a directory to watch.
            if (!file.exists()) {
                file.mkdirs();
            }

            Log.e("ab1233", "###startObservers : " + folderPath);
            FolderMonitor.MonitorObserver observer = new MonitorObserver(folderPath);
            observers.add(observer);
        }

        // Every observer is built and listed before any of them starts watching.
        for (MonitorObserver observer : observers) {
            observer.startWatching();
        }
    }

    protected final void stopObservers(){
    	Log.e("ab1233", "###stopObservers");
        // observers is set in the constructor and is null only after a stop, so repeated calls
        // return here.
        if(observers == null)
            return;
        
        for(Iterator<MonitorObserver> iter = observers.iterator(); iter.hasNext(); ){
        	MonitorObserver observer = iter.next();
            observer.stopWatching();
        }
        
        observers.clear();
        // A null list marks the monitor as stopped; finalize and the directory-create branch check
        // it before listing new observers.
        observers = null;
    }

    /**
     * Watches one directory, with ALL_EVENTS by default, and keeps that directory's path so
     * relative event names can be joined into full paths.
     */
    public class MonitorObserver extends FileObserver{
    	
    	private String path;
    	private FolderMonitor monitor;

        public MonitorObserver(String path) {
            this(path, ALL_EVENTS);
        }
         
        public MonitorObserver(String path, int mask) {
            super(path, mask);
            monitor = FolderMonitor.this;
            this.path = path;
        }

        @Override
        protected void finalize(){
            // When this observer is finalized while it still has a path and the monitor is
            // running, a replacement observer for the same directory is listed and started.
            // stopWatching clears path, so observers that were stopped explicitly are not
            // replaced.
            LogMsg.i("### finalize -> " + path);
            // Only while the monitor runs; the new watcher is listed so stopping ends it.
            if(path != null && monitor.observers != null) {
                FolderMonitor.MonitorObserver observer = new MonitorObserver(path);

                boolean isFolderNew = true;
                // Paths are compared case-insensitively, so a folder already recorded under any
                // casing is not added a second time.
                for(Iterator<String> it2 = monitor.folderPaths.iterator(); it2.hasNext(); ) {
                    String folderPath = it2.next();
                    if(folderPath.equalsIgnoreCase(path)){
                        isFolderNew = false;
                        break;
                    }
                }

                if(isFolderNew)
                    monitor.folderPaths.add(path);

                monitor.observers.add(observer);
                observer.startWatching();
            }
        }

        protected String getPath(){
            return path;
        }

        @Override
        public void onEvent(int event, String path) {
            // A null name is skipped because no file name is given to build a full path from.
            if(path == null)
                return;
            String fullpath = this.path + File.separator + path;
            Log.i("ScreenshotDetector", Integer.toString(event) + " " + fullpath);
            Log.e("ab12333", Integer.toString(event) + " " + fullpath);

            // directory events carry the IN_ISDIR flag (0x40000000)
            if((event & 0xF0000000) == 0x40000000){
            	switch(event & FileObserver.ALL_EVENTS){
					case FileObserver.CREATE:
						LogMsg.d("[[EVENT_DIR_CREATE]] " + fullpath);

						// A FileObserver sees only its own directory, so each new subfolder gets
						// its own observer to cover the files inside it.
						FolderMonitor.MonitorObserver observer = new MonitorObserver(fullpath);

						boolean isFolderNew = true;
						for(Iterator<String> it2 = monitor.folderPaths.iterator(); it2.hasNext(); ) {
                            String folderPath = it2.next();
                            if(folderPath.equalsIgnoreCase(fullpath)){
                                isFolderNew = false;
                                break;
                            }
                        }

                        if(isFolderNew)
                        	monitor.folderPaths.add(fullpath);

                        // Listed, so stopping the monitor stops it too.
                        if(monitor.observers != null)
                        	monitor.observers.add(observer);
                        observer.startWatching();
            			break;

                	case FileObserver.DELETE:
	                    LogMsg.d("[[EVENT_DIR_DELETE]] " + fullpath);
	                	// A removed directory is recreated, though only one level deep and empty.
	                	File dir = new File(fullpath);
	                	if(!dir.exists())
	                		dir.mkdir();
	                	break;

            		default:
        				break;
            	}
            	return;
            }

            File f = new File(fullpath);
            
            // length() is 0 for a file that no longer exists, so such files fail the non-zero size
            // checks below.
            int filesize = (int)f.length();
            
            boolean checkEncrypted = owner.isEncryptedFile(fullpath);
            boolean checkProtected = owner.isProtectedFile(f.getName());

            Date fileModifiedDate = new Date(f.lastModified());
			SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The modified time is formatted as yyyyMMddHHmmss in the default time zone and parsed
            // as a long. This gives a 14-digit number that orders like the time itself, so it can
            // be compared directly with protectStartTime.
            long lastModifiedTime = Long.parseLong(transFormat.format(fileModifiedDate));
            
            LogMsg.i("File last modified : " + lastModifiedTime + ", protect start time : " + monitor.protectStartTime);
            
            // Files not modified after protection began are ignored. A missing file has
            // lastModified 0, which formats to a much smaller number, so it also stops here.
            if(lastModifiedTime <= monitor.protectStartTime)
            	return;

            // This switch uses the raw event value, so an event carrying any extra flag bit
            // matches no case.
            switch(event){
            
            case FileObserver.CREATE:
            	LogMsg.i("[[EVENT_CREATE(" + filesize + ")]] " + fullpath);
	        	// A protected, non-empty file is deleted and the owner is told. Otherwise, only an
	        	// encrypted file is deleted, and anything else leaves the switch. Every path that
	        	// reaches the end then passes the path to processProtectedFile.
	        	if(checkProtected && filesize != 0){
					f.delete();
					
					owner.onProtectedFileRemoved();
	        	}else{
	        		if(!checkEncrypted)
	        			break;
	            	f.delete();
	        	}
	        	owner.processProtectedFile(fullpath);
				break;
                
            case FileObserver.CLOSE_NOWRITE:
            	LogMsg.i("[[EVENT_CLOSE_NOWRITE("+ f.length() +")]] " + fullpath);
            	// When a protected file is closed, it is passed on without being deleted, but only
            	// if it was non-empty when measured above.
            	if(checkProtected){
            		if(filesize != 0)
                    	owner.processProtectedFile(fullpath);
            	}
            	break;
               
            case FileObserver.CLOSE_WRITE:
            	LogMsg.i("[[EVENT_CLOSE_WRITE(" + f.length() + ")]] " + fullpath);
            	if(checkProtected){
            		if(filesize != 0)
                    	owner.processProtectedFile(fullpath);
            	}
               break;
           
            default:
                break;
            }
            
        }

        @Override
        public void startWatching() {
        	Log.e("ab1233", System.identityHashCode(this) + " ### startWatching -> " + this.path);
        	super.startWatching();
        }
        
        @Override
        public void stopWatching() {
        	Log.e("ab1233", System.identityHashCode(this) + " ### stopWatching -> " + this.path);
        	super.stopWatching();
        	// Clearing path stops finalize from creating a replacement for an observer that was
        	// stopped on purpose.
        	this.path = null;
        }
    }
}
