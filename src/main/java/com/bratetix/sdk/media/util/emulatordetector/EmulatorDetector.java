/*
 * Tells whether the app runs on an emulator by matching the device's Build properties against
 * values that emulator images set; any one match is enough. TMCM.checkProtect calls it only when
 * the emulator check is turned on, and reports 2 on a match.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import android.os.Build;

import com.bratetix.sdk.media.util.Log;

/**
 * Checks the build properties that the Android emulators and the common emulator products set.
 */
public class EmulatorDetector {
    private static final String TAG = EmulatorDetector.class.getSimpleName();

    public boolean isEmulator() {
        // The tests are joined by ||, so the first match decides. For example, a fingerprint
        // starting with "generic" counts as an emulator whatever the model, while BRAND and DEVICE
        // must both start with "generic" to count.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.startsWith("sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
        // This goes through the SDK's Log, so the message is written only in a debug build.
        Log.d(TAG, "isEmulator " + result);
        return result;
    }
}
