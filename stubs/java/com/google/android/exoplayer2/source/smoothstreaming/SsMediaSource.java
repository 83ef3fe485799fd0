/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class SsMediaSource {
    private SsMediaSource() {
    }

    public static final class Factory extends DefaultMediaSourceFactory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            super(dataSourceFactory, C.TYPE_SS);
        }
    }
}
