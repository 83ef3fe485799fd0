/*
 * Combines several IDetector instances into one by running each of them with a shared callback.
 * The first true result is reported at once; otherwise the last detector's false is reported once
 * all have answered.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import android.content.Context;

public class EmulatorDetectorViaSensor implements IDetector {
    private IDetector[] detectors;
    private int receivedDetections;
    private boolean finished;

    public EmulatorDetectorViaSensor(IDetector... detectors) {
        this.detectors = detectors;
    }

    @Override
    public void detect(final Context context, final Callback callback) {
        // These counters belong to the instance and are reset on each call, so starting a new
        // detect() before the previous run ends mixes their answers. Errors are forwarded but not
        // counted, so after an error a false result is never reported.
        receivedDetections = 0;
        finished = false;
        Callback detectionCallback = new Callback() {
            @Override
            public void onDetect(boolean isEmulator) {
                receivedDetections++;

                if (isEmulator && !finished) {
                    callback.onDetect(true);
                    finished = true;
                    return;
                }

                if (receivedDetections == detectors.length) {
                    if (!finished) {
                        callback.onDetect(isEmulator);
                        finished = true;
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        };

        for (IDetector detector : detectors) {
            detector.detect(context, detectionCallback);
        }
    }
}
