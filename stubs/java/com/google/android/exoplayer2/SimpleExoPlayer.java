/*
 * Stand-in for ExoPlayer 2's player (not served by any registry here). It decodes and renders
 * nothing: it keeps the media source, the play/pause state, the position and the parameters it is
 * given, opens the source once when prepared, and tells its listeners of the state changes
 * (buffering, ready, errors, seeks) on the looper of the thread that built it. It knows no
 * duration, so it never reports the end.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
    /**
     * The renderer list is fixed at these three whatever the builder is given, whereas ExoPlayer
     * builds its renderers from a renderers factory.
     */
    private final Renderer[] renderers = {new Renderer(2), new Renderer(1), new Renderer(3)};

    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private ExoPlaybackException playbackError;
    private long positionMs;
    private long playStartRealtime;
    private long durationMs = C.TIME_UNSET;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private SeekParameters seekParameters = SeekParameters.EXACT;
    private Renderer clockRenderer;
    private long audioDelayMs;
    private Object videoOutput;

    private SimpleExoPlayer(Context context) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The load control is dropped here, so buffer durations have no effect; ExoPlayer's
         * builder keeps it to govern buffering.
         */
        public Builder setLoadControl(LoadControl loadControl) {
            return this;
        }

        /**
         * The factory is ignored, so only setMediaSource supplies a source; ExoPlayer's builder
         * uses it to turn media items into sources.
         */
        public Builder setMediaSourceFactory(MediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    /** Opens the source on a worker thread, then reports buffering and ready, or the error. */
    public void prepare() {
        playbackError = null;
        setState(STATE_BUFFERING);
        final MediaSource source = mediaSource;
        new Thread(() -> {
            ExoPlaybackException error = null;
            try {
                source.checkOpen();
            } catch (IOException e) {
                error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e);
            }
            final ExoPlaybackException result = error;
            handler.post(() -> {
                if (source != mediaSource) {
                    return;
                }
                if (result != null) {
                    playbackError = result;
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) listener.onPlayerError(result);
                } else {
                    Timeline timeline = getCurrentTimeline();
                    for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                    setState(STATE_READY);
                }
            });
        }).start();
    }

    public void retry() {
        prepare();
    }

    public void stop() {
        positionMs = getCurrentPosition();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playStartRealtime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        playStartRealtime = SystemClock.elapsedRealtime();
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        });
    }

    /** The position moves with the clock while playing and ready, times the playback speed. */
    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && state == STATE_READY) {
            position += (long) ((SystemClock.elapsedRealtime() - playStartRealtime) * playbackParameters.speed);
        }
        return durationMs != C.TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * Always equals the current position here, whereas ExoPlayer reports how far ahead of playback
     * the media has been loaded.
     */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public Timeline getCurrentTimeline() {
        if (mediaSource == null) {
            return new Timeline(C.TIME_UNSET, false);
        }
        return new Timeline(durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000, durationMs == C.TIME_UNSET);
    }

    public int getCurrentPeriodIndex() {
        return 0;
    }

    /**
     * Always null here, even while a video source is playing; ExoPlayer returns the format of the
     * video being rendered.
     */
    public Format getVideoFormat() {
        return null;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        positionMs = getCurrentPosition();
        playStartRealtime = SystemClock.elapsedRealtime();
        this.playbackParameters = playbackParameters;
    }

    /**
     * Kept but never read, so seekTo lands exactly on the requested position whatever is set;
     * ExoPlayer uses these parameters to choose where a seek lands.
     */
    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    public void setAudioDelay(long delayMs) {
        audioDelayMs = delayMs;
    }

    public void setVideoSurface(Surface surface) {
        videoOutput = surface;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        videoOutput = surfaceHolder;
    }

    public void clearVideoSurface() {
        videoOutput = null;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    public Renderer getRenderer(int index) {
        return renderers[index];
    }

    public Renderer getRendererClockSource() {
        return renderers[1];
    }

    /** Takes another player's renderer as the clock; a renderer of no track type is refused. */
    public void setMediaClockRenderer(Renderer renderer) throws ExoPlaybackException {
        if (renderer == null) {
            throw new ExoPlaybackException(ExoPlaybackException.TYPE_UNEXPECTED, new IllegalStateException("no clock renderer"));
        }
        clockRenderer = renderer;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }
}
