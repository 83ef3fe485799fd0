package com.bratetix.sdk.media;

/**
 * Told by MediaPlayer when a screen capture application runs during playback.
 */
public interface CaptureDetectLister {
    void onCaptureDetected(String appName, String packageName);
}
