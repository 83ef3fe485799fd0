/*
 * Runs the media server on port 18080 and checks three things: its play position follows the last
 * seek, a play list fails once the native storage is set, and a stopped server refuses play lists
 * and reports position 0.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BratetixMediaServerTest {
    @Test
    public void theServerKeepsThePlayPositionAndRefusesAPlayListWithoutTheStorage() {
        Application app = RuntimeEnvironment.getApplication();
        BratetixMediaServer server = new BratetixMediaServer(app, new Handler(Looper.getMainLooper()), 18080);
        assertTrue(server.start(false));
        server.setState(BratetixMediaServer.STATE_PLAY);
        server.setCurrentTime(12_000);
        server.setSeekedTime(30_000);
        // getPlayAt reports the seeked time here, not the current time set before it.
        assertEquals(30_000, server.getPlayAt());

        server.setStorageManager(BratetixStorage.getInstance(app).getNativeInstance());
        assertTrue(server.loadPlayList("<playlist><item mck=\"mck-1\"/></playlist>") < 0);
        assertTrue(server.getErrorCode() < 0);

        server.stop();
        // After stop even an empty play list is refused with -1.
        assertEquals(-1, server.loadPlayList("<playlist/>"));
        assertEquals(0, server.getPlayAt());
    }
}
