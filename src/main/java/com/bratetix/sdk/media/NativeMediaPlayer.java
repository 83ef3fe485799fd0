package com.bratetix.sdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class NativeMediaPlayer extends MediaPlayerBase {

    private final static String TAG = NativeMediaPlayer.class.getSimpleName();

    // Event message types delivered through mEventHandler
    private static final int MEDIA_TIMED_TEXT_DETECT = 6;
    private static final int MEDIA_TIMED_TEXT = 99;
    /**
     * Posted both by the server and by mPrepareRunnable; EventHandler passes arg1 and arg2 to
     * onError as what and extra.
     */
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;

    // Bratetix media server player states
    private static final int STATE_PREPARED = 100;
    /**
     * Sent to the server through setState: prepared from onPrepared, started from start, paused
     * from pause, and stopped from stop and skip.
     */
    private static final int STATE_STARTED = 101;
    private static final int STATE_PAUSED = 102;
    private static final int STATE_STOPPED = 103;

    /**
     * Each listener is set by its setter. A null field means the matching event is dropped,
     * because every forwarder checks for null before calling.
     */
    private MediaPlayerBase.OnPreparedListener mOnPreparedListener;
    private MediaPlayerBase.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayerBase.OnCompletionListener mOnCompletionListener;
    private MediaPlayerBase.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayerBase.OnErrorListener mOnErrorListener;
    private MediaPlayerBase.OnInfoListener mOnInfoListener;
    private MediaPlayerBase.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private MediaPlayerBase.OnTimedTextDetectListener mOnTimedTextDetectListener;

    private MediaPlayerBase.OnTimedTextListener mOnTimedTextListener;

    private AudioManager mAudioManager;
    /**
     * Stored by setVolumeLevel and applied only when setMute(false) runs. Until a level is set it
     * is 0, so unmuting then sets the music stream to 0.
     */
    private int mVolumeLevel;

    /**
     * Set only by setDataSourceByUrl and cleared by release. When null, prepareAsync prepares the
     * native player directly, as after setDataSourceByKey.
     */
    private String mUri;
    /**
     * Set only by setMediaInfo and never cleared. It chooses whether initialize starts the server
     * with its proxy and whether mPrepareRunnable plays mUri directly.
     */
    private boolean mNoProxy;
    /**
     * Filled in onPrepared with either the play section length or the native duration; getDuration
     * returns it as is.
     */
    private int mDuration;

    /**
     * Runs mPrepareRunnable and mCurrentTimeSender on the constructing thread's looper, or the
     * main looper when that thread has none, so both run on that one thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            // release sets mUri to null, so a prepare posted before release does nothing when it
            // runs afterwards.
            if (mUri != null) {
                // A one-entry list makes (mCurIndex + 1) < mTotalListCount false (0 + 1 < 1), so
                // completion and error events reach the client instead of calling skip.
                if (mNoProxy == true) {
                    mTotalListCount = 1;
                    mCurIndex = 0;
                    try {
                        mMediaPlayer.setDataSource(mUri);
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Reported through mEventHandler like a server error, so onError runs and,
                        // if it returns false or is absent, onCompletion follows.
                        final int ERROR_NO_SOURCE = -1010;
                        Message m = mEventHandler.obtainMessage(MEDIA_ERROR, 1, ERROR_NO_SOURCE);
                        mEventHandler.sendMessage(m);
                    }
                } else {
                    // The server returns the number of playlist entries. A count of 1 or more
                    // starts at entry 0; zero or a negative result is posted as an error.
                    mTotalListCount = mBratetixMediaServer.loadPlayList(mUri);
                    if (mTotalListCount > 0) {
                        mCurIndex = 0;

                        final int TYPE_FILE_URL = 1;
                        String strUrl = String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, mCurIndex, TYPE_FILE_URL);

                        // Failures in this branch are only printed; no MEDIA_ERROR message is
                        // posted, unlike the direct branch above.
                        try {
                            mMediaPlayer.setDataSource(strUrl);
                            mMediaPlayer.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // arg2 carries the value loadPlayList returned, such as 0, so the error
                        // listener sees it as extra.
                        Message m = mEventHandler.obtainMessage(MEDIA_ERROR, 1, mTotalListCount);
                        mEventHandler.sendMessage(m);
                    }
                }
            }

        }
    };

    /**
     * Milliseconds between position reports to the server.
     */
    private final int CHECK_CURRENT_TIME_INTERVAL = 100;
    /**
     * Reschedules itself while playing. start posts it, onSeekComplete reposts it, and stop,
     * seekTo, release, skip and the final completion remove it.
     */
    private Runnable mCurrentTimeSender = new Runnable() {
        @Override
        public void run() {
            // Positions here are raw native milliseconds. With a section of 60000 to 120000, a
            // native position of 120100 fires onCompletion and the runnable stops rescheduling
            // itself.
            if (mBratetixContent.getPlaySectionEnd() > 0 && (mMediaPlayer.getCurrentPosition() > mBratetixContent.getPlaySectionEnd())) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(NativeMediaPlayer.this);
                }
            } else {
                // Covers a start that happens while a seek is still pending, for example right
                // after the section-start seek in onPrepared, so the server never gets a position
                // from before the seek finishes.
                if( mSeeking == false ) {
                    mBratetixMediaServer.setCurrentTime(mMediaPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(mCurrentTimeSender, CHECK_CURRENT_TIME_INTERVAL);
            }
        }
    };

    android.media.MediaPlayer.OnPreparedListener mNativePreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            // This must run before the section checks below, because it is what fills the play
            // section start and end in mBratetixContent.
            getContentInfo_l();
            // Sent after the content info is loaded, so the server is already in the prepared
            // state when the client listener runs.
            mBratetixMediaServer.setState(STATE_PREPARED);

            // A section end above zero means a play section is defined. With start 30000 and end
            // 90000, mDuration becomes 60000 and the client sees a 60-second item.
            if (mBratetixContent.getPlaySectionEnd() > 0) {
                mDuration = mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart();
                if (mBratetixContent.getPlaySectionStart() > 0) {
                    // seekTo adds the section start, so seekTo(0) moves the native player to 30000
                    // in the example above; a section starting at 0 needs no seek.
                    seekTo(0);
                }
            } else {
                mDuration = mp.getDuration();
            }

            // Runs after mDuration is set, so getDuration called inside the callback already
            // returns the section length.
            if (mOnPreparedListener != null) {

                mOnPreparedListener.onPrepared(NativeMediaPlayer.this);
            }

            // Sent after the listener has run, with only the command id and no reply parcel. A
            // nonzero return makes invoke throw, and the finally still recycles the request.
            final int BRATETIX_CMD_SET_PLAYRATE = 11;
            Parcel bratetix_request = Parcel.obtain();
            try {
                bratetix_request.writeInt(BRATETIX_CMD_SET_PLAYRATE);
                invoke(bratetix_request, null);
            } finally {
                bratetix_request.recycle();
            }
        }
    };

    android.media.MediaPlayer.OnVideoSizeChangedListener mNativeVideoSizeChangedListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            // The sizes come straight from the native player; section settings do not affect them.
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(NativeMediaPlayer.this, width, height);
            }
        }
    };

    android.media.MediaPlayer.OnCompletionListener mNativeCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(android.media.MediaPlayer mp) {

            // The final position of this entry is reported before the player may be replaced by
            // skip.
            mBratetixMediaServer.setCurrentTime(mMediaPlayer.getCurrentPosition());

            // Example with three entries: at index 1, 2 < 3 calls skip; at index 2, 3 < 3 is
            // false, so polling stops and the client is told.
            if ((mCurIndex + 1) < mTotalListCount) {

                skip();
            } else {
                mHandler.removeCallbacks(mCurrentTimeSender);

                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(NativeMediaPlayer.this);
                }
            }
        }
    };

    android.media.MediaPlayer.OnErrorListener mNativeErrorListener = new android.media.MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {

            // Same playlist rule as completion: an error on any entry but the last moves on
            // without the client hearing of it.
            if ((mCurIndex + 1) < mTotalListCount) {
                skip();
            } else {
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError(NativeMediaPlayer.this, what, extra);
                }
            }

            // The value goes back to the native player; false is returned after a skip and when no
            // error listener is set.
            return false;
        }
    };

    android.media.MediaPlayer.OnBufferingUpdateListener mNativeBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(NativeMediaPlayer.this, percent);
            }
        }
    };

    android.media.MediaPlayer.OnInfoListener mNativeInfoListener = new android.media.MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {

            if (mOnInfoListener != null) {

                // Native info codes go to onInfo unchanged; only server info messages in
                // EventHandler are split into buffering start and end.
                mOnInfoListener.onInfo(NativeMediaPlayer.this, what, extra);
            }

            return false;
        }
    };

    android.media.MediaPlayer.OnSeekCompleteListener mNativeSeekCompleteListener = new android.media.MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {

            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(NativeMediaPlayer.this);
            }
            // The server gets the native position the seek actually reached, which may differ from
            // the requested one.
            mBratetixMediaServer.setSeekedTime(mMediaPlayer.getCurrentPosition());

            // Removing before posting keeps a single poller even if start already posted one
            // during the seek.
            mHandler.removeCallbacks(mCurrentTimeSender);
            mHandler.postDelayed(mCurrentTimeSender, CHECK_CURRENT_TIME_INTERVAL);

            // Cleared last, after the poller is rescheduled 100 ms ahead, so its first run after
            // the seek reports again.
            mSeeking = false;
        }
    };

    /**
     * Reads a timed-text Parcel: a key, then for timed text a type tag for an int, a subtitle
     * index, a type tag for byte arrays, the encoding name bytes and the text bytes. A caption key
     * returns null, any other key is logged and returns null, and so does an empty parcel.
     */
    private String getTextInParcel(Parcel p) {
        final int BRATETIX_CMD_MEDIA_PLAYER_CAPTION = 101;
        final int BRATETIX_CMD_MEDIA_PLAYER_TIMED_TEXT = 102;
        final int BRATETIX_CMD_DATA_INT32 = 7;
        final int BRATETIX_CMD_DATA_BYTE_ARRAY = 17;

        String text = null;
        // Rewinds first because the sender's write left the position at the end; every read below
        // depends on starting at the key.
        p.setDataPosition(0);

        if (p.dataAvail() == 0) {
            return null;
        }

        int key = p.readInt();
        if (key == BRATETIX_CMD_MEDIA_PLAYER_TIMED_TEXT) {
            // A wrong type tag stops parsing at once and returns null instead of reading
            // misaligned values.
            if (p.readInt() != BRATETIX_CMD_DATA_INT32) {
                return null;
            }

            // subtitle index, not used here
            p.readInt();

            if (p.readInt() != BRATETIX_CMD_DATA_BYTE_ARRAY) {
                return null;
            }

            // The encoding arrives before the text, and its bytes are turned into a charset name
            // with the platform default charset.
            byte[] subtitle_encoding = p.createByteArray();
            byte[] subtitle_bytearray = p.createByteArray();
            // A null or empty text array leaves text null, so the listener receives null, the same
            // value used for a message without a parcel.
            if (subtitle_bytearray != null && subtitle_bytearray.length != 0) {
                try {
                    text = new String(subtitle_bytearray, new String(subtitle_encoding));
                } catch (UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                }
            }
        } else if (key != BRATETIX_CMD_MEDIA_PLAYER_CAPTION) {
            Log.d(TAG, "Invalid timed text key found: " + key);
            return null;
        }

        return text;
    }

    /**
     * Runs on the looper chosen in the constructor and receives messages from the server, which
     * gets this handler in initialize, and from mPrepareRunnable.
     */
    private class EventHandler extends Handler {
        /**
         * Holds the NativeMediaPlayer wrapper, so inside this class mMediaPlayer means the wrapper
         * passed to listeners and hides the outer android.media.MediaPlayer field.
         */
        private NativeMediaPlayer mMediaPlayer;

        public EventHandler(NativeMediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            final int MEDIA_INFO_BOOKMARK_REQ = 4;
            final int MEDIA_INFO_BOOKMARK_UPDATE = 5;
            final int MEDIA_INFO_BOOKMARK_DELETE = 6;
            // For update and delete, arg2 packs a time in its low 27 bits and a writable flag in
            // bit 27; arg2 = 0x8000000 | 125 gives time 125 and writable true.
            final int MEDIA_INFO_BOOKMARK_TIME_MASK = 0x7ffffff;
            final int MEDIA_INFO_BOOKMARK_WRITABLE = 0x8000000;
            final int MEDIA_INFO_BUFFERING_START = 701;
            final int MEDIA_INFO_BUFFERING_END = 702;

            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));
            switch (msg.what) {
                case MEDIA_ERROR :
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // onError runs first, and onCompletion follows only when it returns false or
                    // no error listener is set.
                    boolean error_was_handled = false;
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    if (mOnCompletionListener != null && ! error_was_handled) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    return;
                case MEDIA_INFO :
                    // These three codes are consumed here and never reach onInfo; without a
                    // bookmark listener they are dropped.
                    if (msg.arg1 == MEDIA_INFO_BOOKMARK_REQ || msg.arg1 == MEDIA_INFO_BOOKMARK_UPDATE || msg.arg1 == MEDIA_INFO_BOOKMARK_DELETE)  {
                        if (mBratetixPlayerBookmarkListener != null) {
                            switch (msg.arg1) {
                                case MEDIA_INFO_BOOKMARK_REQ : {
                                    List<BratetixBookmark> bratetixBookmarkList = getBratetixBookmark();
                                    // A request marks writable with arg2 == 1 rather than the bit
                                    // mask used by update and delete.
                                    boolean bWritable = (msg.arg2 == 1);
                                    // With arg2 0 and no stored bookmarks nothing is sent; a
                                    // writable request is sent even with an empty list.
                                    if (bWritable || (bratetixBookmarkList != null && !bratetixBookmarkList.isEmpty())) {
                                        mBratetixPlayerBookmarkListener.onBookmark(bratetixBookmarkList, bWritable);
                                    }
                                    break;
                                }
                                case MEDIA_INFO_BOOKMARK_UPDATE : {
                                    boolean bWritable = ((msg.arg2 & MEDIA_INFO_BOOKMARK_WRITABLE) == MEDIA_INFO_BOOKMARK_WRITABLE);
                                    mBratetixPlayerBookmarkListener.onBookmarkUpdated((msg.arg2 & MEDIA_INFO_BOOKMARK_TIME_MASK), bWritable);
                                    break;
                                }
                                case MEDIA_INFO_BOOKMARK_DELETE : {
                                    boolean bWritable = ((msg.arg2 & MEDIA_INFO_BOOKMARK_WRITABLE) == MEDIA_INFO_BOOKMARK_WRITABLE);
                                    mBratetixPlayerBookmarkListener.onBookmarkDeleted((msg.arg2 & MEDIA_INFO_BOOKMARK_TIME_MASK), bWritable);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Server info is delivered only when an info listener is set; codes 701
                        // and 702 go to the dedicated buffering callbacks.
                        if (mOnInfoListener != null) {
                            if (msg.arg1 == MEDIA_INFO_BUFFERING_START) {
                                Log.w(TAG, "mediaplayer buffering start");
                                mOnInfoListener.onBufferingStart(mMediaPlayer);
                            } else if (msg.arg1 == MEDIA_INFO_BUFFERING_END) {
                                Log.w(TAG, "mediaplayer buffering end");
                                mOnInfoListener.onBufferingEnd(mMediaPlayer);
                            } else {
                                mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                            }
                        }
                    }

                    return;
                case MEDIA_TIMED_TEXT :
                    if (mOnTimedTextListener == null) {
                        return;
                    }
                    // A message without an object is delivered as null text.
                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mMediaPlayer, null);
                    } else {
                        // The handler recycles the parcel after parsing and before calling the
                        // listener, so the listener gets only the string. Objects of any other
                        // type are ignored.
                        if (msg.obj instanceof Parcel) {
                            Parcel parcel = (Parcel) msg.obj;
                            String text = getTextInParcel(parcel);
                            parcel.recycle();
                            mOnTimedTextListener.onTimedText(mMediaPlayer, text);
                        }
                    }
                    return;
                case MEDIA_TIMED_TEXT_DETECT:
                    if (mOnTimedTextDetectListener != null) {
                        // arg1 is passed on as the detected value.
                        mOnTimedTextDetectListener.onTimedTextDetect(mMediaPlayer, msg.arg1);
                    }
                    return;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    private EventHandler mEventHandler;
    /**
     * Replaced by skip for each playlist entry, so code must read this field at each use and not
     * keep an older reference.
     */
    private android.media.MediaPlayer mMediaPlayer;
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created in initialize; start, stop, pause, seek handling and invoke all need initialize to
     * have run.
     */
    private BratetixMediaServer mBratetixMediaServer;
    /**
     * Needed by initialize for its native instance and by setDataSourceByKey for the download
     * list.
     */
    private BratetixStorage mBratetixStorage;
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;
    private VideoWindowImpl mVideoWindowImpl;
    /**
     * Passed to the server in initialize only when setMediaInfo has switched on no-proxy mode.
     */
    private String mMediaInfo;
    private int mServerPort;
    /**
     * Index of the playlist entry being played, also used as the path segment of the local URL;
     * with mTotalListCount it decides whether completion and error call skip.
     */
    private int mCurIndex;
    private int mTotalListCount;
    /**
     * Refreshed by getContentInfo_l on each prepare; its play section start and end drive seekTo,
     * getCurrentPosition, getDuration and the poller.
     */
    private BratetixContent mBratetixContent;

    protected NativeMediaPlayer(Context context, VideoWindowImpl video_window_impl, int server_port) {
        super(context);
        Looper looper;
        // Events are handled on the constructing thread's looper if it has one, otherwise on the
        // main looper, as mHandler is.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mContext = context;
        mVideoWindowImpl = video_window_impl;
        mServerPort = server_port;
        // skip repeats these seven registrations for each replacement player, so a listener added
        // here must be added there too.
        mMediaPlayer = new android.media.MediaPlayer();

        mMediaPlayer.setOnPreparedListener(mNativePreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mNativeVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mNativeCompletionListener);
        mMediaPlayer.setOnErrorListener(mNativeErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mNativeBufferingUpdateListener);
        mMediaPlayer.setOnInfoListener(mNativeInfoListener);
        mMediaPlayer.setOnSeekCompleteListener(mNativeSeekCompleteListener);

        // Used only by setMute, which changes the device-wide music stream volume.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mBratetixContent = new BratetixContent();
    }

    @Override
    protected void setOnPreparedListener(MediaPlayerBase.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    protected void setOnCompletionListener(MediaPlayerBase.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    protected void setOnErrorListener(MediaPlayerBase.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    protected void setOnInfoListener(MediaPlayerBase.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    protected void setOnBufferingUpdateListener(MediaPlayerBase.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    protected void setOnSeekCompleteListener(MediaPlayerBase.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    protected void setOnVideoSizeChangedListener(MediaPlayerBase.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    protected void setOnTimedTextDetectListener(MediaPlayerBase.OnTimedTextDetectListener listener) {
        mOnTimedTextDetectListener = listener;
    }

    @Override
    protected void setOnTimedTextListener(MediaPlayerBase.OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener bookmarkListener) {
        mBratetixPlayerBookmarkListener = bookmarkListener;
    }

    /**
     * Must run before initialize to affect how the server starts, and before prepareAsync to make
     * mPrepareRunnable play mUri directly.
     */
    protected void setMediaInfo(String strMediaInfo) {
        mNoProxy = true;
        mMediaInfo = strMediaInfo;
    }

    @Override
    protected void initialize() {
        // setBratetixStorage must have been called before this, because its native instance is
        // handed to the server here.
        mBratetixMediaServer = new BratetixMediaServer(mContext, mEventHandler, mServerPort);
        // The argument is true unless no-proxy mode is on.
        mBratetixMediaServer.start(! mNoProxy);
        mBratetixMediaServer.setStorageManager(mBratetixStorage.getNativeInstance());

        // Media info reaches the server only in no-proxy mode; otherwise the stored string is
        // ignored.
        if (mNoProxy && mMediaInfo != null) {
            mBratetixMediaServer.setMediaInfo(mMediaInfo);
        }

        // One request parcel serves all three commands; each write starts again at position 0, and
        // invoke rewinds before sending.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            final int BRATETIX_CMD_PLAYER_ID = 9;
            request.setDataPosition(0);
            request.writeInt(BRATETIX_CMD_PLAYER_ID);
            // The player id is sent three times, in plain form and as its MD5 and SHA-1 forms from
            // Utils.
            request.writeString(Utils.getPlayerId(mContext));
            request.writeString(Utils.getPlayerIdMd5(mContext));
            request.writeString(Utils.getPlayerIdSha1(mContext));
            invoke(request, reply);

            final int BRATETIX_CMD_DOWNLOAD_PATH = 8;
            // For a package named com.example.app this is the external storage root followed by
            // /Android/data/com.example.app.
            String strDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();

            request.setDataPosition(0);
            request.writeInt(BRATETIX_CMD_DOWNLOAD_PATH);
            request.writeString(strDownloadDir);
            invoke(request, reply);

            final int BRATETIX_CMD_SET_USERAGENT = 19;
            request.setDataPosition(0);
            request.writeInt(BRATETIX_CMD_SET_USERAGENT);
            request.writeString(mUserAgent);
            // The tablet flag is sent as 1 or 0 after the user agent from the base class.
            request.writeInt(Utils.isTablet(mContext) ? 1 : 0);
            invoke(request, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // The holder is kept so skip can attach it to each replacement player.
        mSurfaceHolder = sh;
        mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is not stored, so a player created by skip gets only the saved holder.
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void destroyDisplay() {
        // Only the saved holder is dropped; the current player keeps its display, and players
        // created by skip get none.
        mSurfaceHolder = null;
    }

    @Override
    public String getVersion() {
        return "2.0.0";
    }

    @Override
    protected void setBratetixStorage(BratetixStorage storage) {
        mBratetixStorage = storage;
    }

    @Override
    public void setDataSourceByUrl(String path, String extraDrmParam) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Nothing is opened here; prepareAsync posts mPrepareRunnable, which resolves the path
        // later.
        mUri = path;
    }

    @Override
    public void setDataSourceByKey(String mediaContentKey, String extraDrmParam) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Stays -1 when no downloaded item matches the key, so the URL then asks for index -1.
        int uri_index = -1;
        ArrayList<BratetixContent> content_list = mBratetixStorage.getDownloadContentList();
        for (BratetixContent content : content_list) {
            Log.d(TAG, String.format("setDataSourceByKey in mck '%s' list mck '%s' index %d", mediaContentKey, content.getMediaContentKey(), content.getUriIndex()));
            if (content.getMediaContentKey().equals(mediaContentKey)) {
                uri_index = content.getUriIndex();
                break;
            }
        }
        content_list.clear();

        final int TYPE_LOCAL_FILE = 2;

        String strUrl = String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, uri_index, TYPE_LOCAL_FILE);
        mMediaPlayer.setDataSource(strUrl);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // A null mUri means the source was set on the native player already; otherwise the work is
        // posted and this method returns before loading starts.
        if (mUri == null) {
            mMediaPlayer.prepareAsync();
        } else {
            mHandler.post(mPrepareRunnable);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        mMediaPlayer.start();
        // Removing before posting keeps one poller; posting without delay sends the first position
        // right away.
        mHandler.removeCallbacks(mCurrentTimeSender);
        mHandler.post(mCurrentTimeSender);

        mBratetixMediaServer.setState(STATE_STARTED);
    }

    @Override
    public void stop() throws IllegalStateException {
        mMediaPlayer.stop();

        mHandler.removeCallbacks(mCurrentTimeSender);
        mBratetixMediaServer.setState(STATE_STOPPED);
    }

    @Override
    public void pause() throws IllegalStateException {
        // The poller is not removed on pause, so it keeps reporting the paused position every 100
        // ms.
        mBratetixMediaServer.setState(STATE_PAUSED);
        mMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return  mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getPlayAt() {
        return mBratetixMediaServer.getPlayAt();
    }

    @Override
    public String getErrorString(int errorCode) {
        return mBratetixMediaServer.getErrorString();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * True from seekTo until onSeekComplete; the poller skips position reports while it is set.
     */
    private boolean mSeeking;
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mSeeking = true;
        int nPos = msec;
        // msec is relative to the section when one is defined; with start 30000, seekTo(5000)
        // seeks the native player to 35000.
        if (mBratetixContent.getPlaySectionEnd() > 0) {
            nPos += mBratetixContent.getPlaySectionStart();
        }

        mMediaPlayer.seekTo(nPos);

        // The poller stays off until onSeekComplete reposts it.
        mHandler.removeCallbacks(mCurrentTimeSender);
    }

    @Override
    public void seekToExact(int msec) throws IllegalStateException {
        // Uses the same call as seekTo, so the native player's default seek mode applies.
        seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        int position = mMediaPlayer.getCurrentPosition();
        if (mBratetixContent.getPlaySectionEnd() > 0) {
            // Inverse of seekTo: native 35000 with start 30000 returns 5000.
            position -= mBratetixContent.getPlaySectionStart();
        }

        // Clamps positions before the section start; native 29500 with start 30000 gives -500,
        // returned as 0.
        if (position < 0) {
            position = 0;
        }

        return position;
    }

    @Override
    public int getDuration() {
        // Set in onPrepared; before the first prepare it is 0.
        return mDuration;
    }

    @Override
    public void release() {
        // Removed before the native release, so the poller cannot call getCurrentPosition on a
        // released player.
        mHandler.removeCallbacks(mCurrentTimeSender);

        mMediaPlayer.release();
        mBratetixMediaServer.stop();

        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;

        // A prepare that is still posted finds mUri null and does nothing.
        mUri = null;
    }

    @Override
    public void releaseWhenFinishing() {
        release();
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolumeLevel(int level) {
        mVolumeLevel = level;
    }

    @Override
    public void setMute(boolean bMute) {
        if (bMute) {
            // Stream volume is device-wide, so muting silences all music-stream audio, not just
            // this player; flag 0 shows no volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
        }
    }

    @Override
    public boolean isLooping() {
        return  mMediaPlayer.isLooping();
    }

    @Override
    public MediaPlayerBase.TrackInfo[] getTrackInfo() throws IllegalStateException {
        throw new UnsupportedOperationException();
    }

    /**
     * The reply is a status int, 1 on success, then a byte array that
     * BratetixBookmark.getBookmarkInfo parses. Any failure, including a nonzero invoke code,
     * yields an empty list, so this never returns null.
     */
    private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // GET_BOOKMARK
        final int BRATETIX_CMD_PLAYER_BOOKMARK_GET = 12;

        List<BratetixBookmark> bookmarkList = null;

        try {
            request.writeInt(BRATETIX_CMD_PLAYER_BOOKMARK_GET);
            invoke(request, reply);
            boolean bOk = (reply.readInt() == 1);
            if (bOk == true) {
                // The bytes are decoded with the platform default charset.
                String strBookmarkInfo = new String(reply.createByteArray());
                bookmarkList = BratetixBookmark.getBookmarkInfo(strBookmarkInfo);
            }
        } catch (RuntimeException e) {
            // A nonzero reply code from invoke.
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }

        if (bookmarkList == null) {
            bookmarkList = new ArrayList<BratetixBookmark>();
        }

        return bookmarkList;
    }

    @Override
    public void updateBratetixBookmark(int position, String strMessage) throws IllegalStateException {
        Log.d(TAG, "updateBookmarkInfo");
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // UPDATE_BOOKMARK
        final int BRATETIX_CMD_PLAYER_BOOKMARK_UPDATE = 13;

        try {
            request.writeInt(BRATETIX_CMD_PLAYER_BOOKMARK_UPDATE);
            // Milliseconds are sent as whole seconds, truncated: 61999 becomes 61. A nonzero code
            // from invoke reaches the caller as a RuntimeException.
            request.writeInt(position / 1000);
            request.writeString(strMessage);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void deleteBratetixBookmark(int position) throws IllegalStateException {
        Log.d(TAG, "deleteBookmarkInfo");

        // DELETE_BOOKMARK
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        final int BRATETIX_CMD_PLAYER_BOOKMARK_DELETE = 14;

        try {
            request.writeInt(BRATETIX_CMD_PLAYER_BOOKMARK_DELETE);
            // Same seconds conversion as update, so positions in the same second address the same
            // bookmark.
            request.writeInt(position / 1000);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * The reads below must follow the exact order in which the server writes its reply, because
     * each read takes the next value. Adding, removing or reordering one read shifts every later
     * field. Any exception is caught, so onPrepared still runs, and mBratetixContent then keeps
     * whatever it held before.
     */
    private void getContentInfo_l() {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // GET_CONTENT_INFO
        final int BRATETIX_CMD_PLAYER_CONTENT_INFO = 10;

        try {
            request.writeInt(BRATETIX_CMD_PLAYER_CONTENT_INFO);
            invoke(request, reply);

            // Only a first int of 1 means the content fields follow; anything else is logged and
            // mBratetixContent is left unchanged.
            boolean bOk = (reply.readInt() == 1);
            if (bOk == true) {
                String company = new String(reply.createByteArray());
                String course = new String(reply.createByteArray());
                String subcourse = new String(reply.createByteArray());
                String teacher = new String(reply.createByteArray());
                String thumbnailpath = new String(reply.createByteArray());
                String screenshotpath = new String(reply.createByteArray());
                String mediaContentKeyMD5 = new String(reply.createByteArray());
                String mediaContentKey = new String(reply.createByteArray());
                String uploadFileKey = new String(reply.createByteArray());
                String synopsis = new String(reply.createByteArray());
                int playtime = reply.readInt();
                int duration = reply.readInt();
                int downloadPercent = reply.readInt();
                boolean vmCheck = (reply.readInt() == 1);
                String mediaUrl = new String(reply.createByteArray());
                int playSectionStart = reply.readInt();
                int playSectionEnd = reply.readInt();
                boolean disablePlayRate = (reply.readInt() == 1);
                int seekableEnd = reply.readInt();
                String captionStyle = new String(reply.createByteArray());
                boolean forceNscreen = (reply.readInt() == 1);
                int maxPlaybackRate = reply.readInt();
                boolean bBlockEmulator = (reply.readInt() == 1);
                boolean bMute = (reply.readInt() == 1);
                boolean bDisableTvOut = (reply.readInt() == 1);
                boolean bAudioFile = (reply.readInt() == 1);
                boolean bIntro = (reply.readInt() == 1);
                boolean bSeekable = (reply.readInt() == 1);
                int nSkipSec = reply.readInt();
                boolean bLive = (reply.readInt() == 1);
                boolean bVr = (reply.readInt() == 1);
                String audioWaterMark = new String(reply.createByteArray());
                String forensicWaterMark = new String(reply.createByteArray());
                boolean bThumbnailEnable = (reply.readInt() == 1);
                boolean bThumbnailThread = (reply.readInt() == 1);
                String videoWaterMarkCode = new String(reply.createByteArray());
                int videoWaterMarkAlpha = reply.readInt();
                int videoWaterMarkFontSize = reply.readInt();
                int videoWaterMarkFontColor = reply.readInt();
                int videoWaterMarkShowTime = reply.readInt();
                int videoWaterMarkHideTime = reply.readInt();
                int videoWaterMarkSpace = reply.readInt();
                boolean bVideoWaterMarkRandom = (reply.readInt() == 1);
                String skinString = new String(reply.createByteArray());

                // The fields are stored only after all scalar reads succeed; a failure in the
                // subtitle or chat reads below happens after these sets.
                mBratetixContent.setCompany(company);
                mBratetixContent.setCourse(course);
                mBratetixContent.setSubCourse(subcourse);
                mBratetixContent.setTeacher(teacher);
                mBratetixContent.setScreenShotPath(screenshotpath);
                mBratetixContent.setThumbnailPath(thumbnailpath);
                mBratetixContent.setMediaContentKey(mediaContentKey);
                mBratetixContent.setMediaContentKeyMD5(mediaContentKeyMD5);
                mBratetixContent.setUploadFileKey(uploadFileKey);
                mBratetixContent.setSynopsis(synopsis);
                mBratetixContent.setPlaytime(playtime);
                mBratetixContent.setDuration(duration);
                mBratetixContent.setDownloadPercent(downloadPercent);
                mBratetixContent.setVmCheck(vmCheck);
                mBratetixContent.setMediaUrl(mediaUrl);
                mBratetixContent.setPlaySectionStart(playSectionStart);
                mBratetixContent.setPlaySectionEnd(playSectionEnd);
                mBratetixContent.setDisablePlayRate(disablePlayRate);
                mBratetixContent.setSeekableEnd(seekableEnd);
                mBratetixContent.setCaptionStyle(captionStyle);
                mBratetixContent.setForceNScreen(forceNscreen);
                mBratetixContent.setMaxPlaybackRate(maxPlaybackRate);
                mBratetixContent.setBlockEmulator(bBlockEmulator);
                mBratetixContent.setMute(bMute);
                mBratetixContent.setDisableTvOut(bDisableTvOut);
                mBratetixContent.setAudioFile(bAudioFile);
                mBratetixContent.setIntro(bIntro);
                mBratetixContent.setSeekable(bSeekable);
                mBratetixContent.setSkipSec(nSkipSec);
                mBratetixContent.setLive(bLive);
                mBratetixContent.setVr(bVr);
                mBratetixContent.setAudioWaterMark(audioWaterMark);
                mBratetixContent.setForensicWaterMark(forensicWaterMark);
                mBratetixContent.setThumbnailEnable(bThumbnailEnable);
                mBratetixContent.setThumbnailThread(bThumbnailThread);
                mBratetixContent.setVideoWaterMarkCode(videoWaterMarkCode);
                mBratetixContent.setVideoWaterMarkAlpha(videoWaterMarkAlpha);
                mBratetixContent.setVideoWaterMarkFontSize(videoWaterMarkFontSize);
                mBratetixContent.setVideoWaterMarkFontColor(videoWaterMarkFontColor);
                mBratetixContent.setVideoWaterMarkShowTime(videoWaterMarkShowTime);
                mBratetixContent.setVideoWaterMarkHideTime(videoWaterMarkHideTime);
                mBratetixContent.setVideoWaterMarkSpace(videoWaterMarkSpace);
                mBratetixContent.setVideoWaterMarkRandom(bVideoWaterMarkRandom);
                mBratetixContent.setSkinString(skinString);

                // The count is followed by that many triples of name, URL and language code.
                final int nIntSubtitleCount = reply.readInt();
                // A reload replaces the list instead of appending to it.
                mBratetixContent.getSubtitleInfo().clear();
                for (int i = 0; i < nIntSubtitleCount; i++) {
                    String strSubtitleName = new String(reply.createByteArray());
                    String strSubtitleUrl = new String(reply.createByteArray());
                    String strSubtitleCode = new String(reply.createByteArray());
                    mBratetixContent.addSubtitleInfo(strSubtitleName, strSubtitleUrl, strSubtitleCode);
                }

                // A flag of 1 means a chat block of thirteen values follows; otherwise the chat
                // info from an earlier prepare is left in place.
                if (reply.readInt() == 1) {
                    String strChattingKind   = new String(reply.createByteArray());
                    String strChattingPosition  = new String(reply.createByteArray());
                    boolean bChattingIsVisible = (reply.readInt() == 1);
                    boolean bChattingIsAdmin = (reply.readInt() == 1);
                    boolean bChattingIsAnonymous = (reply.readInt() == 1);
                    boolean bChattingDisableDefaultProfilePhoto = (reply.readInt() == 1);
                    String strChattingRoomId = new String(reply.createByteArray());
                    String strChattingServer = new String(reply.createByteArray());
                    String strChattingHelloMessage = new String(reply.createByteArray());
                    String strChattingUserName = new String(reply.createByteArray());
                    String strChattingUserId = new String(reply.createByteArray());
                    String strChattingPhotoUrl = new String(reply.createByteArray());
                    String strChattingMainUrl = new String(reply.createByteArray());

                    BratetixContent.ChattingInfo chattingInfo = mBratetixContent.makeChattingInfo();
                    chattingInfo.kind = strChattingKind;
                    chattingInfo.position = strChattingPosition;
                    chattingInfo.isVisible = bChattingIsVisible;
                    chattingInfo.isAdmin = bChattingIsAdmin;
                    chattingInfo.isAnonymous = bChattingIsAnonymous;
                    chattingInfo.bDisableDefaultProfilePhoto = bChattingDisableDefaultProfilePhoto;
                    chattingInfo.roomId = strChattingRoomId;
                    chattingInfo.chatServer = strChattingServer;
                    chattingInfo.helloMessage = strChattingHelloMessage;
                    chattingInfo.userName = strChattingUserName;
                    chattingInfo.userId = strChattingUserId;
                    chattingInfo.photoUrl = strChattingPhotoUrl;
                    chattingInfo.mainUrl = strChattingMainUrl;

                    mBratetixContent.setChattingInfo(chattingInfo);
                }

            } else {
                Log.e(TAG, "get ContentInfo error!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public boolean getBratetixContent(BratetixContent bratetixContent) throws IllegalStateException {
        // Copies the content info into the caller's object and returns true in every case.
        bratetixContent.setCompany(mBratetixContent.getCompany());
        bratetixContent.setCourse(mBratetixContent.getCourse());
        bratetixContent.setSubCourse(mBratetixContent.getSubCourse());
        bratetixContent.setTeacher(mBratetixContent.getTeachar());
        bratetixContent.setScreenShotPath(mBratetixContent.getScreenShotPath());
        bratetixContent.setThumbnailPath(mBratetixContent.getThumbnailPath());
        bratetixContent.setMediaContentKey(mBratetixContent.getMediaContentKey());
        bratetixContent.setMediaContentKeyMD5(mBratetixContent.getMediaContentKeyMD5());
        bratetixContent.setUploadFileKey(mBratetixContent.getUploadFileKey());
        bratetixContent.setSynopsis(mBratetixContent.getSynopsis());
        bratetixContent.setPlaytime(mBratetixContent.getPlaytime());
        bratetixContent.setDuration(mBratetixContent.getDuration());
        bratetixContent.setDownloadPercent(mBratetixContent.getDownloadPercent());
        bratetixContent.setVmCheck(mBratetixContent.isVmCheck());
        bratetixContent.setMediaUrl(mBratetixContent.getMediaUrl());
        bratetixContent.setPlaySectionStart(mBratetixContent.getPlaySectionStart());
        bratetixContent.setPlaySectionEnd(mBratetixContent.getPlaySectionEnd());
        bratetixContent.setDisablePlayRate(mBratetixContent.getDisablePlayRate());
        bratetixContent.setSeekableEnd(mBratetixContent.getSeekableEnd());
        bratetixContent.setCaptionStyle(mBratetixContent.getCaptionStyle());
        bratetixContent.setForceNScreen(mBratetixContent.getForceNScreen());
        bratetixContent.setMaxPlaybackRate(mBratetixContent.getMaxPlaybackRate());
        bratetixContent.setBlockEmulator(mBratetixContent.useBlockEmulator());
        bratetixContent.setMute(mBratetixContent.getMute());
        bratetixContent.setDisableTvOut(mBratetixContent.getDisableTvOut());
        bratetixContent.setAudioFile(mBratetixContent.isAudioFile());
        bratetixContent.setIntro(mBratetixContent.isIntro());
        bratetixContent.setSeekable(mBratetixContent.getSeekable());
        bratetixContent.setSkipSec(mBratetixContent.getSkipSec());
        bratetixContent.setLive(mBratetixContent.isLive());
        bratetixContent.setVr(mBratetixContent.isVr());
        bratetixContent.setAudioWaterMark(mBratetixContent.getAudioWaterMark());
        bratetixContent.setForensicWaterMark(mBratetixContent.getForensicWaterMark());
        bratetixContent.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
        // Passes the negation of isThumbnailDownloadSync, not the thumbnail-thread value read in
        // getContentInfo_l.
        bratetixContent.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
        bratetixContent.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
        bratetixContent.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
        bratetixContent.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
        bratetixContent.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
        bratetixContent.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
        bratetixContent.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
        bratetixContent.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
        bratetixContent.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());
        bratetixContent.setSkinString(mBratetixContent.getSkinString());

        // Entries are appended to the caller's object, so calling twice with the same object lists
        // each subtitle twice.
        Vector<BratetixContent.SubtitleInfo> subtitleInfos = mBratetixContent.getSubtitleInfo();
        for(BratetixContent.SubtitleInfo subtitle : subtitleInfos) {
            bratetixContent.addSubtitleInfo(subtitle.name, subtitle.url, subtitle.languageCode);
        }

        bratetixContent.setChattingInfo(mBratetixContent.getChattingInfo());
        // getContentInfo_l does not set the content type or the license fields, so these carry
        // whatever mBratetixContent held otherwise.
        bratetixContent.setContentType(mBratetixContent.getContentType());
        bratetixContent.setLicenseUrl(mBratetixContent.getLicenseUrl());
        bratetixContent.setLicenseKey(mBratetixContent.getLicenseKey());
        bratetixContent.setLicenseToken(mBratetixContent.getLicenseToken());

        return true;
    }

    @Override
    public void addTimedTextSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException {
        final int BRATETIX_CMD_ADD_TIMEDTEXT = 2;
        Parcel request = Parcel.obtain();
        try {
            // Sent without a reply parcel; a nonzero code from the server reaches the caller as a
            // RuntimeException.
            request.writeInt(BRATETIX_CMD_ADD_TIMEDTEXT);
            request.writeString(path);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    @Override
    public void addTimedTextSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        // Only the URI's string form is sent to the server.
        addTimedTextSource(uri.toString());
    }



    @Override
    public void selectTrack(int index) throws IllegalStateException {
        final int BRATETIX_CMD_SELECT_TRACK = 4;
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(BRATETIX_CMD_SELECT_TRACK);
            // The index is sent to the server as is; a nonzero code reaches the caller as a
            // RuntimeException.
            request.writeInt(index);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {
        final int BRATETIX_CMD_UNSELECT_TRACK = 5;
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(BRATETIX_CMD_UNSELECT_TRACK);
            // Sent in the same form as selectTrack, with only the command id changed.
            request.writeInt(index);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    @Override
    public boolean setPlayingRate(float playing_rate) throws IllegalStateException {
        // PlaybackParams requires API 23 or later
        boolean bOk = false;
        // Below API 23 nothing changes and false is returned, matching supportPlaybackrateControl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playParams = mMediaPlayer.getPlaybackParams();
            playParams.setSpeed(playing_rate);
            mMediaPlayer.setPlaybackParams(playParams);
            bOk = true;
        }

        return bOk;
    }

    @Override
    public String getVideoCodecName() {
        return "Unknown";
    }

    @Override
    public int getCachedDuration() {
        return 0;
    }

    @Override
    public void skip() {
        // With no later entry this does nothing. With three entries at index 1, it moves to index
        // 2.
        if ((mCurIndex + 1) < mTotalListCount) {
            if (mMediaPlayer != null) {
                // stop is refused in the error state, where release alone is enough.
                try {
                    // Native stop throws IllegalStateException when called in a state it does not
                    // allow; the release below runs either way.
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.release();

                mHandler.removeCallbacks(mCurrentTimeSender);

                // The server sees stopped until onPrepared sets prepared for the next entry.
                mBratetixMediaServer.setState(STATE_STOPPED);
            }

            mMediaPlayer = new android.media.MediaPlayer();

            mMediaPlayer.setOnPreparedListener(mNativePreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mNativeVideoSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mNativeCompletionListener);
            mMediaPlayer.setOnErrorListener(mNativeErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mNativeBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mNativeInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mNativeSeekCompleteListener);

            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }

            // Incremented before the URL is built: index 0 becomes 1 and the URL ends in
            // /1?type=1.
            mCurIndex++;

            String strUrl = null;
            final int TYPE_FILE_URL = 1;
            strUrl = String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, mCurIndex, TYPE_FILE_URL);

            // The new entry goes through onPrepared again, which reloads content info, recomputes
            // mDuration and calls the client's prepared listener. skip does not call start.
            try {
                mMediaPlayer.setDataSource(strUrl);
                // Resets the speed to 1.0 on each new player; below API 23 this does nothing.
                setPlayingRate(1.0f);
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                // Failures while opening the next entry are only printed; no error event is sent
                // and mCurIndex stays advanced.
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVideoRending(boolean bRendering) {
        // No-op for this player
    }

    @Override
    public boolean setNetworkTimeout(int timeout) {
        // Not supported by this player
        return false;
    }

    @Override
    public boolean setBufferingRatio(int ratio) {
        // Not supported by this player
        return false;
    }

    public void invoke(Parcel request, Parcel reply) {
        // Rewinds the request so the server reads from its first value, whatever position the
        // caller's writes left.
        request.setDataPosition(0);
        int retcode = mBratetixMediaServer.invoke(request, reply);
        // A null reply is allowed for commands whose answer is not read; a non-null one is rewound
        // so the caller reads from its first value.
        if (reply != null) {
            reply.setDataPosition(0);
        }
        if (retcode != 0) {
            // Thrown after the rewind, so callers that catch it can still recycle both parcels in
            // a finally.
            throw new RuntimeException("failure code: " + retcode);
        }
    }

    @Override
    public String getPlayerName() {
        return "NativeMediaPlayer";
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public boolean supportPlaybackrateControl() {
        // Matches setPlayingRate, which changes speed only on API 23 and later.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @Override
    public void setLmsOffDownloadContent(boolean bOff) {
        // LMS 끄기
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            final int BRATETIX_CMD_TOKEN_OFF_TEST_MODE = 25;
            request.writeInt(BRATETIX_CMD_TOKEN_OFF_TEST_MODE);

            // true is sent as 1 and false as 0; a nonzero code from invoke reaches the caller.
            if (bOff) {
                request.writeInt(1);
            } else {
                request.writeInt(0);
            }
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setNotifyLastReport(boolean bOff) {
        // 마지막 정보보고 기능 off
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            final int BRATETIX_CMD_TOKEN_NOTIFY_OFF = 26;
            request.writeInt(BRATETIX_CMD_TOKEN_NOTIFY_OFF);

            // Same flag encoding as setLmsOffDownloadContent: true is sent as 1.
            if (bOff) {
                request.writeInt(1);
            } else {
                request.writeInt(0);
            }
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setAudioDelay(int timeMs) {
        // No-op for this player
    }

    @Override
    protected void reportCaptureProcess(String appName, String packageName) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            final int BRATETIX_CMD_SCREEN_CAPTURE_STATUS = 22;
            request.writeInt(BRATETIX_CMD_SCREEN_CAPTURE_STATUS);

            final int ACTIVE = 1;
            // The status sent is the fixed value ACTIVE, followed by the app name and package
            // name; the reply is not read.
            request.writeInt(ACTIVE);

            request.writeString(appName);
            request.writeString(packageName);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
