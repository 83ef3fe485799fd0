/*
 * Drives the SDK's MediaPlayer inside Robolectric activities to check how failures and protection
 * events reach the app's listeners. Each test builds an activity, gets the BratetixStorage
 * singleton for it, constructs a player and registers listeners. It then calls prepareAsync and
 * idles the main looper so queued callbacks run before the assertions. The error listeners record
 * only the extra argument, which carries the code the tests compare.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    @Test
    public void withoutAValidKeyTheAppIsToldOfTheError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BratetixStorage storage = BratetixStorage.getInstance(activity);
        // initialize is expected to return -1 for this key; the rest of the test checks that the
        // player then reports an error instead of preparing.
        assertEquals(-1, storage.initialize("no-key", "20991231", activity.getPackageName()));

        MediaPlayer player = new MediaPlayer(activity, storage, 0);
        List<Integer> errors = new ArrayList<>();
        List<MediaPlayer> prepared = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(extra));
        player.setOnPreparedListener(prepared::add);
        // Nothing is expected to answer on port 1 of the loopback address, so the test asserts
        // only that some negative code arrives, not a particular one.
        player.setDataSourceByUrl("http://127.0.0.1:1/media/index.mpd", "");
        player.prepareAsync();

        // The error can arrive after a delay, so the loop sleeps and drains the main looper up to
        // 100 times, about 5 seconds at 50 ms each, and stops once one error is recorded.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one error and no prepared callback: the failure has to end preparation rather
        // than be reported alongside success.
        assertEquals(1, errors.size());
        assertTrue("error code " + errors.get(0), errors.get(0) < 0);
        assertTrue(prepared.isEmpty());
        player.release();
    }

    @Test
    public void aKeyThatIsNotStoredIsReportedAsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayer player = new MediaPlayer(activity, BratetixStorage.getInstance(activity), 0);
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener((mp, what, extra) -> errors.add(extra));
        // No content is stored under this key, so prepareAsync is expected to report -1007; here a
        // single idle is enough and no waiting loop is needed.
        player.setDataSourceByKey("mck-unknown", "");
        player.prepareAsync();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-1007), errors);
        player.release();
    }

    @Test
    public void displayAndProtectionBroadcastsReachTheAppAfterPrepareAsync() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayer player = new MediaPlayer(activity, BratetixStorage.getInstance(activity), 0);
        List<String> events = new ArrayList<>();
        // Each display event is recorded as type:connected, so the source and order of every event
        // can be checked in one list.
        player.setOnExternalDisplayDetectListener((type, connected) -> events.add(type + ":" + connected));
        player.setEmulatorCheckerListener(new EmulatorCheckerListener() {
            @Override
            public void onRunningEmulator() {
                events.add("emulator");
            }

            @Override
            public void onDetectRooting() {
                events.add("rooting");
            }
        });
        // The broadcasts below are sent only after prepareAsync, which the test name ties to the
        // listeners receiving them.
        player.prepareAsync();

        // The HDMI broadcast carries a boolean state extra; the expected list maps it to type 1,
        // connected.
        activity.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        // The Wi-Fi display status travels as a WifiDisplayStatus extra; the expected list maps it
        // to type 2, connected.
        activity.sendBroadcast(new Intent("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED").putExtra(
                "android.hardware.display.extra.WIFI_DISPLAY_STATUS", new WifiDisplayStatus(3, 0, 2, null, new WifiDisplay[0], null)));
        // Protection messages use this action with an int extra; the expected order pairs 101 with
        // onDetectRooting and 102 with onRunningEmulator.
        activity.sendBroadcast(new Intent("com.dalvilia.mcm.receiver").putExtra("dalvilia.mcm.message", 101));
        activity.sendBroadcast(new Intent("com.dalvilia.mcm.receiver").putExtra("dalvilia.mcm.message", 102));
        // The broadcasts wait on the main looper; none reaches a listener until this idle delivers
        // them in send order.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1:true", "2:true", "rooting", "emulator"), events);
        player.release();
    }
}
