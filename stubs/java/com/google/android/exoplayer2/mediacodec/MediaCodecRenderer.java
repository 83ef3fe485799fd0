/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.Renderer;

public class MediaCodecRenderer extends Renderer {
    public MediaCodecRenderer(int trackType) {
        super(trackType);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
