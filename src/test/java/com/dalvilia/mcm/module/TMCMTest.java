/*
 * Tests the TMCM protection core started the way the media player starts it: initProtect, two
 * setProtect calls, then start. The private core is then read by reflection so tests can inspect
 * its modules and recorded codes. Each test triggers one kind of event through broadcasts, network
 * state, files on disk or build properties, and idles the main looper so receivers run. It then
 * checks the codes the core recorded, or side effects such as deleted files and unregistered
 * receivers.
 */
package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dalvilia.mcm.TMCM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMCMTest {
    private Application app;
    private TMCM tmcm;
    private TMCMCore core;

    @Before
    public void startAsMediaPlayerDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tmcm = new TMCM();
        // initProtect is expected to return 1 for the application context.
        assertEquals(1, tmcm.initProtect(app));
        tmcm.setProtect(1);
        tmcm.setProtect(2);
        tmcm.start(app);
        // core is a private field of TMCM; the tests need its modules list and getDetected.
        Field field = TMCM.class.getDeclaredField("core");
        field.setAccessible(true);
        core = (TMCMCore) field.get(tmcm);
    }

    /**
     * Returns the first module in the core that is an instance of the given class, and fails the
     * test if there is none.
     */
    private <T extends TMCMModule> T module(Class<T> type) {
        for (TMCMModule module : core.modules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        throw new AssertionError(type);
    }

    /**
     * Sets a shadow network of the given type as connected or disconnected, then sends the
     * connectivity broadcast and idles so modules read the new state.
     */
    private void connect(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(type, info);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachModuleReportsItsDetectionToTheCore() {
        // Straight after start, nothing is detected and checkProtect returns 0.
        assertEquals(0, tmcm.checkProtect());

        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        // A USB state broadcast with connected true makes checkProtect return 5.
        assertEquals(5, tmcm.checkProtect());

        connect(ConnectivityManager.TYPE_MOBILE_DUN, true);
        connect(ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the USB, mobile DUN, Wi-Fi and SMS events, getDetected holds exactly 5, 9, 10 and
        // 20, so each event added its own entry.
        assertEquals(Arrays.asList(5, 9, 10, 20), core.getDetected());
    }

    @Test
    public void anAllowedWifiIsNoDetection() {
        // An allowed entry for the SSID the shadow reports, <unknown ssid>, keeps the Wi-Fi
        // connection from adding code 10.
        module(WifiModule.class).addAllowedEntry(201, "<unknown ssid>", null);
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertFalse(core.getDetected().contains(10));
    }

    @Test
    public void aScreenshotSavedDuringProtectionIsDeleted() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // The test waits 1.1 seconds after setUp started protection before writing the capture
        // file.
        Thread.sleep(1100);
        File shot = new File(folder, "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Deletion happens asynchronously, so the loop polls up to 50 times at 100 ms, about 5
        // seconds, idling the main looper each time.
        for (int i = 0; i < 50 && shot.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(shot.exists());
        assertTrue(core.getDetected().contains(TMCMCore.PROTECT_CAPTURE));
    }

    @Test
    public void aCaptureTheMonitorAlreadyDeletedCounts() throws Exception {
        // The .dat name shows the match does not depend on an image extension.
        File shot = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"), "Screenshot_1.dat");
        Thread.sleep(1100);
        assertTrue(shot.createNewFile());
        for (int i = 0; i < 50 && shot.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(shot.exists());
        // Though the file is already gone when the core is asked, checkProtect still returns
        // PROTECT_CAPTURE.
        assertEquals(TMCMCore.PROTECT_CAPTURE, tmcm.checkProtect());
    }

    @Test
    public void aScannedCaptureWithASpaceInItsNameIsDeleted() throws Exception {
        File shot = new File(app.getFilesDir(), "Screenshot 3.png");
        assertTrue(shot.createNewFile());
        // This file sits in app storage rather than the Screenshots folder; the media-scanner
        // broadcast for it leads to its deletion even with a space in the name.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(shot)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot.exists());
    }

    @Test
    public void anEmulatorDetectionIsBroadcastToThePlayer() {
        List<Integer> messages = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getIntExtra("dalvilia.mcm.message", 0));
            }
        }, new IntentFilter("com.dalvilia.mcm.receiver"));
        // An emulator-style fingerprint makes checkProtect return PROTECT_EMULATOR and broadcast
        // 102 on the same action MediaPlayer listens to.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        assertEquals(TMCM.PROTECT_EMULATOR, tmcm.checkProtect());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(102), messages);
    }

    @Test
    public void finalProtectUnregistersTheReceivers() {
        tmcm.finalProtect();
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver.getClass().getName(), wrapper.broadcastReceiver.getClass().getPackage().getName().equals("com.dalvilia.mcm.module"));
        }
        assertFalse(module(UsbModule.class).status);
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void pauseStopsTheModulesUnlessInTheBackgroundAndResumeRestartsThem() {
        // In the background pause leaves the modules running; in the foreground it stops them, and
        // resume starts them again, so a new USB event makes checkStatus return 5.
        tmcm.setBackGround(true);
        tmcm.pause();
        assertTrue(module(UsbModule.class).started);
        tmcm.setBackGround(false);
        tmcm.pause();
        assertFalse(module(UsbModule.class).started);
        tmcm.resume(app);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, tmcm.checkStatus());
    }
}
