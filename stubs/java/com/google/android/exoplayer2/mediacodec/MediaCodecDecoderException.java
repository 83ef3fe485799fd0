/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecDecoderException extends Exception {
    public MediaCodecDecoderException(Throwable cause) {
        super(cause);
    }
}
