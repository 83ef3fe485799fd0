/*
 * Plays media through ExoPlayer while a local BratetixMediaServer resolves content keys and
 * playlists into loopback HTTP URLs, supplies content info, and receives play state, position,
 * reports and bookmark requests. Callers set listeners and storage, choose a source with
 * setDataSourceByUrl, setDataSourceByKey or setMediaInfo, then call initialize() to start the
 * server and prepareAsync() to post mPrepareRunnable. That runnable calls prepareAsync_l, which
 * builds the data source, an optional Widevine session manager, the media source and a new
 * SimpleExoPlayer. Player callbacks turn ExoPlayer states into prepared, buffering, completion and
 * error callbacks, map failures to integer codes, and start a 500 ms runnable that reports
 * position to the server. The server's own events come back through EventHandler, and every
 * request to it is a Parcel passed through invoke().
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.mediacodec.MediaCodecDecoderException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Utils;
import com.pallycon.widevinelibrary.PallyconDrmException;
import com.pallycon.widevinelibrary.PallyconWVMSDK;
import com.pallycon.widevinelibrary.PallyconWVMSDKFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class ExoMediaPlayer extends MediaPlayerBase {

    /**
     * Report sub-id written after INVOKE_ID_REPORT by the thread started at the first STATE_READY;
     * the initial buffering time in seconds follows it as a float.
     */
    private static final int REPORT_INITIAL_BUFFERING_TIME = 2;
    private static final String TAG = ExoMediaPlayer.class.getSimpleName();

    private Context mContext;
    private BratetixMediaServer mBratetixMediaServer;
    private SimpleExoPlayer mExoPlayer;
    /**
     * URI handed to buildMediaSource. It is set by setDataSourceByUrl or setDataSourceByKey, then
     * replaced with a loopback playlist-item URL by mPrepareRunnable (URL mode) and by skip().
     */
    private Uri mUri;
    /**
     * mSurface and mSurfaceHolder are kept mutually exclusive, because setting one clears the
     * other. prepareAsync_l uses the holder first.
     */
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last size from onVideoSizeChanged; both stay 0 until the first callback.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private BratetixStorage mBratetixStorage;
    /**
     * Filled by getBratetixContent_l at the first STATE_READY, or in initialize() in media-info
     * mode. The time sender and seekTo read it directly, so they rely on it having been set first.
     */
    private BratetixContent mBratetixContent;
    /**
     * Non-null means playback of stored content by key; setDataSourceByUrl resets it to null.
     */
    private String mMCK;
    /**
     * JSON set by setMediaInfo. prepareAsync_l reads result.common.env and result.items[mCurIndex]
     * from it.
     */
    private String mMediaInfo;

    private MediaPlayerBase.OnPreparedListener mOnPreparedListener;
    private MediaPlayerBase.OnCompletionListener mOnCompletionListener;
    private MediaPlayerBase.OnErrorListener mOnErrorListener;
    private MediaPlayerBase.OnInfoListener mOnInfoListener;
    private MediaPlayerBase.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayerBase.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayerBase.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private MediaPlayerBase.OnTimedTextDetectListener mOnTimedTextDetectListener;
    private MediaPlayerBase.OnTimedTextListener mOnTimedTextListener;
    /**
     * Receives the three bookmark kinds of MEDIA_INFO that EventHandler separates from other info
     * events.
     */
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;

    /**
     * Rebuilt on every prepareAsync_l with the current user agent and timeout; buildMediaSource
     * reads it, so it must be built before the media source.
     */
    private DefaultDataSourceFactory mDataSourceFactory;
    /**
     * Bandwidth entries for the first selected video track group, rebuilt by onTracksChanged and
     * sorted by the digits in their names.
     */
    private List<BandwidthItem> mBandwidthItemList = new LinkedList<BandwidthItem>();
    /**
     * Last downstream bitrate that matched an entry in mBandwidthItemList; setBandwidth uses it to
     * re-report the current item when switching back to automatic.
     */
    private int mCurrentBitrate;

    /**
     * Wall-clock time at the start of prepareAsync_l; STATE_READY subtracts it to get the initial
     * buffering time.
     */
    private long mConnectRequestTime;

    /**
     * True from seekTo or seekToExact until the seek discontinuity arrives; while set, the time
     * sender reports nothing.
     */
    private boolean mSeeking;
    /**
     * Set when a rebuffering start is scheduled, so each start is paired with a single end at the
     * next STATE_READY.
     */
    private boolean mIsBuffering;

    private boolean mLooping;
    private boolean mStayAwake;
    private boolean mScreenOnWhilePlaying;
    /**
     * Seconds. The same value sets the data source timeout (times 1000), the window for retrying
     * errors, and the preference sent to the server in initialize().
     */
    private int mNetworkTimeout;
    /**
     * Milliseconds, computed at the first STATE_READY, either as the play-section length or from
     * the player's duration.
     */
    private int mDuration;
    private int mVolumeLevel;
    /**
     * Number of playlist items and the current index. mCurIndex also selects the entry in the
     * media-info items array.
     */
    private int mTotalListCount;
    private int mCurIndex;
    private int mServerPort;

    /**
     * True until setBandwidth selects a named item. While true, downstream format changes are
     * reported as bandwidth changes.
     */
    private boolean mAutoTrackSelection = true;

    private AudioManager mAudioManager;
    /**
     * Selections from the latest onTracksChanged; null before the first one.
     */
    private TrackSelectionArray mTrackSelections;

    /**
     * True unless setMediaInfo was called. It picks the server start mode, the prepare path, the
     * content type and whether errors are final at once.
     */
    private boolean mIsBratetixVod = true;
    /**
     * Live-position baseline in milliseconds, set at STATE_READY; getCurrentPosition subtracts it
     * so live positions start near 0.
     */
    private long mSyncCurrentTime;

    /**
     * mPreparing is true from prepareAsync_l until the first STATE_READY, when mPrepared becomes
     * true. Errors are final while preparing, and seeks are refused until prepared.
     */
    private boolean mPreparing;
    private boolean mPrepared;
    /**
     * Time of the first error since the last STATE_READY, or 0 if none; the retry window is
     * measured from it.
     */
    private long mReceiveErrorTime;
    /**
     * Last error object processed, so further state changes that still carry the same error are
     * ignored.
     */
    private ExoPlaybackException mHandledPlaybackError;

    /**
     * Created on the first DRM prepare and reused by later prepares, including after skip().
     */
    private PallyconWVMSDK mWVMAgent;

    /**
     * Runs the prepare runnable, the time sender, delayed buffering-start notices and error
     * retries, and receives media source events, so all of these share one looper.
     */
    private Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

    /**
     * Server events use this thread's looper, or the main looper if there is none. mHandler uses
     * the same looper.
     */
    protected ExoMediaPlayer(Context context, VideoWindowImpl videoWindow, int server_port) {
        super(context);

        Log.d(TAG, "ExoMediaPlayer constractor called.");

        // Debug builds log everything from the ExoPlayer log; other builds log errors only.
        if (BuildConfig.DEBUG) {
            Log.setLogLevel(Log.LOG_LEVEL_ALL);
        } else {
            Log.setLogLevel(Log.LOG_LEVEL_ERROR);
        }

        // Media server events are delivered on the current looper, or the main looper if there is none
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Default of 5 seconds. It reaches the server only if it is set before initialize();
        // setNetworkTimeout changes it.
        mNetworkTimeout = 5;

        mContext = context;
        mServerPort = server_port;

        // Nothing is prepared yet, so seeks are refused and errors are not treated as prepare
        // errors.
        mPreparing = mPrepared = false;

        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        filter.addAction("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED");


        // Used by setMute, which changes the system music stream rather than this player's volume
        // alone.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Listener setters only store the reference. Each callback site checks for null, and release()
     * clears most listeners, so callbacks stop after release.
     */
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


    /**
     * Used only by EventHandler for the detected, updated and deleted bookmark events.
     */
    @Override
    public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener) {
        mBratetixPlayerBookmarkListener = listener;
    }

    /**
     * Period in milliseconds between position reports from mCurrentTimeSender.
     */
    private final int CHECK_CURRENT_TIME_INTERVAL = 500;
    /**
     * Reports the play position to the server every CHECK_CURRENT_TIME_INTERVAL and enforces the
     * end of a play section. It reposts itself until removed or until the section end is reached.
     */
    private Runnable mCurrentTimeSender = new Runnable() {

        @Override
        public void run() {
            int nCurrentTime = getCurrentPosition();

            // Positions are relative to the section start, so the section ends at end minus start.
            // Example: start 10000 and end 70000 stop playback once the position passes 60000.
            if (mBratetixContent.getPlaySectionEnd() > 0 && nCurrentTime > mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart()) {
                // When looping, the final position is reported, then seekTo(0), which seekTo
                // shifts back to the section start.
                if (mLooping) {
                    mBratetixMediaServer.setCurrentTime(nCurrentTime);
                    seekTo(0);
                } else {
                    // Move to the next playlist item if there is one. Otherwise pause and report
                    // completion, since ExoPlayer itself would play past the section end.
                    if (mCurIndex + 1 < mTotalListCount) {
                        skip();
                    } else {
                        mExoPlayer.setPlayWhenReady(false);

                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                        }
                    }
                }
                // Returns without reposting, so reporting stops here. A seek restarts it from
                // onPositionDiscontinuity, and skip() restarts it at the next STATE_READY.
                return;
            }

            // No report while a seek is pending, so the server does not receive a pre-seek
            // position after seekTo has already sent one.
            if (!mSeeking) {
                Log.d(TAG, "Sender CurrentPosition " + nCurrentTime);
                mBratetixMediaServer.setCurrentTime(nCurrentTime);
            }

            mHandler.postDelayed(this, CHECK_CURRENT_TIME_INTERVAL);

        }
    };

    /**
     * Removing before posting keeps at most one pending instance, so repeated starts do not double
     * the reporting rate.
     */
    private void startCurrentTimeSender() {
        Log.d(TAG, "startCurrentTimeSender");
        mHandler.removeCallbacks(mCurrentTimeSender);
        mHandler.post(mCurrentTimeSender);
    }

    private void stopCurrentTimeSender() {
        Log.d(TAG, "stopCurrentTimeSender");
        mHandler.removeCallbacks(mCurrentTimeSender);
    }

    /**
     * Serializes mPrepareRunnable, release() and the error-retry runnable, so release cannot run
     * while a player is being built or re-prepared.
     */
    private Object mLocker = new Object();
    /**
     * Switches to media-info mode. It must be called before initialize(), which starts the server
     * in the mode set here and passes it the JSON.
     */
    protected void setMediaInfo(String strMediaInfo) {
        mIsBratetixVod = false;
        mMediaInfo = strMediaInfo;
    }

    /**
     * Starts the media server and sends the player id, storage path, user agent and timeout.
     * setBratetixStorage() and setMediaInfo() must be called before this, because both are used
     * here.
     */
    @Override
    protected void initialize() {
        mBratetixMediaServer = new BratetixMediaServer(mContext, mEventHandler, mServerPort);
        mBratetixMediaServer.start(mIsBratetixVod);
        mBratetixMediaServer.setStorageManager(mBratetixStorage.getNativeInstance());

        // In media-info mode the server gets the JSON, and content info is read at once, so
        // mBratetixContent exists before prepare.
        if (!mIsBratetixVod && mMediaInfo != null) {
            mBratetixMediaServer.setMediaInfo(mMediaInfo);
            getBratetixContent_l();
        }

        // One pair of parcels serves four requests. Each request rewinds to position 0 before
        // writing, and invoke() rewinds again before sending.
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();

        //here do some initialize job
        try {

            // player id
            in.setDataPosition(0);
            // The player id is sent in three forms: plain, MD5 and SHA-1, as returned by Utils.
            in.writeInt(INVOKE_ID_SET_DEVICE_GUID);
            in.writeString(Utils.getPlayerId(mContext));
            in.writeString(Utils.getPlayerIdMd5(mContext));
            in.writeString(Utils.getPlayerIdSha1(mContext));

            invoke(in, out);

            String strStoragePath = Utils.getStoragePath(mContext);

            // storage path
            in.setDataPosition(0);
            in.writeInt(INVOKE_ID_SET_STORAGE_PATH);
            in.writeString(strStoragePath);

            invoke(in, out);

            // user agent
            in.setDataPosition(0);
            in.writeInt(INVOKE_ID_SET_USER_AGENT);
            in.writeString(mUserAgent);
            // Tablet flag, 1 for tablet and 0 otherwise.
            in.writeInt(Utils.isTablet(mContext) ? 1 : 0);

            invoke(in, out);

            // network timeout option
            in.setDataPosition(0);
            // Preference request: the invoke id, the preference key, then the timeout in seconds.
            in.writeInt(INVOKE_ID_SET_PREPERENCE);
            in.writeInt(PREFERENCE_NETWORK_TIMEOUT);
            in.writeInt(mNetworkTimeout);

            invoke(in, out);

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            in.recycle();
            out.recycle();
        }


	}

    private EventHandler mEventHandler;
    /**
     * Turns server messages (what, arg1, arg2, obj) into listener calls on the looper chosen in
     * the constructor.
     */
    private class EventHandler extends Handler {
        private ExoMediaPlayer mExoMediaPlayer;

        public EventHandler(ExoMediaPlayer mp, Looper looper) {
            super(looper);
            mExoMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));

            // mExoPlayer is null both before the first prepareAsync_l and after release(), so
            // server messages in either period are dropped.
            if (mExoPlayer == null) {
                Log.w(TAG, "handleMessage ignore. maybe release player");
                return;
            }

            switch (msg.what) {
                case MEDIA_ERROR:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");

                    // If there is no error listener, or it returns false, the completion listener
                    // is called instead.
                    boolean error_was_handled = false;

                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mExoMediaPlayer, msg.arg1, msg.arg2);
                    }

                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(mExoMediaPlayer);
                    }
                    break;

                case MEDIA_INFO:
                    // The three bookmark kinds go to the bookmark listener and are dropped when it
                    // is unset; every other info code goes to mOnInfoListener.
                    if (msg.arg1 == MEDIA_INFO_BOOKMARK_INFO_DETECTED || msg.arg1 == MEDIA_INFO_BOOKMARK_INFO_UPDATED || msg.arg1 == MEDIA_INFO_BOOKMARK_INFO_DELETED) {
                        if (mBratetixPlayerBookmarkListener != null) {
                            switch (msg.arg1) {
                                case MEDIA_INFO_BOOKMARK_INFO_DETECTED: // bookmark list
                                    // A negative arg2 is passed on as an error. Otherwise the list
                                    // is fetched with a synchronous getBratetixBookmark() call,
                                    // and arg2 == 1 becomes the boolean.
                                    if (msg.arg2 >= 0) {
                                        mBratetixPlayerBookmarkListener.onBookmark(getBratetixBookmark(), msg.arg2 == 1 ? true : false);
                                    } else {
                                        mBratetixPlayerBookmarkListener.onGetBookmarkError(msg.arg2);
                                    }
                                    break;

                                case MEDIA_INFO_BOOKMARK_INFO_UPDATED: // bookmark updated
                                    // arg2 packs two values: the low 27 bits are the first
                                    // argument and bit 27 is the flag. Example: 0x0800000A gives
                                    // (10, true), and 10 gives (10, false).
                                    mBratetixPlayerBookmarkListener.onBookmarkUpdated(msg.arg2 & 0x07ffffff, (msg.arg2 & 0x08000000) == 0x08000000 ? true : false);
                                    break;

                                case MEDIA_INFO_BOOKMARK_INFO_DELETED: // bookmark deleted
                                    mBratetixPlayerBookmarkListener.onBookmarkDeleted(msg.arg2 & 0x07ffffff, (msg.arg2 & 0x08000000) == 0x08000000 ? true : false);
                                    break;
                            }
                        }
                    } else {
                        if (mOnInfoListener != null) {
                            switch (msg.arg1) {
                                case MEDIA_INFO_BUFFERING_START:
                                    Log.w(TAG, "mediaplayer buffering start");
                                    // The start notice is delayed 500 ms and cancelled by the
                                    // matching end, so a shorter stall never reports a start,
                                    // though onBufferingEnd is still sent.
                                    mHandler.postDelayed(mSendBufferingStart, 500);
                                    break;

                                case MEDIA_INFO_BUFFERING_END:
                                    Log.w(TAG, "mediaplayer buffering end");
                                    mHandler.removeCallbacks(mSendBufferingStart);
                                    mOnInfoListener.onBufferingEnd(mExoMediaPlayer);
                                    break;

                                default:
                                    mOnInfoListener.onInfo(mExoMediaPlayer, msg.arg1, msg.arg2);
                            }
                        }
                    }
                    break;

                // arg1 is passed unchanged to the detect listener.
                case MEDIA_INFO_TIMED_TEXT_DETECTED:
                    if (mOnTimedTextDetectListener != null) {
                        mOnTimedTextDetectListener.onTimedTextDetect(mExoMediaPlayer, msg.arg1);
                    }
                    break;

                // A Parcel in obj is recycled here in every path, including when no listener is
                // set.
                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener == null) {
                        if (msg.obj instanceof Parcel) {
                            ((Parcel) msg.obj).recycle();
                        }
                        return;
                    }
                    // A null obj is passed on as null text.
                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mExoMediaPlayer, null);

                    } else {
                        // A non-null obj that is not a Parcel is ignored.
                        if (msg.obj instanceof Parcel)
                        {
                            Parcel parcel = (Parcel) msg.obj;
                            String s = getTextInParcel(parcel);
                            parcel.recycle();

                            mOnTimedTextListener.onTimedText(mExoMediaPlayer, s);
                        }
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Reads one timed-text entry: a key, then for a local setting a KEY_START_TIME marker, one
     * skipped int, a KEY_STRUCT_TEXT marker, a charset-name byte array and the text bytes. It
     * returns null for an empty parcel, a global or unknown key, a wrong marker, empty text or an
     * unsupported charset.
     */
    private String getTextInParcel(Parcel parcel) {
        String text = null;
        parcel.setDataPosition(0);
        if (parcel.dataAvail() == 0
                )
        {
            return text;
        }

        int key = parcel.readInt();
        if (key == KEY_LOCAL_SETTING)
        {
            if(parcel.readInt() != KEY_START_TIME)
            {
                return text;
            }

            // skip display flags
            parcel.readInt();

            if(parcel.readInt() != KEY_STRUCT_TEXT)
            {
                return text;
            }

            byte[] codes;
            codes = parcel.createByteArray();

            byte[] rawText;
            rawText = parcel.createByteArray();

            if (rawText != null && rawText.length != 0)
            {
                String CharCode;
                try {
                    CharCode = new String(codes);
                    // The charset name is decoded from its bytes with the default charset. An
                    // unknown name raises UnsupportedEncodingException, which is printed, and text
                    // stays null.
                    text = new String(rawText, (CharCode));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (key != KEY_GLOBAL_SETTING) {
            Log.d(TAG, "Invalid timed text key found: " + key);
            return text;
        }

        return text;
    }

    /**
     * Clearing mSurface makes prepareAsync_l attach this holder. It is applied now if a player
     * exists; otherwise the next prepareAsync_l attaches it.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        Log.d(TAG, "setDisplay");
        mSurface = null;
        mSurfaceHolder = sh;
        if (mExoPlayer != null)
            mExoPlayer.setVideoSurfaceHolder(mSurfaceHolder);
    }

    /**
     * Clearing mSurfaceHolder makes the next prepare use this surface.
     */
    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
        if (mExoPlayer != null)
            mExoPlayer.setVideoSurface(mSurface);
    }

    /**
     * Detaches output but keeps mSurface and mSurfaceHolder, so the next prepareAsync_l, for
     * example from skip(), attaches them again.
     */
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

    /**
     * These three pass straight to the player, so they need a player built by prepareAsync_l that
     * has not been released.
     */
    protected int getRendererType(int index) {
        return mExoPlayer.getRendererType(index);
    }

    protected Renderer getRenderer(int index) {
        return mExoPlayer.getRenderer(index);
    }

    protected Renderer getRendererClockSource() {
        return mExoPlayer.getRendererClockSource();
    }

    @Override
    public String getVersion() {
        return "2.0.0";
    }

    @Override
    protected void setBratetixStorage(BratetixStorage storage) {
        mBratetixStorage = storage;
    }

    /**
     * Only records the URI. With mMCK null, mPrepareRunnable in VOD mode hands this URL to the
     * server as a playlist.
     */
    @Override
    public void setDataSourceByUrl(String path, String extraDrmParam) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSourceByUrl:" + path);

        mUri = Uri.parse(path);

        mMCK = null;
    }

    @Override
    public void setDataSourceByKey(String mediaContentKey, String extraDrmParam) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {

        Log.d(TAG, "setDataSourceByKey:" + mediaContentKey);

        mMCK = mediaContentKey;

        //It has to be converted MCK to Bratetix Url
        BratetixContent content = new BratetixContent();
        // A key that is not in storage fails with IOException.
        if ( mBratetixStorage.getBratetixContent(content, mMCK) ) {
            int uri_index = content.getUriIndex();
            Log.d(TAG, "setDataSourceByKey : " + content.toString());

            try {
                if (content.getContentType() == BratetixContent.BRATETIX_CONTENT) {
                    String url = String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, uri_index, 2);

                    mUri = Uri.parse(url);
                } else {
                    mUri = Uri.parse(content.getLocalMediaUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new IOException("no stored content for " + mMCK);
        }
    }

    /**
     * Picks the source factory from the content type that ExoPlayer infers from the last path
     * segment. Each factory gets mDataSourceFactory and the DRM manager, which may be null.
     */
    private MediaSource buildMediaSource(Uri uri, DrmSessionManager drmSessionManager) {

        int type = Util.inferContentType(uri.getLastPathSegment());

        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            // This exception is not caught in prepareAsync_l, so it reaches its caller instead of
            // the error listener.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Runs on mHandler under mLocker. Media-info mode plays one item at index 0; URL mode asks the
     * server to load the playlist at mUri; key mode prepares mUri as already resolved.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {

            synchronized (mLocker) {

                if (!mIsBratetixVod) {
                    mTotalListCount = 1;
                    mCurIndex = 0;
                    prepareAsync_l();

                } else if (mMCK == null) {
                    // Without initialize() or a data source, it returns silently and no callback
                    // follows.
                    if (mBratetixMediaServer == null) {
						return;
					}

                    if (mUri == null) {
						return;
					}

                    mTotalListCount = mBratetixMediaServer.loadPlayList(mUri.toString());

                    if (mTotalListCount > 0) {
                        mCurIndex = 0;

                        mUri = Uri.parse(String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, mCurIndex, 1));

                        prepareAsync_l();

                    } else if (mOnErrorListener != null) {
                        // A count of zero or less is reported as the error extra; prepare does not
                        // start.
                        mOnErrorListener.onError(ExoMediaPlayer.this, 1, mTotalListCount);
                    }
                } else {
                    prepareAsync_l();
                }
            }
        }
    };

    /**
     * Builds and prepares a new player for mUri. It is called from mPrepareRunnable and from
     * skip(); the result arrives later in onPlayerStateChanged.
     */
    private void prepareAsync_l() {

        mPreparing = true;
        mPrepared = false;

        mConnectRequestTime = System.currentTimeMillis();

        String drmLicenseUrl = null;
        String drmLicenseToken = null;
        String drmContentId = "";

        String contentProviderKey = null;

        // In media-info mode with a key, the stored download must exist, be complete and be
        // unexpired. Each failure is reported with its own code and stops the prepare.
        if (!mIsBratetixVod) {
            if (mMCK != null) {
                BratetixContent content = new BratetixContent();
                if (!mBratetixStorage.getBratetixContent(content, mMCK)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, 1, -8638);
                    }
                    return;
                }


                Log.d(TAG, "Download Content:" + content);

                if (!content.isCompleted()) {
                    Log.e(TAG, "Download Not Complete.");

                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, 1, -8629);
                    }

                    return;
                }

                if (content.isContentExpirated()) {
                    Log.e(TAG, "Content Expired.");

                    if (mOnErrorListener != null) {
                        mOnErrorListener
                                .onError(this, 1, -7000);
                    }

                    return;
                }
            }

            // Reads content_provider_key from result.common.env, the license URL and custom_header
            // value from items[mCurIndex].drm, and upload_file_key from attr. A missing field
            // stops parsing at that point and keeps what was read so far.
            try {
                JSONObject mediaInfo = new JSONObject(mMediaInfo);
                JSONObject env = mediaInfo.getJSONObject("result").getJSONObject("common");
                JSONObject item = mediaInfo.getJSONObject("result").getJSONArray("items").getJSONObject(mCurIndex);

                contentProviderKey = env.getJSONObject("env").getString("content_provider_key");


                //Set DRM info
                if (item.has("drm")){
                    JSONObject drm = item.getJSONObject("drm");
                    if (drm.has("license_url")){
                        drmLicenseUrl = drm.getString("license_url");
                        drm.getJSONObject("custom_header").getString("key");
                        drmLicenseToken = drm.getJSONObject("custom_header").getString("value");
                    }
                }
                drmContentId = item.getJSONObject("attr").getString("upload_file_key");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //For Pallycon DRM
        DrmSessionManager drmSessionManager = null;
        // DRM is set up only when a non-empty license URL was found. It needs API 21 or later, and
        // each failure reports the same code and stops the prepare.
        if ( drmLicenseUrl != null && drmLicenseUrl.length() > 0 ){

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //Error : unsupported drm below lollipop
                if(mOnErrorListener != null) {
                    mOnErrorListener.onError(this, 1, -1015);
                }
                Log.e(TAG, "unsupported drm below lollipop.");
                return;

            }else if (mWVMAgent == null) {
                try {
                    mWVMAgent = PallyconWVMSDKFactory.getInstance(mContext);

                } catch (Exception e) {
                    e.printStackTrace();
                    //Error : Lollipop or higher, but DRM is not supported.
                    if(mOnErrorListener != null)
                        mOnErrorListener.onError(this, 1, -1015);
                    Log.e(TAG, "Lollipop or higher, but DRM is not supported.");
                    return;
                }
            }

            try {
                // The session manager combines the Widevine scheme, license URL, media URI,
                // content id and token.
                drmSessionManager = mWVMAgent.createDrmSessionManagerByToken(C.WIDEVINE_UUID, drmLicenseUrl, mUri, "", drmContentId, drmLicenseToken, false);

            } catch (PallyconDrmException e) {
                e.printStackTrace();
                if(mOnErrorListener != null)
                    mOnErrorListener.onError(this, 1, -1015);
                return;
            }
        }

        // Example: mUserAgent "App/1.0", key "abc" on a tablet gives "App/1.0/abc kp-tablet/-";
        // with no key on a phone, "App/1.0/- kp-mobile/-".
        String userAgent = String.format("%s/%s %s/-", mUserAgent, (contentProviderKey == null ? "-" : contentProviderKey), Utils.isTablet(mContext) ? "kp-tablet" : "kp-mobile");
        // The timeout is given in milliseconds, so the default 5 becomes 5000.
        mDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent, mNetworkTimeout * 1000);
        Log.d(TAG, "User-Agent: " + userAgent);

        // LoadControl with custom buffer durations
        LoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        /* minBufferMs = */ 6000,
                        /* maxBufferMs = */ 12000,
                        /* bufferForPlaybackMs = */ 2500,
                        /* bufferForPlaybackAfterRebufferMs = */ 5000)
                .build();

        MediaSource mediaSource = buildMediaSource(mUri, drmSessionManager);
        // Source events are delivered on mHandler, so onDownstreamFormatChanged runs on the same
        // looper as the runnables.
        mediaSource.addEventListener(mHandler, mMediaSourceEventListener);

        // A new player is built on each call. skip() releases the previous one before calling
        // here.
        mExoPlayer = new SimpleExoPlayer.Builder(mContext).setLoadControl(loadControl).build();

        mExoPlayer.setMediaSource(mediaSource);

        // The holder wins when both are known. With neither, no video is shown until setDisplay or
        // setSurface is called.
        if ( mSurfaceHolder != null )
            mExoPlayer.setVideoSurfaceHolder(mSurfaceHolder);
        else if ( mSurface != null )
            mExoPlayer.setVideoSurface(mSurface);

        // Listeners are attached before prepare(), so the first state changes and track selection
        // are seen.
        mExoPlayer.addListener(mPlayerEventListener);
        mExoPlayer.addVideoListener(mVideoListener);

        mExoPlayer.addTextOutput(mTextOutputListener);

        // Returns at once; completion shows up as the first STATE_READY, and failure as a playback
        // error.
        mExoPlayer.prepare();

        Log.d(TAG, "prepareAsync_l success.");
    }

    /**
     * Only posts the prepare, so it runs on mHandler's looper after the current message. release()
     * removes it if it has not run yet.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync:" + mUri);

        mHandler.post(mPrepareRunnable);
	}

    /**
     * Posted 500 ms after a buffering start and removed by the matching end.
     */
    private Runnable mSendBufferingStart = new Runnable() {
        public void run()
        {
            if (mOnInfoListener != null) {
                mOnInfoListener.onBufferingStart(ExoMediaPlayer.this);
            }
        }
    };

    /**
     * Central state handler. Errors are read from the player on every state change, mapped to a
     * code and either retried or reported; otherwise READY, BUFFERING and ENDED drive prepare,
     * rebuffering and completion.
     */
    private Player.EventListener mPlayerEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("PlayerEvent", "onPlayerStateChanged playWhenReady:" + playWhenReady + " playbackState:" + playbackState);

            // Errors are handled here rather than in onPlayerError, which only logs;
            // getPlaybackError returns the current error at each state change.
            ExoPlaybackException error = null;
            if (mExoPlayer != null) {
                error = mExoPlayer.getPlaybackError();
            }
            // An error stays on the player until it is prepared again, so a later state change
            // would read it again; each error is handled once.
            if (error != null && error == mHandledPlaybackError) {
                return;
            }
            mHandledPlaybackError = error;
            if ( error != null ) {
                // A non-zero server error code takes precedence. Otherwise the code comes from the
                // error type and cause, and stays -1000 when nothing matches.
                int errorCode = -1000;

                Log.d("PlayerEvent", "onPlayerStateChanged >>> Error Type " + error.type + " cause " + error.getCause());

                if (mBratetixMediaServer != null && mBratetixMediaServer.getErrorCode() != 0 ) {
                    errorCode = mBratetixMediaServer.getErrorCode();
                } else {
                    if ( error.type == ExoPlaybackException.TYPE_SOURCE ) {
                        // Live sources use three fixed codes: an HTTP 403 response, a failure to
                        // open, and everything else.
                        if (mBratetixContent != null && mBratetixContent.isLive()) {
                            if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                                Log.e(TAG, "InvalidResponseCode:" + ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode);
                            }

                            if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException && ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode == 403) {
                                errorCode = -3013;
                            } else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException && ((HttpDataSource.HttpDataSourceException) error.getCause()).type == HttpDataSource.HttpDataSourceException.TYPE_OPEN) {
                                errorCode = -8028;
                            } else {
                                errorCode = -3012;
                            }
                        } else {
                            if (error.getCause() instanceof FileDataSource.FileDataSourceException) {
                                errorCode = -8638;
                            } else if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                                // The HTTP status is folded into the code. Example: a 404 response
                                // gives -8000 - 404 = -8404.
                                errorCode = -8000 - ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode;
                            } else if (error.getCause() instanceof DrmSession.DrmSessionException && error.getCause().getCause() instanceof KeysExpiredException) {
                                errorCode = -7000;
                            } else {
                                errorCode = MEDIA_ERROR_MALFORMED;
                            }
                        }
                    } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                        // Decoder set-up or decoding failures map to MEDIA_ERROR_UNSUPPORTED. A
                        // DRM session failure gets the same code as expired keys, a crypto failure
                        // its own code, and other renderer errors keep -1000.
                        if ( error.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException || error.getCause() instanceof MediaCodecDecoderException ) {
                            errorCode = MEDIA_ERROR_UNSUPPORTED;
                        } else {
                            if ( error.getCause() instanceof DrmSession.DrmSessionException ) {
                                errorCode = -7000;
                            } else if ( error.getCause() instanceof MediaCodec.CryptoException ) {
                                errorCode = -7001;
                            }
                        }
                    }
                }

                // Kept across retries and reset only at STATE_READY. Example: with a 5 s timeout,
                // live errors retried once a second become final when an error arrives 5 s or more
                // after the first.
                if (mReceiveErrorTime == 0) {
                    mReceiveErrorTime = System.currentTimeMillis();
                }

                // An error is final for Bratetix VOD, during prepare, for the listed codes, or once
                // errors have lasted mNetworkTimeout seconds (5 s by default). Otherwise the
                // player is re-prepared every second.
                if (mIsBratetixVod || mPreparing || errorCode == -8643 || errorCode == -8644
                        || errorCode == -8683 || errorCode == -7000 || errorCode == -3013
                        || errorCode == -3012 || System.currentTimeMillis() - mReceiveErrorTime >= mNetworkTimeout * 1000) {

                    //notify final error.
                    mBratetixMediaServer.setState(BratetixMediaServer.STATE_ERROR);

                    // These three codes count as handled without calling the error listener, so
                    // they set the server's error state but trigger no completion either.
                    boolean error_was_handled = false;

                    if (mOnErrorListener != null) {
                        if (errorCode == -8643 || errorCode == -8644 ||
                                errorCode == -8683) {
                            error_was_handled = true;
                        } else {
                            error_was_handled = mOnErrorListener.onError(ExoMediaPlayer.this, 1, errorCode);
                        }
                    }

                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                    }

                } else {
                    // retry after a delay
                    mHandler.postDelayed( new Runnable() {

                        @Override
                        public void run() {
                            // The retry prepares the same player again under mLocker. If release()
                            // ran in between, mExoPlayer is null and nothing happens.
                            synchronized (mLocker) {

                                if (mExoPlayer != null) {
                                    Log.d(TAG, "Live Error retry");
                                    mExoPlayer.prepare();
                                }
                            }
                        }
                    }, 1000);
                }
                // Error events stop here, so a state change that carries an error is not also
                // treated as buffering, ended or ready.
                return;
            }

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Rebuffering is reported only after prepare, while playing, and once per
                    // stall; the flag blocks repeats until the next READY.
                    if ( !mPreparing && playWhenReady && !mIsBuffering ) {
                        Log.d("PlayerEvent", "onBufferingStart.");
                        mIsBuffering = true;

                        mHandler.postDelayed(mSendBufferingStart, 500);
                    }
                    break;

                case Player.STATE_ENDED:
                    // Natural end while playing: loop to 0, move to the next item, or report
                    // completion. The end of a play section is handled by mCurrentTimeSender
                    // instead.
                    if ( playWhenReady ) {
                        {
                            Log.d("PlayerEvent", String.format("onCompletion.(%d/%d)", mCurIndex, mTotalListCount));

                            if (mLooping) {
                                seekTo(0);
                            } else {
                                // The final position is sent before leaving the item, since the
                                // time sender no longer runs.
                                mBratetixMediaServer.setCurrentTime(getCurrentPosition());

                                if (mCurIndex + 1 < mTotalListCount) {
                                    skip();
                                } else {
                                    if (mOnCompletionListener != null) {
                                        mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                                    }
                                }
                            }

                        }
                    }
                    break;

                case Player.STATE_READY:
                    // Any successful READY clears the error window, so the next error starts a new
                    // timeout.
                    mReceiveErrorTime = 0;

                    // Only the first READY after prepareAsync_l counts as prepared; later READY
                    // states are rebuffering ends.
                    if ( mPreparing ) {
                        mPreparing = false;
                        mPrepared = true;

                        Log.d("PlayerEvent", "onPrepared.");

                        // Seconds as a float. Example: 2350 ms between request and READY gives
                        // 2.35.
                        final float initBufferTime = (System.currentTimeMillis() - mConnectRequestTime)/1000f;
                        // The report goes out on its own thread with its own parcels, so READY
                        // handling does not wait for the server.
                        new Thread(new Runnable(){

                            @Override
                            public void run() {
                                Parcel in = Parcel.obtain();
                                Parcel out = Parcel.obtain();
                                try {
                                    in.writeInt(INVOKE_ID_REPORT);
                                    in.writeInt(REPORT_INITIAL_BUFFERING_TIME);
                                    in.writeFloat(initBufferTime);

                                    invoke(in, out);
                                } finally {
                                    in.recycle();
                                    out.recycle();
                                }
                            }

                        }).start();

                        getBratetixContent_l();

                        // Without content info it returns before the INIT state, the time sender
                        // and onPrepared, so the prepared listener is not called.
                        if (mBratetixContent == null) {
                            return;
                        }

                        //notify
                        mBratetixMediaServer.setState(BratetixMediaServer.STATE_INIT);

                        // With a play section, the duration is its length, and playback moves to
                        // relative 0 with an exact seek. Example: start 30000 and end 90000 give a
                        // duration of 60000 and a seek to 30000.
                        if ( mBratetixContent.getPlaySectionEnd() > 0 ) {
                            mDuration = mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart();

                            if ( mBratetixContent.getPlaySectionStart() > 0 ) {
                                seekToExact(0);
                            }
                        } else {
                            // The player's long duration is cast to int milliseconds.
                            mDuration = (int) mExoPlayer.getDuration();
                        }

                        if (mBratetixContent.isLive()) {
                            // Baseline = position minus the period's offset in the window, the
                            // same subtraction getCurrentPosition makes, so the live position
                            // reads about 0 here.
                            mSyncCurrentTime = mExoPlayer.getCurrentPosition();

                            Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
                            if (!currentTimeline.isEmpty()) {
                                long positionMs = currentTimeline.getPeriod(mExoPlayer.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
                                mSyncCurrentTime -= positionMs;
                            }
                        }

                        // Started only after content info exists, because the sender reads the
                        // play section from it.
                        startCurrentTimeSender();

                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(ExoMediaPlayer.this);
                        }

                        // Asks the server to check bookmarks without a reply; the answer comes
                        // back later as a bookmark MEDIA_INFO event.
                        Parcel in = Parcel.obtain();
                        try {
                            in.writeInt(INVOKE_ID_CHECK_BOOKMARK_INFO);
                            invoke(in, null);
                        } finally {
                            in.recycle();
                        }

                    } else if ( playWhenReady && mIsBuffering ) {
                        Log.d("PlayerEvent", "onBufferingEnd.");
                        mIsBuffering = false;
                        mHandler.removeCallbacks(mSendBufferingStart);

                        if (mOnInfoListener != null) {
                            mOnInfoListener.onBufferingEnd(ExoMediaPlayer.this);
                        }
                    }
                    break;
            }
        }

        // Only logs; the same error also reaches onPlayerStateChanged through getPlaybackError.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d("PlayerEvent", "onPlayerError:" + error);
        }

        // Lists the formats of the first selected video group as bandwidth items, named by height
        // or bitrate. Example: a 720-line format is "720P", and 1500000 bps without a height is
        // "1464Kbps", since 1500000/1024 = 1464.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged");
            mTrackSelections = trackSelections;

            // sort. from min to max
            mBandwidthItemList.clear();
            for (int i = 0; i < mTrackSelections.length; i++) {
                if ( mTrackSelections.get(i) == null ) {
                    continue;
                }

                // The first format's MIME type decides whether a selection is video.
                String mimeType = mTrackSelections.get(i).getTrackGroup().getFormat(0).sampleMimeType;

                if (mimeType.startsWith("video")) {
                    for (int j = 0; j < trackSelections.get(i).getTrackGroup().length; j++) {
                        Format format = trackSelections.get(i).getTrackGroup().getFormat(j);

                        String name;
                        if (format.height > 0) {
                            name = format.height + "P";
                        } else {
                            name = (format.bitrate / 1024) + "Kbps";
                        }

                        BandwidthItem bandwidthitem = new BandwidthItem(format.bitrate, name);
                        mBandwidthItemList.add(bandwidthitem);
                    }
                    break;
                }
            }

            Collections.sort(mBandwidthItemList, new Comparator<BandwidthItem>() {
                @Override
                public int compare(BandwidthItem item1, BandwidthItem item2) {

                    // Items compare by the digits left in their names, so "360P" sorts before
                    // "1080P". A mixed "720P" and "800Kbps" compare as 720 and 800.
                    int a = Integer.parseInt(item1.getBandwidthName().replaceAll("[^0-9]", ""));
                    int b = Integer.parseInt(item2.getBandwidthName().replaceAll("[^0-9]", ""));

                    if (a > b) {
                        return 1;
                    } else if (a < b) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Listeners are told only when there are at least two qualities to choose from.
            if (mOnInfoListener != null && mBandwidthItemList.size() > 1) {
                mOnInfoListener.onDetectBandwidthList(ExoMediaPlayer.this, mBandwidthItemList);
            }

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d("PlayerEvent", "onLoadingChanged " + isLoading);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d("PlayerEvent", "onRepeatModeChanged " + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d("PlayerEvent", "onShuffleModeEnabledChanged " + shuffleModeEnabled);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d("PlayerEvent", "onPositionDiscontinuity");

            // A seek has finished: the server gets the new position, reporting restarts, and seek
            // parameters return to previous-sync, so an exact seek applies to one seek only.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                mBratetixMediaServer.setSeekedTime(getCurrentPosition());

                mSeeking = false;

                startCurrentTimeSender();

                mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(ExoMediaPlayer.this);
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            // Only logs the last window's duration and whether it is dynamic.
            if (timeline != null && timeline.getWindowCount() > 0) {
                long duration = 0;

                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(timeline.getWindowCount() - 1, window);

                duration = window.durationUs;

                Log.d("PlayerEvent", String.format("onTimelineChanged isDynamic %b durationUs %d", window.isDynamic, duration));
            }
        }
    };

    /**
     * Maps a new downstream format to its bandwidth item by exact bitrate. It records that bitrate
     * and, in automatic mode, reports initial and adaptive selections, not manual ones.
     */
    private MediaSourceEventListener mMediaSourceEventListener = new MediaSourceEventListener() {

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            if (mOnInfoListener != null) {
                // mCurrentBitrate is updated only when an info listener is set, and only for
                // bitrates in the list.
                Iterator<BandwidthItem> iter = mBandwidthItemList.iterator();
                while (iter.hasNext()) {
                    BandwidthItem item = iter.next();
                    if (item.getBandwidth() == mediaLoadData.trackFormat.bitrate) {
                        Log.d(TAG, String.format("onDownstreamFormatChanged type %d auto %b reason %d bitrate (%s, %d)", mediaLoadData.trackType, mAutoTrackSelection, mediaLoadData.trackSelectionReason, item.getBandwidthName(), item.getBandwidth()));

                        mCurrentBitrate = mediaLoadData.trackFormat.bitrate;
                        if (mAutoTrackSelection && (mediaLoadData.trackSelectionReason == C.SELECTION_REASON_INITIAL || mediaLoadData.trackSelectionReason == C.SELECTION_REASON_ADAPTIVE)) {
                            mOnInfoListener.onChangedBandwidth(ExoMediaPlayer.this, item);
                        }
                        break;
                    }
                }
            }
        }
    };

    private VideoListener mVideoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d(TAG, "onVideoSizeChanged width:" + width + " height:" + height + " degrees" + unappliedRotationDegrees + " ratio:" + pixelWidthHeightRatio);

            // Only width and height are kept and forwarded; rotation and pixel ratio are only
            // logged.
            mVideoWidth = width;
            mVideoHeight = height;

            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(ExoMediaPlayer.this, mVideoWidth, mVideoHeight);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG, "onRenderedFirstFrame");
        }

    };

    private TextOutput mTextOutputListener = new TextOutput() {
        @Override
        public void onCues(List<Cue> cues) {
            // Each cue with text is sent as a separate call. An empty cue list sends nothing,
            // unlike a null MEDIA_TIMED_TEXT message, which clears the text.
            if (mOnTimedTextListener != null) {
                for (Cue cue : cues) {
                    if (cue.text != null) {
                        mOnTimedTextListener.onTimedText(ExoMediaPlayer.this, cue.text.toString());
                    }
                }
            }
        }
    };

    /**
     * Before prepare, only the screen-on flag and server state change. Afterwards playWhenReady
     * starts or resumes playback.
     */
    @Override
    public void start() throws IllegalStateException {
        Log.d(TAG, "start");
        stayAwake(true);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_PLAY);
        }
    }

    /**
     * Stops the current player but keeps it, and marks the server stopped.
     */
    @Override
    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.stop();
        }
        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }
        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_PAUSE);
        }
    }

    /**
     * The screen stays on only while both this flag and the stay-awake flag from start/pause are
     * true, and only when a SurfaceHolder is set.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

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

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    @Override
    public int getVideoWidth() {
        Log.d(TAG, "getVideoWidth:" + mVideoWidth);

        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        Log.d(TAG, "getVideoHeight:" + mVideoHeight);

        return mVideoHeight;
    }

    /**
     * Returns 0 without a server.
     */
    @Override
    public int getPlayAt() {
        if (mBratetixMediaServer == null) {
            return 0;
        }

        Log.d(TAG, "getPlayAt:" + mBratetixMediaServer.getPlayAt());

        return mBratetixMediaServer.getPlayAt();
    }

    /**
     * The text is the server's last error string, or an empty string without a server; the
     * argument is not used to choose it.
     */
    @Override
    public String getErrorString(int errorCode) {
        String err = "";
        if (mBratetixMediaServer != null) {
            err = mBratetixMediaServer.getErrorString();
        }

        Log.d(TAG, "getErrorString:" + err);

        return err;
    }

    /**
     * Reports playWhenReady, so it stays true while buffering or after reaching the end with
     * playback requested.
     */
    @Override
    public boolean isPlaying() {
        if (mExoPlayer == null) {
            return false;
        }
        Log.d(TAG, "isPlaying:" + mExoPlayer.getPlayWhenReady());

        return mExoPlayer.getPlayWhenReady();
    }

    /**
     * Before prepare, it reports seek completion at once without moving. Otherwise the current
     * position is sent, reporting stops until the discontinuity, and a section offset is added.
     * Example: start 30000 and seekTo(5000) move to 35000.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.d(TAG, "seekTo:" + msec);

        if (!mPrepared ) {
            Log.w(TAG, "seekTo Fail >>> Not Prepared.");

            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
            return;
        }

        if (mExoPlayer != null) {
            mSeeking = true;

            mBratetixMediaServer.setCurrentTime(getCurrentPosition());

            stopCurrentTimeSender();

            if (mBratetixContent.getPlaySectionEnd() > 0) {
                msec += mBratetixContent.getPlaySectionStart();
            }

            // Previous-sync seeks land on the nearest sync point at or before the target, so the
            // result can be earlier than requested.
            mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            mExoPlayer.seekTo(msec);
        }
    }

    /**
     * Same as seekTo but lands on the exact position; onPositionDiscontinuity restores
     * previous-sync for later seeks.
     */
    @Override
    public void seekToExact(int msec) throws IllegalStateException {
        Log.d(TAG, "seekToExact:" + msec);

        if (!mPrepared ) {
            Log.w(TAG, "seekToExact Fail >>> Not Prepared.");

            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
            return;
        }

        if (mExoPlayer != null) {
            mSeeking = true;

            mBratetixMediaServer.setCurrentTime(getCurrentPosition());

            stopCurrentTimeSender();

            if (mBratetixContent.getPlaySectionEnd() > 0) {
                msec += mBratetixContent.getPlaySectionStart();
            }

            mExoPlayer.setSeekParameters(SeekParameters.EXACT);
            mExoPlayer.seekTo(msec);
        }
    }

    /**
     * Total offset added by rollovers in live mode, subtracted together with mSyncCurrentTime.
     */
    private long mRollOverTime;
    @Override
    public int getCurrentPosition() {
        if (mExoPlayer == null) {
            return 0;
        }
        long position = mExoPlayer.getCurrentPosition();

        // Without mBratetixContent the raw ExoPlayer position is returned. This happens before
        // STATE_READY has loaded the content.
        if (mBratetixContent != null) {
            if (mBratetixContent.isLive()) {
                Timeline currentTimeline = mExoPlayer.getCurrentTimeline();
                if (!currentTimeline.isEmpty()) {
                    long currentPositionMs = currentTimeline.getPeriod(mExoPlayer.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
                    position -= currentPositionMs;
                }

                // A position just below the baseline, as after a backward seek, is clamped to 0
                // below; only a drop of more than half the range counts as a rollover.
                if (mSyncCurrentTime - position > Long.MAX_VALUE / 2) {
                    // On rollover, the distance from the baseline to Long.MAX_VALUE moves into
                    // mRollOverTime and the baseline restarts at 0.
                    mRollOverTime += (Long.MAX_VALUE - mSyncCurrentTime);
                    mSyncCurrentTime = 0;
                }

                position -= (mSyncCurrentTime + mRollOverTime);
             } else {
                 if (mBratetixContent.getPlaySectionEnd() > 0) {
                     position -= mBratetixContent.getPlaySectionStart();
                 }
             }
        }

        // Negative results, as just after a live baseline or before a section start, are clamped
        // to 0.
        if (position < 0) {
            position = 0;
        }

        Log.d(TAG, String.format("getCurrentPosition %d --> %d", mExoPlayer.getCurrentPosition(), position));

        // Narrowed to int milliseconds for the base-class API.
        return (int) position;
    }

    @Override
    public int getDuration() {
        Log.d(TAG, "getDuration:" + mDuration);

        return mDuration;
    }

    /**
     * Under mLocker: removes a pending prepare, stops reporting, releases the player and stops the
     * server. Most listeners and the URI are cleared; afterwards EventHandler drops messages, and
     * a pending retry finds no player.
     */
    @Override
    public void release() {

        synchronized(mLocker) {
            Log.d(TAG, "release");

            mHandler.removeCallbacks(mPrepareRunnable);

            stopCurrentTimeSender();

            if (mExoPlayer != null) {
                mExoPlayer.removeListener(mPlayerEventListener);
                mExoPlayer.removeVideoListener(mVideoListener);

                mExoPlayer.release();
                mExoPlayer = null;
            }

            if (mBratetixMediaServer != null) {
                mBratetixMediaServer.stop();
            }

            mBratetixMediaServer = null;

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
        // same as a normal release
        release();
    }

    /**
     * Read by mCurrentTimeSender and the ENDED handler; ExoPlayer's repeat mode is not changed.
     */
    @Override
    public void setLooping(boolean looping) {
        Log.d(TAG, "setLooping:" + looping);

        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        Log.d(TAG, "isLooping:" + mLooping);

        return mLooping;
    }

    @Override
    public void setVolumeLevel(int level) {
        Log.d(TAG, "setVolumeLevel:" + level);

        mVolumeLevel = level;
    }

    /**
     * Mutes or unmutes the system music stream: adjustStreamVolume on API 23 and later,
     * setStreamMute below.
     */
    @Override
    public void setMute(boolean bMute) {
        Log.d(TAG, "setMute:" + bMute);
        if ( bMute ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            }
            else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            }
            else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    /**
     * One entry per non-null selection: 1 video, 2 audio, 3 text, 0 other, decided by the first
     * format's MIME type. It returns null before any selection or when none are present.
     */
    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        Log.d(TAG, "getTrackInfo");

        List<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();
        TrackInfo[] trackInfo = null;

        if (mTrackSelections == null) {
            return null;
        }

        for (int i = 0; i < mTrackSelections.length; i++) {
            if (mTrackSelections.get(i) == null) {
                continue;
            }

            // track types: 1 video, 2 audio, 3 text, 0 unknown
            TrackGroup trackGroup = mTrackSelections.get(i).getTrackGroup();
            if (trackGroup.getFormat(0).sampleMimeType.startsWith("video")) {
                trackInfoList.add(new TrackInfo(1));
            } else if (trackGroup.getFormat(0).sampleMimeType.startsWith("audio")) {
                trackInfoList.add(new TrackInfo(2));
            } else if (trackGroup.getFormat(0).sampleMimeType.startsWith("text")) {
                trackInfoList.add(new TrackInfo(3));
            } else {
                trackInfoList.add(new TrackInfo(0));
            }
        }

        if (trackInfoList.size() > 0) {
            trackInfo = new TrackInfo[trackInfoList.size()];

            for (int i = 0; i < trackInfoList.size(); i++) {
                trackInfo[i] = trackInfoList.get(i);
            }
        }

        return trackInfo;
    }

    /**
     * Looks the name up case-insensitively. An unknown name, for example "auto", leaves bitrate 0,
     * which turns automatic mode on and re-reports the item matching mCurrentBitrate.
     */
    @Override
    public void setBandwidth(String name) {
        Log.d(TAG, "setBandwidth " + name);

        int bitrate = 0;
        Iterator<BandwidthItem> iter = mBandwidthItemList.iterator();
        while (iter.hasNext()) {
            BandwidthItem item = iter.next();
            if ( item.getBandwidthName().equalsIgnoreCase(name) ) {
                bitrate = item.getBandwidth();
                break;
            }
        }

        mAutoTrackSelection = bitrate == 0 ? true : false;
        if (mAutoTrackSelection && mOnInfoListener != null) {
            iter = mBandwidthItemList.iterator();
            while ( iter.hasNext() ) {
                BandwidthItem item = iter.next();
                if ( item.getBandwidth() == mCurrentBitrate) {
                    mOnInfoListener.onChangedBandwidth(this, item);
                    break;
                }

            }
        }

        // Only the first video renderer is changed. Before the first tracks change there is no
        // selection, and a renderer with no track has a null entry.
        for ( int rendererIndex = 0;mTrackSelections != null && rendererIndex < mTrackSelections.length; rendererIndex++){
            if (mTrackSelections.get(rendererIndex) == null) {
                continue;
            }
            TrackGroup trackGroup = mTrackSelections.get(rendererIndex).getTrackGroup();
            String mimeType = trackGroup.getFormat(0).sampleMimeType;

            if (mimeType.startsWith("video")) {
                ((ExoTrackSelection)mTrackSelections.get(rendererIndex)).setSelectSelection(bitrate);
                break;
            }
        }
    }

    /**
     * Sends a synchronous request. A reply starting with 1 is followed by a byte array that is
     * parsed into bookmarks; anything else yields an empty list, so callers never receive null.
     */
    private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
        Log.d(TAG, "getBratetixBookmark");

        boolean result = false;
        ArrayList<BratetixBookmark> bookmarkArray = null;

        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_GET_BOOKMARK_INFO);

            invoke(in, out);

            result = out.readInt() == 1;
            if (result) {
                bookmarkArray = BratetixBookmark.getBookmarkInfo(new String(out.createByteArray()));
            }
        } finally {
            in.recycle();
            out.recycle();
        }

        if (bookmarkArray == null) {
            bookmarkArray = new ArrayList<BratetixBookmark>();
        }

        return bookmarkArray;
    }

    /**
     * The position is sent in whole seconds: 125500 ms becomes 125.
     */
    @Override
    public void updateBratetixBookmark(int nPosition, String bookmarkLabel) throws IllegalStateException {

        Log.d(TAG, "updateBookmarkInfo");
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_UPDATE_BOOKMARK_INFO);
            in.writeInt(nPosition / 1000);
            in.writeString(bookmarkLabel);
            invoke(in, out);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    @Override
    public void deleteBratetixBookmark(int nPosition) throws IllegalStateException {
        Log.d(TAG, "deleteBratetixBookmark:" + nPosition);
        Log.d(TAG, "deleteBookmarkInfo");
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_DELETE_BOOKMARK_INFO);
            // Whole seconds, matching updateBratetixBookmark(): 2999 ms becomes 2.
            in.writeInt(nPosition / 1000);
            invoke(in, out);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    /**
     * Reads content info from the server reply. Fields are read in the exact order the server
     * writes them, so adding, removing or reordering a read shifts every later field. Any
     * exception leaves mBratetixContent null.
     */
    private void getBratetixContent_l() {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_GET_CONTENT_INFO);
            invoke(in, out);

            // The reply starts with a success flag. On failure the previous mBratetixContent is
            // kept unchanged.
            boolean isSuccess = (out.readInt() == 1);
            if ( isSuccess )
            {
                try {
                    mBratetixContent = new BratetixContent();
                    // The content type comes from how playback started: 1 for Bratetix VOD, 2 for
                    // media info.
                    if (mIsBratetixVod) {
                        mBratetixContent.setContentType(BratetixContent.BRATETIX_CONTENT);
                    } else {
                        mBratetixContent.setContentType(BratetixContent.EXT_DRM_CONTENT);
                    }

                    // Strings arrive as byte arrays decoded with the default charset.
                    String Company = new String(out.createByteArray());
                    String Course = new String(out.createByteArray());
                    String SubCourse = new String(out.createByteArray());
                    String From = new String(out.createByteArray());
                    String ThumbnailPath = new String(out.createByteArray());
                    String ScreenShotPath = new String(out.createByteArray());
                    String MediaContentKeyMD5 = new String(out.createByteArray());
                    String MediaContentKey = new String(out.createByteArray());
                    String UploadFileKey = new String(out.createByteArray());
                    String Synopsis = new String(out.createByteArray());
                    int nPlayTime = out.readInt();
                    int nDuration = out.readInt();
                    int nDownloadPercent = out.readInt();
                    int bVmCheck = out.readInt();
                    String strMediaUrl = new String(out.createByteArray());
                    int nPlaySectionStart = out.readInt();
                    int nPlaySectionEnd = out.readInt();
                    int bDisablPlayrate = out.readInt();
                    int nSeekableEnd = out.readInt();

                    String strCaptionStyle = new String(out.createByteArray());

                    int nForceNScreen = out.readInt();
                    int nMaxPlaybackRate = out.readInt();
                    int nBlockEmulator = out.readInt();
                    int nMute = out.readInt();
                    int nDisableTvout = out.readInt();
                    int nAudioFile = out.readInt();
                    int nIntro = out.readInt();
                    int nSeekable = out.readInt();
                    int nSkipSec = out.readInt();
                    int nLive = out.readInt();
                    int nVR = out.readInt();
                    String strAudioWaterMark = new String(out.createByteArray());
                    String strForensicWaterMark = new String(out.createByteArray());
                    int nThumbnailEnable = out.readInt();
                    int nThumbnailThread = out.readInt();

                    // VideoWatermark
                    String strVideoWatermarkCode = new String(out.createByteArray());
                    int nVideoWatermarkAlpha = out.readInt();
                    int nVideoWatermarkFontSize = out.readInt();
                    int nVideoWatermarkFontColor = out.readInt();
                    int nVideoWatermarkShowTime = out.readInt();
                    int nVideoWatermarkHideTime = out.readInt();
                    int nVideoWatermarkSpace = out.readInt();
                    int bVideoWatermarkRandom = out.readInt();

                    String strSkin = new String(out.createByteArray());


                    mBratetixContent.setCompany(Company);
                    mBratetixContent.setCourse(Course);
                    mBratetixContent.setSubCourse(SubCourse);
                    mBratetixContent.setTeacher(From);
                    mBratetixContent.setScreenShotPath(ScreenShotPath);
                    mBratetixContent.setThumbnailPath(ThumbnailPath);
                    mBratetixContent.setMediaContentKey(MediaContentKey);
                    mBratetixContent.setMediaContentKeyMD5(MediaContentKeyMD5);
                    mBratetixContent.setUploadFileKey(UploadFileKey);
                    mBratetixContent.setSynopsis(Synopsis);
                    mBratetixContent.setPlaytime(nPlayTime);
                    mBratetixContent.setDuration(nDuration);
                    mBratetixContent.setDownloadPercent(nDownloadPercent);
                    mBratetixContent.setVmCheck(bVmCheck == 1);
                    mBratetixContent.setMediaUrl(strMediaUrl);
                    mBratetixContent.setPlaySectionStart(nPlaySectionStart);
                    mBratetixContent.setPlaySectionEnd(nPlaySectionEnd);
                    mBratetixContent.setDisablePlayRate(bDisablPlayrate == 1);
                    mBratetixContent.setSeekableEnd(nSeekableEnd);
                    mBratetixContent.setCaptionStyle(strCaptionStyle);
                    mBratetixContent.setForceNScreen(nForceNScreen == 1);
                    mBratetixContent.setMaxPlaybackRate(nMaxPlaybackRate);
                    mBratetixContent.setBlockEmulator(nBlockEmulator == 1);
                    mBratetixContent.setMute(nMute == 1);
                    mBratetixContent.setDisableTvOut( nDisableTvout == 1);
                    mBratetixContent.setAudioFile(nAudioFile == 1);
                    mBratetixContent.setIntro(nIntro == 1);
                    mBratetixContent.setSeekable(nSeekable == 1);
                    mBratetixContent.setSkipSec(nSkipSec);
                    mBratetixContent.setLive(nLive == 1);
                    mBratetixContent.setVr(nVR == 1);
                    mBratetixContent.setAudioWaterMark(strAudioWaterMark);
                    mBratetixContent.setForensicWaterMark(strForensicWaterMark);
                    mBratetixContent.setThumbnailEnable(nThumbnailEnable == 1);
                    mBratetixContent.setThumbnailThread(nThumbnailThread == 1);
                    // VideoWatermark
                    mBratetixContent.setVideoWaterMarkCode(strVideoWatermarkCode);
                    mBratetixContent.setVideoWaterMarkAlpha(nVideoWatermarkAlpha);
                    mBratetixContent.setVideoWaterMarkFontSize(nVideoWatermarkFontSize);
                    mBratetixContent.setVideoWaterMarkFontColor(nVideoWatermarkFontColor);
                    mBratetixContent.setVideoWaterMarkShowTime(nVideoWatermarkShowTime);
                    mBratetixContent.setVideoWaterMarkHideTime(nVideoWatermarkHideTime);
                    mBratetixContent.setVideoWaterMarkSpace(nVideoWatermarkSpace);
                    mBratetixContent.setVideoWaterMarkRandom(bVideoWatermarkRandom == 1);

                    mBratetixContent.setSkinString(strSkin);

                    // subtitles
                    int count = out.readInt();
                    for (int i = 0; i < count; i++) {
                        String name = new String(out.createByteArray());
                        String subUrl = new String(out.createByteArray());
                        String code = new String(out.createByteArray());

                        mBratetixContent.addSubtitleInfo(name, subUrl, code);
                    }

                    // A chatting flag of 1 is followed by the chatting fields; any other value
                    // means the reply ends after the subtitles.
                    int hasChatting = out.readInt();
                    if ( hasChatting == 1 ) {
                        String Kind = new String(out.createByteArray());
                        String Position = new String(out.createByteArray());
                        int IsVisible = out.readInt();
                        int IsAdmin = out.readInt();
                        int IsAnonymous = out.readInt();
                        int IsDisableDefaultProfilePhoto = out.readInt();
                        String RoomId = new String(out.createByteArray());
                        String ChatServer = new String(out.createByteArray());
                        String HelloMessage = new String(out.createByteArray());
                        String UserName = new String(out.createByteArray());
                        String UserId = new String(out.createByteArray());
                        String PhotoUrl = new String(out.createByteArray());
                        String MainUrl = new String(out.createByteArray());

                        BratetixContent.ChattingInfo chattingInfo = mBratetixContent.makeChattingInfo();
                        chattingInfo.kind = Kind;
                        chattingInfo.position = Position;
                        chattingInfo.isVisible = (IsVisible == 1);
                        chattingInfo.isAdmin = (IsAdmin == 1);
                        chattingInfo.isAnonymous = (IsAnonymous == 1);
                        chattingInfo.bDisableDefaultProfilePhoto = (IsDisableDefaultProfilePhoto == 1);
                        chattingInfo.roomId = RoomId;
                        chattingInfo.chatServer = ChatServer;
                        chattingInfo.helloMessage = HelloMessage;
                        chattingInfo.userName = UserName;
                        chattingInfo.userId = UserId;
                        chattingInfo.photoUrl = PhotoUrl;
                        chattingInfo.mainUrl = MainUrl;

                        mBratetixContent.setChattingInfo(chattingInfo);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mBratetixContent = null;
                }
            }

        } finally {
            in.recycle();
            out.recycle();
        }
    }

    /**
     * Copies the stored content into the caller's object and returns false if there is none. The
     * caller's subtitle list is cleared and refilled, and the thumbnail-thread flag is set to the
     * negation of isThumbnailDownloadSync().
     */
    @Override
    public boolean getBratetixContent(BratetixContent content) {
        if ( mBratetixContent == null )
            return false;

        content.setCompany(mBratetixContent.getCompany());
        content.setCourse(mBratetixContent.getCourse());
        content.setSubCourse(mBratetixContent.getSubCourse());
        content.setTeacher(mBratetixContent.getTeachar());
        content.setScreenShotPath(mBratetixContent.getScreenShotPath());
        content.setThumbnailPath(mBratetixContent.getThumbnailPath());
        content.setMediaContentKey(mBratetixContent.getMediaContentKey());
        content.setMediaContentKeyMD5(mBratetixContent.getMediaContentKeyMD5());
        content.setUploadFileKey(mBratetixContent.getUploadFileKey());
        content.setSynopsis(mBratetixContent.getSynopsis());
        content.setPlaytime(mBratetixContent.getPlaytime());
        content.setDuration(mBratetixContent.getDuration());
        content.setDownloadPercent(mBratetixContent.getDownloadPercent());
        content.setVmCheck(mBratetixContent.isVmCheck());
        content.setMediaUrl(mBratetixContent.getMediaUrl());
        content.setPlaySectionStart(mBratetixContent.getPlaySectionStart());
        content.setPlaySectionEnd(mBratetixContent.getPlaySectionEnd());
        content.setDisablePlayRate(mBratetixContent.getDisablePlayRate());
        content.setSeekableEnd(mBratetixContent.getSeekableEnd());
        content.setCaptionStyle(mBratetixContent.getCaptionStyle());
        content.setForceNScreen(mBratetixContent.getForceNScreen());
        content.setMaxPlaybackRate(mBratetixContent.getMaxPlaybackRate());
        content.setBlockEmulator(mBratetixContent.useBlockEmulator());
        content.setMute(mBratetixContent.getMute());
        content.setDisableTvOut((mBratetixContent.getDisableTvOut()));
        content.setAudioFile(mBratetixContent.isAudioFile());
        content.setIntro(mBratetixContent.isIntro());
        content.setSeekable(mBratetixContent.getSeekable());
        content.setSkipSec(mBratetixContent.getSkipSec());
        content.setLive(mBratetixContent.isLive());
        content.setVr(mBratetixContent.isVr());
        content.setAudioWaterMark(mBratetixContent.getAudioWaterMark());
        content.setForensicWaterMark(mBratetixContent.getForensicWaterMark());
        content.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
        content.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
        // VideoWatermark
        content.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
        content.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
        content.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
        content.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
        content.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
        content.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
        content.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
        content.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());

        content.setSkinString(mBratetixContent.getSkinString());

        content.getSubtitleInfo().clear();
        Vector<BratetixContent.SubtitleInfo> list = mBratetixContent.getSubtitleInfo();
        Iterator<BratetixContent.SubtitleInfo> iter = list.iterator();
        while(iter.hasNext()) {
            BratetixContent.SubtitleInfo info = iter.next();
            content.addSubtitleInfo(info.name, info.url, info.languageCode);
        }

        content.setChattingInfo(mBratetixContent.getChattingInfo());

        content.setContentType(mBratetixContent.getContentType());
        content.setLicenseUrl(mBratetixContent.getLicenseUrl());
        content.setLicenseKey(mBratetixContent.getLicenseKey());
        content.setLicenseToken(mBratetixContent.getLicenseToken());

        return true;
    }

    /**
     * Sends the path to the server without reading a reply.
     */
    @Override
    public void addTimedTextSource(String path) throws IOException,
            IllegalArgumentException, IllegalStateException, RuntimeException {
        Log.d(TAG, "addTimedTextSource");

        Parcel in = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_ADD_EXTERNAL_SOURCE);
            in.writeString(path);
            invoke(in, null);
        } finally {
            in.recycle();
        }
    }

    @Override
    public void addTimedTextSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, IllegalStateException {

        Log.d(TAG, "addTimedTextSource");

        // The URI is forwarded in string form; the context is not used.
        addTimedTextSource(uri.toString());
    }

    /**
     * Track selection by index goes to the server, not to ExoPlayer; deselectTrack works the same
     * way.
     */
    @Override
    public void selectTrack(int index) throws IllegalStateException {
        Log.d(TAG, "selectTrack:" + index);

        Parcel in = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_SELECT_TRACK);
            in.writeInt(index);
            invoke(in, null);
        } finally {
            in.recycle();
        }
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {
        Log.d(TAG, "deselectTrack:" + index);

        Parcel in = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_DESELECT_TRACK);
            in.writeInt(index);
            invoke(in, null);
        } finally {
            in.recycle();
        }
    }

    /**
     * Sets speed only, with default pitch; returns false when no player exists.
     */
    @Override
    public boolean setPlayingRate(float playing_rate) throws IllegalStateException {
        if (mExoPlayer == null) {
            return false;
        }
        PlaybackParameters playbackParameters = new PlaybackParameters(playing_rate);
        mExoPlayer.setPlaybackParameters(playbackParameters);
        return true;
    }

    /**
     * Returns "No Video" when there is no player or video format; otherwise the format's codecs
     * string.
     */
    @Override
    public String getVideoCodecName() {
        Log.d(TAG, "getVideoCodecName");

        Format format = mExoPlayer != null ? mExoPlayer.getVideoFormat() : null;

        if ( format == null ) {
            return "No Video";
        }

        return format.codecs;
    }

    /**
     * Buffered position in milliseconds from the player, without the play-section offset that
     * getCurrentPosition removes; 0 without a player.
     */
    @Override
    public int getCachedDuration() {
        if (mExoPlayer == null) {
            return 0;
        }
        Log.d(TAG, "getCachedDuration:" + mExoPlayer.getBufferedPosition());
        return (int) mExoPlayer.getBufferedPosition();
    }

    @Override
    public void skip() {
        Log.d(TAG, "skip");

        if (mCurIndex + 1 < mTotalListCount) {

            if (mExoPlayer != null) {
                stopCurrentTimeSender();
                mExoPlayer.removeListener(mPlayerEventListener);
                mExoPlayer.removeVideoListener(mVideoListener);
                mExoPlayer.release();

                mExoPlayer = null;

                mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
            }

            ++mCurIndex;

            String url = String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, mCurIndex, 1);
            mUri = Uri.parse(url);

            prepareAsync_l();
        }
    }

    /**
     * Takes effect at the next prepare and in the error window. The server only receives the value
     * through initialize().
     */
    @Override
    public boolean setNetworkTimeout(int nSeconds) {
        Log.d(TAG, "setNetworkTimeout");

        mNetworkTimeout = nSeconds;

        return true;
    }

    /**
     * Has no effect and always returns false.
     */
    @Override
    public boolean setBufferingRatio(int value) {
        Log.d(TAG, "setBufferingRatio");

        return false;
    }

    /**
     * Rewinds the request, sends it, and rewinds the reply so callers read from the start. A
     * non-zero return code and any other exception, including a missing server, are printed here
     * and not rethrown.
     */
    public void invoke(Parcel request, Parcel reply) {
        try {

            request.setDataPosition(0);
            int retcode = this.mBratetixMediaServer.invoke(request, reply);
            if (reply != null)
                reply.setDataPosition(0);
            if (retcode != 0) {
                throw new RuntimeException("failure code: " + retcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoRending(boolean bRendering) {

        Log.d(TAG, "setVideoRending");

    }

	@Override
	public String getPlayerName() {
		return "ExoMediaPlayer";
	}

    @Override
	public int getPlayerType() {
        return 3;
    }

    @Override
    public boolean supportPlaybackrateControl(){
        return true;
    }

    /**
     * The flag is sent as 1 or 0; setNotifyLastReport below uses the same request layout.
     */
    @Override
    public void setLmsOffDownloadContent(boolean off) {

        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT);
            if (off) {
                in.writeInt(1);
            } else {
                in.writeInt(0);
            }

            invoke(in, out);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    @Override
    public void setNotifyLastReport(boolean bOn) {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_SET_NOTIFY_LAST_REPORT);
            if (bOn) {
                in.writeInt(1);
            } else {
                in.writeInt(0);
            }

            invoke(in, out);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    /**
     * Forwarded only when a player exists; earlier values are not kept.
     */
    @Override
    public void setAudioDelay(int ms) {
        if (mExoPlayer != null) {
            mExoPlayer.setAudioDelay(ms);
        }
    }

    /**
     * Report sub-id REPORT_CAPTURE_PROCESS_DETECT, followed by the app name and package name.
     */
    @Override
    protected void reportCaptureProcess(String appName, String packageName) {

        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInt(INVOKE_ID_REPORT);
            in.writeInt(REPORT_CAPTURE_PROCESS_DETECT);
            in.writeString(appName);
            in.writeString(packageName);
            invoke(in, out);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

}
