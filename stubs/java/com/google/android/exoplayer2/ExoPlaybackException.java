/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        return type == TYPE_RENDERER && getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
