/*
 * Wraps an ExoPlayer instance behind the MediaPlayerBase interface as a secondary player that
 * takes a main ExoMediaPlayer's renderer clock once it is prepared. setDataSourceByUrl stores a
 * URI, and prepareAsync posts a runnable that, holding mLocker, builds the data source, media
 * source and player and attaches this class's listeners. The player listener turns ExoPlayer
 * states and errors into the base class's prepared, buffering, completion, error and seek
 * callbacks, and retries failed loads for up to the network timeout. Each tracks change fills a
 * sorted list of video bitrates, which setBandwidth and the media-source listener use for manual
 * selection and for reporting automatic changes.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Utils;
import com.pallycon.widevinelibrary.PallyconDrmException;
import com.pallycon.widevinelibrary.PallyconWVMSDK;
import com.pallycon.widevinelibrary.PallyconWVMSDKFactory;
import com.pallycon.widevinelibrary.UnAuthorizedDeviceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class SubExoMediaPlayer extends MediaPlayerBase {
    private final static String TAG = SubExoMediaPlayer.class.getSimpleName();

    /**
     * Set once by the constructor and only read back by getRole.
     */
    private String mRole;
    /**
     * Supplies the renderer clock handed to this player at its first ready state, so it must be
     * set with setMainPlayer before preparation finishes.
     */
    private ExoMediaPlayer mMainPlayer;
    /**
     * Forwards MEDIA_ERROR, MEDIA_INFO and timed-text messages to the listeners; it is null only
     * if neither the current nor the main looper exists.
     */
    private EventHandler mEventHandler;
    private AudioManager mAudioManager;
    private DefaultDataSourceFactory mDataSourceFactory;
    /**
     * Created in the constructor on API 21 and above; it stays null below that, or when the
     * factory throws.
     */
    private PallyconWVMSDK mWVMAgent;
    private Context mContext;
    private SimpleExoPlayer mExoPlayer;
    private Uri mUri;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Latest selection from onTracksChanged, with one entry per renderer; null until the first
     * tracks change.
     */
    private TrackSelectionArray mTrackSelections;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mDuration;
    /**
     * True from a buffering state seen while playing until the next ready state, so one stall
     * posts only one buffering-start.
     */
    private boolean mIsBuffering;
    private boolean mLooping;
    private int mVolumeLevel;
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    /**
     * Video renditions of the current video track group, rebuilt on each tracks change and sorted
     * by the number in their names.
     */
    private List<BandwidthItem> mBandwidthItemList = new LinkedList<>();
    /**
     * False only while setBandwidth has matched a bitrate; while true, automatic bitrate changes
     * are reported to the info listener.
     */
    private boolean mAutoTrackSelection = true;
    /**
     * Bitrate of the last downstream format that matched a list item, used to report the current
     * item when selection returns to automatic.
     */
    private int mCurrentBitrate;
    /**
     * mPreparing is true from prepareAsync_l until the first ready state, when mPrepared becomes
     * true; seeks are refused until then.
     */
    private boolean mPreparing;
    private boolean mPrepared;
    private long mSyncCurrentTime;
    private long mRollOverTime;
    private long mConnectRequestTime;
    /**
     * Time of the first error in the current failure run, cleared to 0 on the next ready state;
     * the retry window is measured from it.
     */
    private long mReceiveErrorTime;
    /**
     * Last playback error seen by the state listener, used to handle each error only once.
     */
    private ExoPlaybackException mHandledPlaybackError;
    /**
     * In seconds; read at each preparation for the data source and by the retry window after
     * errors.
     */
    private int mNetworkTimeout = 5;
    /**
     * Keeps preparation on the handler thread and release from any other thread from running at
     * the same time.
     */
    private Object mLocker = new Object();

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextDetectListener mOnTimedTextDetectListener;
    private OnTimedTextListener mOnTimedTextListener;
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;

    /**
     * Set true when a seek is issued and false when the seek's position discontinuity arrives.
     */
    private boolean mSeeking;

    /**
     * Binds the event handler to the calling thread's looper, or the main looper if the thread has
     * none, and obtains the DRM agent on API 21 and above; a failing factory only logs.
     */
    protected SubExoMediaPlayer(Context context, String role) {
        super(context);
        Log.d(TAG, "ExoMediaPlayer constractor called.");

        // Debug builds log everything, other builds only errors.
        if (BuildConfig.DEBUG) {
            Log.setLogLevel(Log.LOG_LEVEL_ALL);
        } else {
            Log.setLogLevel(Log.LOG_LEVEL_ERROR);
        }

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mContext = context;
        mRole = role;
        mPreparing = false;
        mPrepared = false;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mWVMAgent = PallyconWVMSDKFactory.getInstance(mContext);
            } catch (PallyconDrmException e) {
                e.printStackTrace();
            } catch (UnAuthorizedDeviceException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setMainPlayer(ExoMediaPlayer mainPlayer) {
        mMainPlayer = mainPlayer;
    }

    protected String getRole() {
        return mRole;
    }

    /**
     * Reads a timed-text parcel from its start: a leading key, and for a local setting the
     * start-time key, one skipped int, the text-structure key, then a charset-name byte array and
     * a text byte array. Returns null on an empty parcel, a global setting, an unknown key, an
     * unexpected marker, empty text data or a charset the platform does not support.
     */
    private String getTextInParcel(Parcel p) {
        String text = null;
        // Rewinds so the parcel reads correctly whatever position it was left at.
        p.setDataPosition(0);
        if (p.dataAvail() == 0) {
            return null;
        }

        int key = p.readInt();
        if (key == KEY_LOCAL_SETTING) {
            if (p.readInt() != KEY_START_TIME) {
                return null;
            }
            // Skips the start-time value itself; only the text is returned.
            p.readInt();
            if (p.readInt() != KEY_STRUCT_TEXT) {
                return null;
            }

            byte[] textCharset = p.createByteArray();
            byte[] data = p.createByteArray();
            if (data == null || data.length == 0) {
                text = null;
            } else {
                try {
                    // The charset bytes become a name through the default charset, and that name
                    // decodes the text bytes.
                    text = new String(data, new String(textCharset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (key != KEY_GLOBAL_SETTING) {
            Log.d(TAG, "Invalid timed text key found: " + key);
            return null;
        }

        return text;
    }

    @Override
    protected void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    protected void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    protected void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    protected void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    protected void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    protected void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    protected void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    protected void setOnTimedTextDetectListener(OnTimedTextDetectListener listener) {
        mOnTimedTextDetectListener = listener;
    }

    @Override
    protected void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener) {
        mBratetixPlayerBookmarkListener = listener;
    }

	@Override
	protected void initialize() {
	}

    /**
     * Ties the player's output to the view's surface lifecycle: a created surface is attached and
     * starts preparation if nothing is prepared yet; a destroyed surface is only detached from the
     * player, while mSurfaceHolder keeps the old holder.
     */
    protected void setSurfaceView(SurfaceView sufaceView) {
        sufaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setDisplay(holder);
                // Recreating the surface after preparation only reattaches it without rebuilding
                // the player.
                if (mPrepared == false) {
                    prepareAsync();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                destroyDisplay();
            }
        });
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        Log.d(TAG, "setDisplay");
        // The holder is kept so that a player built later by prepareAsync_l attaches it as well.
        mSurfaceHolder = sh;
        if (mExoPlayer != null) {
            mExoPlayer.setVideoSurfaceHolder(sh);
        }
    }

    @Override
    public void destroyDisplay() {
        Log.d(TAG, "destroyDisplay");        
        if (mExoPlayer != null) {
            mExoPlayer.clearVideoSurface();
        }
    }

    @Override
    protected SurfaceHolder getDisplay() {
        return mSurfaceHolder;
    }

    @Override
    public void setDataSourceByUrl(String url, String auth) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSourceByUrl:"+ url);
        mUri = Uri.parse(url);
    }

    /**
     * Chooses the source type from a file extension: the override with a leading dot when it is
     * non-empty, else the last path segment. For example a path ending master.m3u8 gives HLS and
     * manifest.mpd gives DASH, while an unrecognised extension is treated as progressive.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? ("." + overrideExtension)
                : uri.getLastPathSegment());

        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync:"+ mUri);
        // Returns at once; the build runs later on mHandler's thread through mPrepareRunnable,
        // which holds mLocker so it cannot interleave with release.
        mHandler.post(mPrepareRunnable);
    }

    /**
     * This does nothing when no URI has been set, or after release has cleared it. Each call
     * builds a new player and data source, releasing the earlier player, so the current network
     * timeout and surface are picked up here.
     */
    private void prepareAsync_l() {
        if (mUri == null) {
            return;
        }

        // Marks a new preparation, so the next ready state reports onPrepared, and errors until
        // then are reported without retry.
        mPreparing = true;
        mPrepared = false;
        mConnectRequestTime = System.currentTimeMillis();

        DrmSessionManager drmSessionManager = null;
        int empty_drm = 0;
        int generate_drm_error = 0;
        String role = "";
        String drmProvider = null;
        String token = null;
        String drmLicenseUrl = null;

        if(generate_drm_error != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(this, 1, -1015);

                Log.e(TAG, "DRM Content -- UnSupportedDevice.");
                return;
            }

            try {
                drmSessionManager =
                        mWVMAgent.createDrmSessionManagerByToken(
                                C.WIDEVINE_UUID,
                                drmLicenseUrl,
                                mUri,
                                "",
                                role, token,
                                false);
            } catch (PallyconDrmException e) {
                e.printStackTrace();

                if (mOnErrorListener != null)
                    mOnErrorListener.onError(this, 1, -1015);

                Log.e(TAG, "DRM Error.");
                return;
            }
        }

        // Formats name/provider device/- from the base user agent; with empty_drm at 0 the middle
        // field is the DRM provider or '-' when that is null, so a base of Player on a phone gives
        // Player/- kp-mobile/-.
        String userAgent = String.format("%s/%s %s/-",
                mUserAgent,
                (empty_drm == 0 ? (drmProvider == null ? "-" : drmProvider) : ((role == null || role.length() == 0) ? "-" : role)),
                Utils.isTablet(mContext) ? "kp-tablet" : "kp-mobile");

        // The timeout is kept in seconds and passed in milliseconds, so the default of 5 becomes
        // 5000.
        mDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent, mNetworkTimeout * 1000);
        Log.d(TAG, "User-Agent: "+ userAgent);

        // drmSessionManager is passed as it stands, null when no DRM session manager was created.
        MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mDataSourceFactory).setDrmSessionManager(drmSessionManager);
        // Buffer sizes in milliseconds: at least 6000 and at most 12000 buffered, 2500 needed to
        // start playback and 5000 to resume after a rebuffer.
        LoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                6000,
                12000,
                2500,
                5000
        ).build();


        // An empty override lets the URI's own path decide the source type.
        MediaSource mediaSource = buildMediaSource(mUri, "");
        // Media-source events are delivered on mHandler's thread and feed
        // onDownstreamFormatChanged.
        mediaSource.addEventListener(mHandler, mMediaSourceEventListener);

        // A player from an earlier prepare is released before it is replaced.
        if (mExoPlayer != null) {
            mExoPlayer.removeListener(mPlayerEventListener);
            mExoPlayer.removeVideoListener(mVideoListener);
            mExoPlayer.release();
        }
        mExoPlayer = new SimpleExoPlayer.Builder(mContext).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build();
        mExoPlayer.setMediaSource(mediaSource);

        // Attaches a surface that was supplied before this player existed.
        if(mSurfaceHolder != null) {
            mExoPlayer.setVideoSurfaceHolder(mSurfaceHolder);
        }

        mExoPlayer.addListener(mPlayerEventListener);
        mExoPlayer.addVideoListener(mVideoListener);
        mExoPlayer.addTextOutput(mTextOutputListener);

        // Starts loading; readiness arrives as a ready state in mPlayerEventListener, which then
        // reports onPrepared.
        mExoPlayer.prepare();
        Log.d(TAG, "prepareAsync_l success.");
    }

    @Override
    public void start() throws IllegalStateException {
        Log.d(TAG, "start");
        // The keep-screen-on request only takes effect when setScreenOnWhilePlaying(true) was
        // called and a holder exists.
        stayAwake(true);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.stop();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a change of value is applied; without a holder the flag is stored and takes effect
        // on the next start, pause or stop after setDisplay supplies one.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * The screen stays on only while both the caller's request and the playing state are true.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    @Override
    public int getVideoWidth() {
        Log.d(TAG, "getVideoWidth:"+ mVideoWidth);
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        Log.d(TAG, "getVideoHeight:"+ mVideoHeight);
        return mVideoHeight;
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready flag, so after start it is true even while buffering or
        // before the player is ready.
        if(mExoPlayer == null) {
            return false;
        }

        Log.d(TAG, "isPlaying:"+ mExoPlayer.getPlayWhenReady());
        return mExoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.d(TAG, "seekTo:"+ msec);
        // Before preparation the seek is dropped but completion is still reported, so a caller
        // waiting for it is not left waiting.
        if (!mPrepared) {
            Log.w(TAG, "seekTo Fail >>> Not Prepared.");
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
            return;
        }

        if (mExoPlayer != null) {
            mSeeking = true;
            // Previous-sync seeks land on the key frame at or before msec; onPositionDiscontinuity
            // sets this mode again after any seek.
            mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            mExoPlayer.seekTo(msec);
        }
    }

    @Override
    public void seekToExact(int msec) throws IllegalStateException {
        Log.d(TAG, "seekToExact:"+ msec);
        if (!mPrepared) {
            Log.w(TAG, "seekToExact Fail >>> Not Prepared.");
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
            return;
        }

        if (mExoPlayer != null) {
            mSeeking = true;
            // Exact seeks land on msec itself; the mode reverts to previous-sync once the seek's
            // discontinuity arrives.
            mExoPlayer.setSeekParameters(SeekParameters.EXACT);
            mExoPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mExoPlayer == null) {
            return 0;
        }

        long currentPos = mExoPlayer.getCurrentPosition();
        // Negative positions are clamped to 0; the value is in milliseconds, so the int cast holds
        // positions up to about 24 days.
        currentPos = currentPos < 0 ? 0 : currentPos;
        Log.d(TAG, String.format("getCurrentPosition %d --> %d", mExoPlayer.getCurrentPosition(), currentPos));
        return (int) currentPos;
    }
 
    @Override
    public int getDuration() {
        Log.d(TAG, "getDuration:"+ mDuration);
        return mDuration;
    }

    @Override
    public void release() {
        // Holds mLocker so a queued or running preparation cannot build a player meanwhile; the
        // pending runnable is removed, the player freed, listeners dropped and mUri cleared, so
        // any later prepare returns without doing anything.
        synchronized(mLocker) {
            Log.d(TAG, "release");
            mHandler.removeCallbacks(mPrepareRunnable);
            if (mExoPlayer != null) {
                mExoPlayer.removeListener(mPlayerEventListener);
                mExoPlayer.removeVideoListener(mVideoListener);
                mExoPlayer.release();
                mExoPlayer = null;
            }

            mOnPreparedListener = null;
            mOnBufferingUpdateListener = null;
            mOnCompletionListener = null;
            mOnSeekCompleteListener = null;
            mOnErrorListener = null;
            mOnInfoListener = null;
            mOnVideoSizeChangedListener = null;
            mOnTimedTextListener = null;
            mUri = null;
        }
    }

    @Override
    public void releaseWhenFinishing() {
        Log.d(TAG, "releaseWhenFinishing");
        release();
    }

    @Override
    public void setLooping(boolean looping) {
        Log.d(TAG, "setLooping:"+ looping);
        mLooping = looping;
    }

    @Override
    public void setVolumeLevel(int volume) {
        Log.d(TAG, "setVolumeLevel:"+ volume);
        mVolumeLevel = volume;
    }

    @Override
    public void setMute(boolean mute) {
        Log.d(TAG, "setMute:"+ mute);
        if (mute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);            
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    @Override
    public void setBandwidth(String bandwidth) {
        Log.d(TAG, "setBandwidth " + bandwidth);
        // Matches bandwidth against item names ignoring case, so 720p finds an item named 720P,
        // and takes that item's bitrate; a match turns automatic selection off.
        int select_bandwidth = 0;
        // No matching name leaves 0, which selects automatically
        for (BandwidthItem bandwidthItem: mBandwidthItemList) {
            if (bandwidthItem.getBandwidthName().equalsIgnoreCase(bandwidth)) {
                select_bandwidth = bandwidthItem.getBandwidth();
                break;
            }
        }

        mAutoTrackSelection = (select_bandwidth == 0);

        // Reset selection.
        if (mAutoTrackSelection && mOnInfoListener != null) {
            for (BandwidthItem bandwidthItem: mBandwidthItemList) {
                if (bandwidthItem.getBandwidth() == mCurrentBitrate) {
                    mOnInfoListener.onChangedBandwidth(SubExoMediaPlayer.this, bandwidthItem);
                    break;
                }
            }
        }

        // Before the first tracks change there is no selection, and a renderer with no track has
        // a null entry.
        for (int i = 0; mTrackSelections != null && i < mTrackSelections.length; ++i) {
            if (mTrackSelections.get(i) == null) {
                continue;
            }
            TrackGroup trackGroup = mTrackSelections.get(i).getTrackGroup();
            // The first format's MIME type decides the renderer's kind; only the first video
            // selection receives the bitrate.
            String firstSampleType = trackGroup.getFormat(0).sampleMimeType;
            if (firstSampleType.startsWith("video")) {
                ((ExoTrackSelection) mTrackSelections.get(i)).setSelectSelection(select_bandwidth);
                break;
            }
        }
    }

    @Override
    public boolean isLooping() {
        Log.d(TAG, "isLooping:"+ mLooping);
        return mLooping;
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        Log.d(TAG, "getTrackInfo");
        TrackInfo[] tracks = null;
        List<TrackInfo> trackList = new ArrayList<TrackInfo>();
        if (mTrackSelections != null) {
            for (int i = 0; i < mTrackSelections.length; ++i) {
                if (mTrackSelections.get(i) != null) {
                    TrackGroup trackGroup = mTrackSelections.get(i).getTrackGroup();
                    String firstSampleType = trackGroup.getFormat(0).sampleMimeType;
                    // track types: 1 video, 2 audio, 3 timed text, 0 unknown
                    if (firstSampleType.startsWith("video")) {
                        trackList.add(new TrackInfo(1));
                    } else if (firstSampleType.startsWith("audio")) {
                        trackList.add(new TrackInfo(2));
                    } else if (firstSampleType.startsWith("text")) {
                        trackList.add(new TrackInfo(3));
                    } else {
                        trackList.add(new TrackInfo(0));
                    }
                }
            }
        }

        if(trackList.size() > 0) {
            tracks = new TrackInfo[trackList.size()];
            for(int i = 0; i < trackList.size(); ++i) {
                tracks[i] = trackList.get(i);
            }
        }
        
        return tracks;
    }

    @Override
    public String getVideoCodecName() {
        Log.d(TAG, "getVideoCodecName");
        // Returns the codecs string of the current video format, which can itself be null; 'No
        // Video' means there is no player or no video format yet.
        Format videoFormat = mExoPlayer != null ? mExoPlayer.getVideoFormat() : null;
        if( videoFormat == null ) {
            return "No Video";
        }
        
        return videoFormat.codecs;
    }

    @Override
    public int getCachedDuration() {
        // Buffered position in milliseconds from the player, or 0 before a player exists.
        if (mExoPlayer == null) {
            return 0;
        }
        Log.d(TAG, "getCachedDuration:"+ mExoPlayer.getBufferedPosition());
        return (int)mExoPlayer.getBufferedPosition();
    }

    @Override
    public boolean setNetworkTimeout(int timeout) {
        Log.d(TAG, "setNetworkTimeout");
        // Takes effect at the next preparation and in the retry window of later errors; success is
        // always reported.
        mNetworkTimeout = timeout;
        return true;
    }

    @Override
    public void setVideoRending(boolean bRendering) {
        Log.d(TAG, "setVideoRending");
    }

    @Override
    public String getPlayerName() {
        return "SubExoMediaPlayer";
    }

    @Override
    public int getPlayerType() {
        return 3;
    }
    
    @Override
    public boolean supportPlaybackrateControl() {
        return true;
    }

    @Override
    public void setAudioDelay(int delayMillis) {
        if (mExoPlayer != null) {
            mExoPlayer.setAudioDelay(delayMillis);
        }
    }

    /**
     * Receives every player state change and turns it into the base class's callbacks; an error
     * takes priority and ends the handling of that call before the state switch.
     */
    private Player.EventListener mPlayerEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged playWhenReady:"+ playWhenReady + " playbackState:"+ playbackState);
            // The error is read from the player on each state change, while onPlayerError only
            // logs.
            final ExoPlaybackException error = mExoPlayer != null ? mExoPlayer.getPlaybackError() : null;
            // An error stays on the player until it is prepared again, so a later state change
            // would read it again; each error is handled once.
            if (error != null && error == mHandledPlaybackError) {
                return;
            }
            mHandledPlaybackError = error;
            int exoErrorCode = -1000; //Bratetix UnKnown Error 사용.
            boolean errorOccurred = false;

            // Maps the error to a code: a file source failure, an HTTP status N as -8000 - N (404
            // gives -8404), other source errors as malformed; decoder initialisation as
            // unsupported, DRM session and crypto failures as their own codes; anything else keeps
            // -1000.
            if (error != null) {
                errorOccurred = true;
                Log.d(TAG, "onPlayerStateChanged >>> Error Type " + error.type + " cause " + error.getCause());
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    if (error.getCause() instanceof FileDataSource.FileDataSourceException) {
                        exoErrorCode = -8638;
                    } else if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                        HttpDataSource.InvalidResponseCodeException responseCodeException = (HttpDataSource.InvalidResponseCodeException) error.getCause();
                        exoErrorCode = -8000 - responseCodeException.responseCode;
                    } else {
                        exoErrorCode = MEDIA_ERROR_MALFORMED;
                    }
                } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    if (error.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException) {
                        exoErrorCode = MEDIA_ERROR_UNSUPPORTED;
                    } else if( error.getCause() instanceof DrmSession.DrmSessionException) {
                        exoErrorCode = -7000;
                    } else if( error.getCause() instanceof MediaCodec.CryptoException) {
                        exoErrorCode = -7001;
                    }
                }
            }

            if (errorOccurred) {
                // Only the first error of a run starts the clock, so retries stop once the timeout
                // has passed since that first error.
                if (mReceiveErrorTime == 0) {
                    mReceiveErrorTime = System.currentTimeMillis();
                }

                // Retry for up to the network timeout unless the error is final
                if( mPreparing == false &&
                    ((exoErrorCode != -8643) &&
                     (exoErrorCode != -8644) &&
                     (exoErrorCode != -8683) &&
                     (exoErrorCode != -7000)) && (System.currentTimeMillis() - mReceiveErrorTime) < 1000 * mNetworkTimeout) {

                    // Retries one second later; with the default timeout of 5, retries continue
                    // while under 5000 ms have passed since the first error, after which the error
                    // is reported.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The player may have been released within the second.
                            if (mExoPlayer != null) {
                                mExoPlayer.retry();
                            }
                        }
                    }, 1000);
                } else {
                    // The three listed codes count as handled without calling the listener, but
                    // only when one is set; otherwise the listener's result decides, and an
                    // unhandled error ends playback through onCompletion.
                    boolean handled = false;

                    if (mOnErrorListener != null) {
                        if( (exoErrorCode == -8643) ||
                            (exoErrorCode == -8644) ||
                            (exoErrorCode == -8683) ) {
                            handled = true;
                        } else {
                            handled = mOnErrorListener.onError(SubExoMediaPlayer.this, 1, exoErrorCode);
                        }
                    }

                    if (mOnCompletionListener != null && handled == false) {
                        mOnCompletionListener.onCompletion(SubExoMediaPlayer.this);
                    }
                }
                return;
            }

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Buffering while preparing is part of preparation and is not reported.
                    if (!mPreparing) {
                        if (playWhenReady && !mIsBuffering) {
                            Log.d(TAG, "onBufferingStart.");
                            mIsBuffering = true;
                            // Buffering start is reported only if no ready state arrives within
                            // 500 ms, because the ready state removes the pending post.
                            mHandler.postDelayed(mSendBufferingStart, 500);
                        }
                    }
                    break;
                case Player.STATE_READY:
                    // Any ready state ends a failure run, so the next error gets a fresh retry
                    // window.
                    mReceiveErrorTime = 0;
                    if (mPreparing) {
                        mPreparing = false;
                        mPrepared = true;
                        Log.d(TAG, "onPrepared.");

                        try {
                            // The main player's renderer clock source is handed to this player at
                            // its first ready state; a failure here only logs, and preparation
                            // still completes.
                            mExoPlayer.setMediaClockRenderer(mMainPlayer.getRendererClockSource());
                        } catch (ExoPlaybackException e) {
                            e.printStackTrace();
                        }

                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(SubExoMediaPlayer.this);
                        }
                    } else if (playWhenReady && mIsBuffering) {
                        Log.d(TAG, "onBufferingEnd.");
                        mIsBuffering = false;
                        mHandler.removeCallbacks(mSendBufferingStart);
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onBufferingEnd(SubExoMediaPlayer.this);
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // Reaching the end while paused is not reported as completion.
                    if (playWhenReady) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(SubExoMediaPlayer.this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError:"+ error);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged");
            mTrackSelections = trackSelections;
            mBandwidthItemList.clear();
            for (int i = 0; i < mTrackSelections.length; ++i) {
                if (mTrackSelections.get(i) == null) {
                    continue;
                }

                String firstSampleType = mTrackSelections.get(i).getTrackGroup().getFormat(0).sampleMimeType;
                if (firstSampleType.startsWith("video")) {
                    for (int j = 0; j < trackSelections.get(i).getTrackGroup().length; ++j) {
                        Format format = trackSelections.get(i).getTrackGroup().getFormat(j);
                        String bandwidthName;
                        if (format.height > 0) {
                            bandwidthName = format.height + "P";
                        } else {
                            bandwidthName = format.bitrate / 1024 + "Kbps";
                        }
                        mBandwidthItemList.add(new BandwidthItem(format.bitrate, bandwidthName));
                    }
                    break;
                }
            }

            // Sorts ascending by the digits in each name, so 360P comes before 720P; height names
            // and Kbps names compare by their raw numbers.
            Collections.sort(mBandwidthItemList, new Comparator<BandwidthItem>() {
                @Override
                public int compare(BandwidthItem item1, BandwidthItem item2) {
                    int bitrate1 = Integer.parseInt(item1.getBandwidthName().replaceAll("[^0-9]", ""));
                    int bitrate2 = Integer.parseInt(item2.getBandwidthName().replaceAll("[^0-9]", ""));

                    if (bitrate1 > bitrate2) {
                        return (1);
                    } else if (bitrate1 < bitrate2) {
                        return (-1);
                    }
                    return (0);
                }
            });

            // A single item offers no choice, so the list is announced only with two or more.
            if (mOnInfoListener != null && mBandwidthItemList.size() > 1) {
                mOnInfoListener.onDetectBandwidthList(SubExoMediaPlayer.this, mBandwidthItemList);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(TAG, "onRepeatModeChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d(TAG, "onShuffleModeEnabledChanged");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "onPositionDiscontinuity");
            // Only seek discontinuities finish a seek: they clear mSeeking, restore previous-sync
            // seeking for the next seekTo and report completion.
            if( reason == Player.DISCONTINUITY_REASON_SEEK ) {
                mSeeking = false;
                mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                if( mOnSeekCompleteListener != null ) {
                    mOnSeekCompleteListener.onSeekComplete(SubExoMediaPlayer.this);
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Only logs whether the last window is live and its duration; nothing is stored.
            if (timeline != null && timeline.getWindowCount() > 0) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(timeline.getWindowCount() - 1, window);
                Log.d(TAG, String.format("onTimelineChanged isDynamic %b durationUs %d", window.isDynamic, window.durationUs));
            }
        }
    };

    /**
     * Tracks which listed video bitrate is being loaded; formats whose bitrate matches no item are
     * ignored, and with no info listener it returns first, so mCurrentBitrate is not updated then.
     */
    private MediaSourceEventListener mMediaSourceEventListener = new MediaSourceEventListener() {
        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            if (mOnInfoListener == null) {
                return;
            }

            for (BandwidthItem bandwidthItem : mBandwidthItemList) {
                if (bandwidthItem.getBandwidth() == mediaLoadData.trackFormat.bitrate) {
                    Log.d(TAG, String.format("onDownstreamFormatChanged type %d auto %b reason %d bitrate (%s, %d)", mediaLoadData.trackType, mAutoTrackSelection, mediaLoadData.trackSelectionReason, bandwidthItem.getBandwidthName(), bandwidthItem.getBandwidth()));
                    mCurrentBitrate = mediaLoadData.trackFormat.bitrate;
                    // Only initial and adaptive choices in automatic mode are reported; choices
                    // made through setBandwidth are not.
                    if (mAutoTrackSelection && (mediaLoadData.trackSelectionReason == C.SELECTION_REASON_INITIAL || mediaLoadData.trackSelectionReason == C.SELECTION_REASON_ADAPTIVE)) {
                        mOnInfoListener.onChangedBandwidth(SubExoMediaPlayer.this, bandwidthItem);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Stores the reported size for getVideoWidth and getVideoHeight before passing it on; rotation
     * and pixel ratio are only logged.
     */
    private com.google.android.exoplayer2.video.VideoListener mVideoListener = new com.google.android.exoplayer2.video.VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int degrees, float ratio) {
            Log.d(TAG, "onVideoSizeChanged width:"+ width + " height:"+ height + " degrees"+ degrees + " ratio:"+ ratio);
            mVideoWidth = width;
            mVideoHeight = height;

            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(SubExoMediaPlayer.this, mVideoWidth, mVideoHeight);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG, "onRenderedFirstFrame");
        }
    };

    private com.google.android.exoplayer2.text.TextOutput mTextOutputListener = new com.google.android.exoplayer2.text.TextOutput() {
        @Override
        public void onCues(List<Cue> cues) {
            // Each cue that has text is delivered as a separate call; an empty cue list delivers
            // nothing.
            if (mOnTimedTextListener != null) {
                for (Cue cue : cues) {
                    if (cue.text != null) {
                        mOnTimedTextListener.onTimedText(SubExoMediaPlayer.this, cue.text.toString());
                    }
                }
            }
        }
    };

    /**
     * Posted with a 500 ms delay and removed when buffering ends, so short stalls produce no
     * buffering callbacks.
     */
    private Runnable mSendBufferingStart = new Runnable() {
        @Override
        public void run() {
            if (mOnInfoListener != null) {
                mOnInfoListener.onBufferingStart(SubExoMediaPlayer.this);
            }
        }
    };

    /**
     * Handles messages sent to mEventHandler on its looper and passes them to the listeners with
     * the player given at construction.
     */
    private class EventHandler extends Handler {
        private SubExoMediaPlayer mExoMediaPlayer;

        public EventHandler(SubExoMediaPlayer mp, Looper looper) {
            super(looper);
            mExoMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));

            // Messages that arrive before a player exists or after release are dropped.
            if (mExoPlayer == null) {
                Log.w(TAG, "handleMessage ignore. maybe release player");
                return;
            }

            switch (msg.what) {
                case MEDIA_ERROR:
                    Log.e(TAG,"Error ("+msg.arg1+","+msg.arg2+")");
                    boolean error_was_handled = false;
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mExoMediaPlayer, msg.arg1, msg.arg2);
                    }
                    // An unhandled error ends playback through onCompletion, as with player
                    // errors.
                    if (mOnCompletionListener != null && ! error_was_handled) {
                        mOnCompletionListener.onCompletion(mExoMediaPlayer);
                    }
                    break;
                case MEDIA_INFO:
                    if (mOnInfoListener != null) {
                        switch (msg.arg1) {
                            case MEDIA_INFO_BUFFERING_START: {
                                Log.w(TAG, "mediaplayer buffering start");
                                // Uses the same 500 ms delay as the player's own buffering path.
                                mHandler.postDelayed(mSendBufferingStart, 500);
                                break;
                            }
                            case MEDIA_INFO_BUFFERING_END: {
                                Log.w(TAG, "mediaplayer buffering end");
                                mHandler.removeCallbacks(mSendBufferingStart);
                                mOnInfoListener.onBufferingEnd(mExoMediaPlayer);
                                break;
                            }
                            default: {
                                mOnInfoListener.onInfo(mExoMediaPlayer, msg.arg1, msg.arg2);
                                break;
                            }
                        }
                    }
                    break;
                case MEDIA_INFO_TIMED_TEXT_DETECTED:
                    if (mOnTimedTextDetectListener != null) {
                        mOnTimedTextDetectListener.onTimedTextDetect(mExoMediaPlayer, msg.arg1);
                    }
                    break;
                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener != null) {
                        String text = null;
                        // A null object clears the current text and is delivered as null.
                        if (msg.obj == null) {
                            text = null;
                            mOnTimedTextListener.onTimedText(mExoMediaPlayer, text);
                        } else {
                            // Parcels are recycled after reading; objects of any other type are
                            // ignored without a callback.
                            if (msg.obj instanceof Parcel) {
                                Parcel p = (Parcel) msg.obj;
                                text = getTextInParcel(p);
                                p.recycle();
                                mOnTimedTextListener.onTimedText(mExoMediaPlayer, text);
                            }
                        }
                    }
                    break;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * This handler is bound to the constructing thread's looper, or the main looper if it has none.
     */
    private Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    /**
     * Runs prepareAsync_l holding mLocker; release removes it from mHandler if it has not started
     * yet.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLocker) {
                prepareAsync_l();
            }
        }
    };
}
