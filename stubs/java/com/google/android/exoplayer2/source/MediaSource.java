/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** A media item of one stream type, opened through its data source factory. */
public class MediaSource {
    public final MediaItem mediaItem;
    public final int type;
    final DefaultDataSourceFactory dataSourceFactory;
    final DrmSessionManager drmSessionManager;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<MediaSourceEventListener> listeners = new ArrayList<>();

    MediaSource(MediaItem mediaItem, int type, DefaultDataSourceFactory dataSourceFactory, DrmSessionManager drmSessionManager) {
        this.mediaItem = mediaItem;
        this.type = type;
        this.dataSourceFactory = dataSourceFactory;
        this.drmSessionManager = drmSessionManager;
    }

    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        handlers.add(handler);
        listeners.add(listener);
    }

    /** Opens the item once, to tell that it can be read; throws the data source's exception. */
    public void checkOpen() throws IOException {
        InputStream in = dataSourceFactory.open(mediaItem.uri);
        in.close();
    }

    public static final class MediaPeriodId {
    }
}
