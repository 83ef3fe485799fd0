/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class MediaLoadData {
    public final int trackType;
    public final Format trackFormat;
    public final int trackSelectionReason;

    public MediaLoadData(int trackType, Format trackFormat, int trackSelectionReason) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
    }
}
