/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

/** Keeps the buffer durations it is given; the stand-in engine buffers nothing. */
public class DefaultLoadControl implements LoadControl {
    final int minBufferMs;
    final int maxBufferMs;

    DefaultLoadControl(int minBufferMs, int maxBufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
    }

    public static final class Builder {
        private int minBufferMs = 50000;
        private int maxBufferMs = 50000;
        private int bufferForPlaybackMs = 2500;
        private int bufferForPlaybackAfterRebufferMs = 5000;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public DefaultLoadControl build() {
            if (bufferForPlaybackMs > minBufferMs || bufferForPlaybackAfterRebufferMs > minBufferMs || minBufferMs > maxBufferMs) {
                throw new IllegalArgumentException("buffer durations out of order");
            }
            return new DefaultLoadControl(minBufferMs, maxBufferMs);
        }
    }
}
