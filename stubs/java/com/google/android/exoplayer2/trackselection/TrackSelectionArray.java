/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;
    private final ExoTrackSelection[] trackSelections;

    public TrackSelectionArray(ExoTrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public ExoTrackSelection get(int index) {
        return trackSelections[index];
    }
}
