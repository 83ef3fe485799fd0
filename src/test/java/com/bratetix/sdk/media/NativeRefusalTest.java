/*
 * Checks that the forensic watermark and BratetixMediaPlayer return error codes instead of working
 * when the storage's initialize has failed for the key. The storage is initialised first, so both
 * objects are built against the same failed state.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeRefusalTest {
    @Test
    public void withoutTheStorageInstanceThePlayerAndWatermarkReportTheirErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BratetixStorage storage = BratetixStorage.getInstance(activity);
        assertEquals(-1, storage.initialize("no-key", "20991231", activity.getPackageName()));

        ForensicVideoWatermark watermark = new ForensicVideoWatermark(activity, storage, "no-key", "20991231");
        // downloadPattern with index 0 is expected to return 1 - 11000, that is -10999.
        assertEquals(1 - 11000, watermark.downloadPattern(0));

        BratetixMediaPlayer player = new BratetixMediaPlayer(activity, null);
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(extra));
        // Even with a null second constructor argument and no storage attached yet, getBandwidth
        // answers 0.
        assertEquals(0, player.getBandwidth());
        // The test attaches the storage and calls initialize before setting the source, then
        // expects exactly -1000 after one idle of the main looper.
        player.setBratetixStorage(storage);
        player.initialize();
        player.setDataSourceByUrl("http://127.0.0.1:1/media/index.mpd", "");
        player.prepareAsync();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-1000), errors);
    }
}
