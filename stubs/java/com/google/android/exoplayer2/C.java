/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int SELECTION_REASON_INITIAL = 1;
    public static final int SELECTION_REASON_MANUAL = 2;
    public static final int SELECTION_REASON_ADAPTIVE = 3;

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
