/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

/** One window of one period: the media item the stand-in engine was given. */
public class Timeline {
    private final long durationUs;
    private final boolean dynamic;

    public Timeline(long durationUs, boolean dynamic) {
        this.durationUs = durationUs;
        this.dynamic = dynamic;
    }

    public boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public int getWindowCount() {
        return durationUs == C.TIME_UNSET && !dynamic ? 0 : 1;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.durationUs = durationUs;
        window.isDynamic = dynamic;
        return window;
    }

    public Period getPeriod(int periodIndex, Period period) {
        period.positionInWindowUs = 0;
        return period;
    }

    public static final class Window {
        public long durationUs;
        public boolean isDynamic;
    }

    public static final class Period {
        long positionInWindowUs;

        public long getPositionInWindowMs() {
            return positionInWindowUs / 1000;
        }
    }
}
