/*
 * Builds a Robolectric activity and a Bratetix MediaPlayer wrapped in a CatenoidAdapter, then
 * points the player at a local address on port 1. It checks that exactly one error reaches the
 * listener set on the adapter, not on the player, and that its extra code is negative. The main
 * looper is pumped by hand so that the player's posted callbacks can run.
 */
package com.npaw.lib6.catenoid.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatenoidAdapterTest {
    @Test
    public void theLicenceRefusalReachesTheAdaptersErrorListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BratetixStorage storage = BratetixStorage.getInstance(activity);
        storage.initialize("no-key", "20991231", activity.getPackageName());
        MediaPlayer player = new MediaPlayer(activity, storage, 0);
        CatenoidAdapter adapter = new CatenoidAdapter(player);
        List<Integer> errors = new ArrayList<>();
        // ArrayList.add returns true, so the lambda records the extra code and then returns false.
        adapter.setOnErrorListener((mp, what, extra) -> errors.add(extra) && false);
        player.setDataSourceByUrl("http://127.0.0.1:1/media/index.mpd", "");
        player.prepareAsync();

        // Polls at most 100 times, 50 ms apart, which is about 5 s. Each pass idles the main
        // looper so that callbacks posted to it run on this thread. The loop stops early at the
        // first recorded error.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one entry means the error was delivered once.
        assertEquals(1, errors.size());
        // The code is put in the message so that a failing run shows which value came back.
        assertTrue("error code " + errors.get(0), errors.get(0) < 0);
        player.release();
    }
}
