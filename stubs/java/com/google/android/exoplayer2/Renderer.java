/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

/** A track renderer of the stand-in engine: its track type only, it renders nothing. */
public class Renderer {
    private final int trackType;

    public Renderer(int trackType) {
        this.trackType = trackType;
    }

    public int getTrackType() {
        return trackType;
    }
}
