/*
 * Treats a device that reports no cameras through the legacy Camera API as an emulator, and logs
 * the count it saw.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import android.hardware.Camera;

import com.bratetix.sdk.media.util.Log;

public class CameraDetector {
    public static boolean isEmulator() {
        int number_of_cameras = Camera.getNumberOfCameras();
        Log.d("CameraDetector", "NumberOfCameras " + number_of_cameras);

        if (number_of_cameras <= 0) {
            return true;
        }
        return false;
    }
}
