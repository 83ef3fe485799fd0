/*
 * Builds a folder tree of FileManager nodes holding media keys, then checks that it survives a
 * JSON round trip. Directory lookup and merging are checked to ignore letter case. Removing files
 * by disk index and key is checked to touch only the matching entries.
 */
package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Test
    public void theFolderTreeSurvivesJsonAndMergesByNameIgnoringCase() throws Exception {
        FileManager root = new FileManager(FileManager.DIRECTORY);
        FileManager math = root.addDirectory("Math");
        math.addFile(0, "mck-1");
        math.addDirectory("Algebra").addFile(1, "mck-2");
        // addDirectory returns the existing node when a name matches ignoring case, so "MATH" does
        // not create a second folder.
        assertSame(math, root.addDirectory("MATH"));
        root.addFile(0, "mck-3");

        JSONObject json = new JSONObject();
        FileManager.save(json, root);
        FileManager loaded = new FileManager(FileManager.DIRECTORY);
        loaded.load(json.toString(), 0);
        Vector<FileManager> files = new Vector<>();
        loaded.findAllFile(files);
        // findAllFile collects files from every level: mck-1 and mck-3 at the top levels plus
        // mck-2 inside Algebra make three.
        assertEquals(3, files.size());
        // The disk index passed to addFile, 1 for mck-2, comes back after save and load.
        assertEquals(1, FileManager.findDirectory(FileManager.findDirectory(loaded, "math"), "algebra").getFileList().get(0).getDiskIndex());

        FileManager other = new FileManager(FileManager.DIRECTORY);
        other.addDirectory("math").addFile(0, "MCK-1");
        other.addDirectory("Science").addFile(0, "mck-4");
        // Merging puts other's math file into the existing math folder and adds Science, so mck-1
        // and MCK-1 count as two entries of the same key.
        FileManager.merge(other, loaded);
        assertEquals(2, loaded.getFileCount("mck-1"));
        assertNotNull(FileManager.findDirectory(loaded, "science"));

        // Removing mck-1 on disk 0 drops both copies but leaves mck-2, which was added with disk
        // index 1.
        loaded.removeFiles(0, "mck-1");
        assertEquals(0, loaded.getFileCount("mck-1"));
        assertEquals(1, loaded.getFileCount("mck-2"));
    }
}
