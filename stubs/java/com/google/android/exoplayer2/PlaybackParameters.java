/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
