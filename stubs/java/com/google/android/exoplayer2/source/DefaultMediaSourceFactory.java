/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/** Builds media sources; the stream type is the factory's own, or inferred from the URI. */
public class DefaultMediaSourceFactory implements MediaSourceFactory {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final int type;
    private DrmSessionManager drmSessionManager;

    public DefaultMediaSourceFactory(DefaultDataSourceFactory dataSourceFactory) {
        this(dataSourceFactory, -1);
    }

    protected DefaultMediaSourceFactory(DefaultDataSourceFactory dataSourceFactory, int type) {
        this.dataSourceFactory = dataSourceFactory;
        this.type = type;
    }

    public DefaultMediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
        return this;
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        int sourceType = type >= 0 ? type : Util.inferContentType(mediaItem.uri.getLastPathSegment());
        return new MediaSource(mediaItem, sourceType, dataSourceFactory, drmSessionManager);
    }

    public MediaSource createMediaSource(Uri uri) {
        return createMediaSource(MediaItem.fromUri(uri));
    }
}
