/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/** The tracks of one group that a renderer plays, and the bitrate chosen among them. */
public class ExoTrackSelection {
    private final TrackGroup group;
    private int selectedBitrate;

    public ExoTrackSelection(TrackGroup group) {
        this.group = group;
    }

    public TrackGroup getTrackGroup() {
        return group;
    }

    /** Chooses the track of this bitrate; 0 goes back to adaptive selection. */
    public void setSelectSelection(int bitrate) {
        selectedBitrate = bitrate;
    }
}
