package com.bratetix.sdk.media.util.emulatordetector;

import android.content.Context;

/**
 * A general detector interface for detecting an emulator from various aspects.
 */
public interface IDetector {
    /**
     * Detect whether the underlying system is an emulator or not.
     *
     * @param context  A context reference for many purposes.
     * @param callback A callback to be notified when the detection is finished with its result
     *                 or due to an error.
     */
    public void detect(final Context context, final Callback callback);

    /**
     * Told the result of a detection, or the error that stopped it.
     */
    interface Callback {
        void onDetect(boolean isEmulator);

        void onError(Exception error);
    }
}
