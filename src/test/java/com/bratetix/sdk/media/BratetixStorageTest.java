/*
 * Checks, under Robolectric, that the storage singleton's clearCache deletes the stream folder
 * under the app's external files root and leaves the download folder in place.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BratetixStorageTest {
    @Test
    public void clearCacheRemovesTheStreamCacheAndKeepsTheDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The root is built by hand as external storage plus
        // Android/data/<package>/files/no_bratetix, so the test passes only if the storage class
        // uses this same layout.
        File root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files/no_bratetix");
        File cached = new File(root, "stream/mck-1/segment-1.m4s");
        File downloaded = new File(root, "download/mck-2/index.mpd");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        assertTrue(downloaded.getParentFile().mkdirs() && downloaded.createNewFile());

        BratetixStorage.getInstance(app).clearCache();
        // The whole stream folder must be gone, not just the segment file inside it.
        assertFalse(new File(root, "stream").exists());
        assertTrue(downloaded.exists());
    }
}
