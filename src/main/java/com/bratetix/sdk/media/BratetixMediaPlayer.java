/*
 * Drives a native playback engine through the MediaPlayerBase API. Each Java call becomes either a
 * dedicated native method that takes the handle mNativeContext, or a Parcel request that begins
 * with an INVOKE_ID code and is sent by invoke(), which raises a RuntimeException on a nonzero
 * status. Native events enter through the static postEventFromNative, are queued on an
 * EventHandler bound to the creating thread's looper or the main looper, and are dispatched to
 * whichever listeners are registered. initialize() must load the native libraries before any
 * native call; a data source call then pushes device, storage and preference settings before
 * prepareAsync and start. Event handling fills shared state such as the codec name, the content
 * description, bandwidth and download rate, which the getters later read.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.CpuInfo;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Each instance pairs with one native player. Listener fields are plain references written by the
 * setters and read on the event looper. A null listener means its event produces no callback,
 * though some cases still have side effects of their own, such as clearing the wake flag on
 * completion and error.
 */
class BratetixMediaPlayer extends MediaPlayerBase {
    private final static String TAG = BratetixMediaPlayer.class.getSimpleName();

    private static final int MAX_PLAYBACK_RATE = 10;
    private static final String VERSION_CODE_KEY = "version_code";

	// Codec preference flags
	private static final int kPreferSoftwareCodecs  = 1;
	private static final int kSoftwareCodecsOnly    = 8;
	private static final int kHardwareCodecsOnly    = 16;

    // Native handles
    private long mNativeContext;
    private long mNativeSurfaceTexture;
    private int mListenerContext;

    /**
     * Full path of the FFmpeg library inside the app's native library directory. setStoragePath
     * sends it only when the CPU reports NEON, and otherwise sends the bare file name.
     */
    private String mLibPath;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null only when neither the calling thread nor the process has a looper; postEventFromNative
     * then logs and drops each native event.
     */
    private EventHandler mEventHandler;
    private BandwidthItem mBandwidthItem;
    /**
     * Last rate carried in arg2 of a download-rate info event, stored only while an info listener
     * is registered; 0 until then.
     */
    private int mDownloadRate;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextDetectListener mOnTimedTextDetectListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnCencDrmListener mOnCencDrmListener;
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;

	// Audio output latency checker
    private Runnable mAudioOutLatencyChecker = new Runnable() {
		// Reports the current audio output latency to the native engine about once a second while
		// playing. getOutputLatency is found by reflection on AudioManager. If the lookup, the
		// call or invoke() throws, the exception is printed and the task is not reposted, so
		// polling stops until the next start(). pause(), stop() and both release methods cancel
		// it.
		@Override
		public void run() {
			try {
				Method method = mAudioManager.getClass().getMethod("getOutputLatency", Integer.TYPE);
				// The result is unboxed from Integer, so a null return lands in the catch below
				// like any other failure.
				int outputlatency = (Integer)method.invoke(mAudioManager, AudioManager.STREAM_MUSIC);
			    Parcel request = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
	        	try {
					// Request layout: the invoke id, then the latency value exactly as the
					// platform returned it.
					request.writeInt(INVOKE_ID_SET_AUDIO_OUTPUT_LATENCY);
		            request.writeInt(outputlatency);

		            invoke(request, reply);
	        	} finally {
		            request.recycle();
		            reply.recycle();
	        	}

	            // Reached only when the invoke succeeded; the repost keeps the chain alive on the
	            // handler it was first posted to.
	            mHandler.postDelayed(mAudioOutLatencyChecker, 1000);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    /**
     * Supplies the download list used by setDataSourceByKey and the native storage instance handed
     * over after each data source call. It must be set before setDataSourceByKey, which reads it
     * outside any try block.
     */
    private BratetixStorage mStorage;
    private VideoWindowImpl mVideoWindowImpl;
	/**
	 * Together with mStayAwake this decides keep-screen-on: the screen stays on only when both are
	 * true and a SurfaceHolder is attached.
	 */
	private boolean mScreenOnWhilePlaying;
	/**
	 * True from start() until pause, stop, completion, error or release.
	 */
	private boolean mStayAwake;
	private AudioManager mAudioManager;
	/**
	 * Last level sent to native. It starts at 0, so an initial setVolumeLevel(0) sends nothing.
	 */
	private int mSoftwareVolumeLevel;
    private Context mContext;
    /**
     * Seconds, default 5. The value reaches native only inside setPreference during a
     * setDataSource call, so a change made afterwards waits for the next data source.
     */
    private int mNetworkTimeout = 5;
    
	/**
	 * Chooses the looper for both handlers, records the context and library path, and keeps the
	 * window implementation for native_init; no native code runs here.
	 */
	protected BratetixMediaPlayer(Context context, VideoWindowImpl videoWindowImpl) {
		super(context);

		Looper looper;
		// The calling thread's looper comes first, so callbacks arrive on the thread that built
		// the player; a thread without a looper falls back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
		    mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
		    mEventHandler = new EventHandler(this, looper);
		} else {
		    mEventHandler = null;
		}

		// Bound to the same looper as the event handler.
		mHandler = new Handler(looper);
		mContext = context;
		// The ffmpeg library loaded in initialize(), as a full path for the NEON build.
		mLibPath = context.getApplicationInfo().nativeLibraryDir + "/libffmpeg.so";

		mVideoWindowImpl = videoWindowImpl;

		// Used only by the latency checker.
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Loads the native libraries, each dependency ahead of the libraries that use it. The order
     * matters because on older Android versions a library whose dependencies are not yet loaded
     * can fail to link. The player library is loaded last, and only then can native_init and
     * native_setup be called, since native methods resolve only after their library is loaded.
     */
    @Override
    protected void initialize() {
        System.loadLibrary("sonic");
        System.loadLibrary("c++_shared");
        System.loadLibrary("json");
        System.loadLibrary("sqlite3");
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("curl");
        System.loadLibrary("StorageMgr");
        System.loadLibrary("UniversalCharDetector");

       // The CPU name is lowercased before the comparison, so "X86_64" and "x86_64" both select
       // the split FFmpeg libraries; any other name, including "x86", loads the single ffmpeg
       // library.
       if(CpuInfo.getInstance().getCpuName().toLowerCase().compareTo("x86_64") == 0) {
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
        System.loadLibrary("avfilter");
            System.loadLibrary("avformat");
            System.loadLibrary("swresample");
            System.loadLibrary("swscale");
        } else {
            System.loadLibrary("ffmpeg");
        }

        System.loadLibrary("xml2");
        System.loadLibrary("dash");

        String libName = "BratetixMedia_Player";
        // Picks the build for the running API level: 17 or lower gets "_17", 18 and 19 get their
        // own builds, and every level from 20 up gets "_21". API 20, for example, loads
        // libBratetixMedia_Player_21.so.
        if(Build.VERSION.SDK_INT <= 17) {
            libName = libName + "_17";
        } else if(Build.VERSION.SDK_INT == 18) {
            libName = libName + "_18";
        } else if(Build.VERSION.SDK_INT == 19) {
            libName = libName + "_19";
        } else {
            libName = libName + "_21";
        }
		Log.d(TAG, "lib" + libName + ".so load");
        // System.loadLibrary adds the "lib" prefix and the ".so" suffix itself, matching the name
        // logged above.
        System.loadLibrary(libName);

        // The window is handed to native both directly and wrapped in a WeakReference, before
        // native_setup receives this player object.
        native_init(mVideoWindowImpl, new WeakReference<VideoWindowImpl>(mVideoWindowImpl));
        native_setup(this);
    }

    /**
     * Sends five settings in a fixed sequence, reusing one request and one reply parcel and
     * rewinding the request to 0 before each. A RuntimeException from any invoke skips the
     * settings after it and is only printed, so the data source call still goes on. Both parcels
     * are recycled in every case.
     */
    private void setStoragePath() {
		final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
	    	// FFMPEG LibPath
		    request.setDataPosition(0);
	        // A preference request carries a key after the id, here the library path key followed
	        // by its string value.
	        request.writeInt(INVOKE_ID_SET_PREPERENCE);
	        request.writeInt(PREFERENCE_FFMPEG_LIBRARY_PATH);
			if (CpuInfo.getInstance().hasFeature("neon")) {
			    request.writeString(mLibPath);
			} else {
			    request.writeString("libffmpeg.so");
			}
	        invoke(request, reply);

	        // DeviceId
	        request.setDataPosition(0);
	        request.writeInt(INVOKE_ID_SET_DEVICE_GUID);
	        // Three forms of the player ID are sent together, in the order the native side reads
	        // them: plain, MD5 and SHA-1, as computed by Utils.
	        request.writeString(Utils.getPlayerId(mContext));
	        request.writeString(Utils.getPlayerIdMd5(mContext));
	        request.writeString(Utils.getPlayerIdSha1(mContext));
	        invoke(request, reply);

	        // Devicepath
	        String storageLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();
	        request.setDataPosition(0);
	        request.writeInt(INVOKE_ID_SET_STORAGE_PATH);
	        request.writeString(storageLocation);
	        invoke(request, reply);

	        // User agent
	        request.setDataPosition(0);
	        request.writeInt(INVOKE_ID_SET_USER_AGENT);
	        // mUserAgent is not declared in this class and comes from the base class; the tablet
	        // check follows it as 1 or 0.
	        request.writeString(mUserAgent);
	        request.writeInt(Utils.isTablet(mContext) ? 1 : 0);
	        invoke(request, reply);
	        
	        // Render Type
	        request.setDataPosition(0);
	        request.writeInt(INVOKE_ID_SET_RENDER_MODE);
	        request.writeInt(Utils.getRenderType(mContext));
	        invoke(request, reply);
        } catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
		    request.recycle();
		    reply.recycle();
		}    	
    }
	
    /**
     * Hands out a fresh pooled parcel that nothing here tracks, so the caller must recycle it.
     */
    public Parcel newRequest() {
        Parcel parcel = Parcel.obtain();
        return parcel;
    }
    
    /**
     * Common path for every parcel-based command. The request is rewound so native reads from the
     * first value no matter how many were written. The reply is rewound so the caller's first read
     * returns the first value native wrote. A nonzero status becomes a RuntimeException carrying
     * the code; a status of -5, for example, gives "failure code: -5". Callers differ on whether
     * they catch it.
     */
    private void invoke(Parcel request, Parcel reply) {
        int retcode;
        request.setDataPosition(0);
        retcode = native_invoke(mNativeContext, request, reply);
        reply.setDataPosition(0);
        if (retcode != 0)
        	throw new RuntimeException("failure code: " + retcode);
    }

    /**
     * Created in the constructor on the same looper as mEventHandler; used only to post and cancel
     * the latency checker.
     */
    private Handler mHandler;

    /*
     * Update the Surface on the MediaPlayer.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Stores the holder so later screen-on updates can reach it. It then hands the holder's
        // Surface, or null for a null holder, to native, turns video rendering on and reapplies
        // the keep-screen-on state.
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        _setVideoSurface(mNativeContext, surface);
        setVideoRending(true);    	
        updateSurfaceScreenOn();
    }

    @Override
    public void setSurface(Surface surface) {
        // Unlike setDisplay, the holder field is left as it was, so keep-screen-on updates keep
        // going to any holder set earlier.
        _setVideoSurface(mNativeContext, surface);
        setVideoRending(true);
    }    

    @Override
    public void destroyDisplay() {
        // Rendering is turned off before the native surface is destroyed, the reverse of the order
        // used when a surface is attached.
        setVideoRending(false);
        _destroyVideoSurface(mNativeContext);
    }

    @Override
    public String getVersion() {
        // Returns null instead of throwing when the native call fails.
        try {
            return _getVersion(mNativeContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
	
    @Override
    protected void setBratetixStorage(BratetixStorage storage) {
    	mStorage = storage;
    }

    /**
     * Set on MEDIA_PREPARED from the native codec query when the stream has video, and set to an
     * empty string by an error whose arg2 is -1103.
     */
    private String mVideoCodecName;
    /**
     * Content description parsed on MEDIA_PREPARED by getBratetixContent_l and copied out by
     * getBratetixContent; release() passes it to storage.
     */
    private BratetixContent mBratetixContent;
    
    /**
     * Stores which decoder kind actually ran, for the next setPreference. A codec name beginning
     * "OMX." counts as hardware: "OMX.example.decoder" gives HW_CODEC, while "h264" or the empty
     * string gives SW_CODEC. With no name at all, the type read by the last setPreference is
     * written back. It runs only from the rendering-start info event while an info listener is
     * registered.
     */
    private void savePreferenceVideoCodec() {
		if (mVideoCodecName != null) {
			final boolean isHwCodec = mVideoCodecName.startsWith("OMX.");
		    Utils.setDecoderType(mContext, isHwCodec ? Utils.DecoderType.HW_CODEC : Utils.DecoderType.SW_CODEC);
		} else {
		    Utils.setDecoderType(mContext, mHWCodec ? Utils.DecoderType.HW_CODEC : Utils.DecoderType.SW_CODEC);
		}
    }
 
    /**
     * Snapshot of whether the stored decoder type was hardware when setPreference last ran;
     * savePreferenceVideoCodec falls back to it.
     */
    private boolean mHWCodec;    
    
    /**
     * Sends codec, play rate and network timeout preferences to native, then stores SW_CODEC as
     * the decoder type. That stored value stays until savePreferenceVideoCodec writes the actual
     * type on rendering start, so a session that never gets that far leaves software stored for
     * the next call. Any exception is printed and the rest of the method is skipped.
     */
    private void setPreference() {
        try {
            Utils.DecoderType type = Utils.getDecoderType(mContext);

            mHWCodec = (type == Utils.DecoderType.HW_CODEC);
            // A stored SW_CODEC becomes kPreferSoftwareCodecs (1); HW_CODEC or any other value
            // sends 0.
            final int codecType = (type == Utils.DecoderType.SW_CODEC) ? kPreferSoftwareCodecs : 0;
        	final int playrate = 10;
    		final Parcel request = Parcel.obtain();
    		final Parcel reply = Parcel.obtain();
    		try {
    	        // One request carries two key/value pairs after the id: the codec flags and a
    	        // maximum play rate of 10.
    	        request.writeInt(INVOKE_ID_SET_PREPERENCE);
    	        request.writeInt(PREFERENCE_CODEC_FLAGS);
    	        request.writeInt(codecType);
    	        request.writeInt(PREFERENCE_MAX_PLAY_RATE);
    	        request.writeInt(playrate);
    	        invoke(request, reply);            

	            // Rewound so the timeout request overwrites the previous one from the start.
	            request.setDataPosition(0);
	            request.writeInt(INVOKE_ID_SET_PREPERENCE);
	            request.writeInt(PREFERENCE_NETWORK_TIMEOUT);
	            request.writeInt(mNetworkTimeout);
	            invoke(request, reply);
    		} finally {
	            request.recycle();
	            reply.recycle();
    		}
            
            // Reached only when both invokes succeed, since an invoke failure jumps to the catch
            // below.
            Utils.setDecoderType(mContext, Utils.DecoderType.SW_CODEC);            
        } catch (Exception e) {
        	e.printStackTrace();
        }    	
    }
    
    /**
     * Sets the data source first, then the device and storage settings, then the preferences, and
     * last the storage manager. A failure in the storage manager step, including a null mStorage,
     * is printed rather than thrown, while a failure in _setDataSource propagates to the caller.
     */
    @Override
    public void setDataSourceByUrl(String path, String extraDrmParam)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        _setDataSource(mNativeContext, path, extraDrmParam);
        setStoragePath();        
        
        setPreference();
        
        try {
            _setStorageManager(mNativeContext, mContext, mStorage.getNativeInstance());        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Looks up the URI index of a downloaded item by its media content key, then follows the same
     * setup sequence as setDataSourceByUrl with the index in place of a path.
     */
    @Override
    public void setDataSourceByKey(String mediaContentKey, String extraDrmParam)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

        // Stays -1 when no downloaded item has the key, and -1 is then passed to native unchanged.
        int uriIndex = -1;
        
        ArrayList<BratetixContent> contentList = mStorage.getDownloadContentList();
        for (BratetixContent content : contentList) {
        	Log.d(TAG, String.format("setDataSourceByKey in mck '%s' list mck '%s' index %d", mediaContentKey,
        			content.getMediaContentKey(), content.getUriIndex()));
        	
            // The first match wins; a later item with the same key is not looked at.
            if (content.getMediaContentKey().equals(mediaContentKey)) {
            	uriIndex = content.getUriIndex();
                break;
            }        	
        }
        // Empties the list returned by storage once the scan is done.
        contentList.clear();

        _setDataSource(mNativeContext, uriIndex, extraDrmParam);
        setStoragePath();
        
        setPreference();
        
        try {
            _setStorageManager(mNativeContext, mContext, mStorage.getNativeInstance());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Returns at once; the outcome is reported through a MEDIA_PREPARED event.
        _prepareAsync(mNativeContext);
    }

    @Override
    public void start() throws IllegalStateException {
        // The wake flag is set before the native start. The checker is removed and then posted, so
        // a single copy is queued, and it first runs on the looper's next turn.
        stayAwake(true);
        _start(mNativeContext);
        mHandler.removeCallbacks(mAudioOutLatencyChecker);
        mHandler.post(mAudioOutLatencyChecker);
    }

    @Override
    public void stop() throws IllegalStateException {
        stayAwake(false);
        // The checker is cancelled before the native stop call, as pause() does before its own
        // native call.
        mHandler.removeCallbacks(mAudioOutLatencyChecker);
        _stop(mNativeContext);
    }

    @Override
    public void pause() throws IllegalStateException {
        stayAwake(false);
        mHandler.removeCallbacks(mAudioOutLatencyChecker);
        _pause(mNativeContext);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Does nothing when the value is unchanged. A true value with no holder only logs a
        // warning; it is still recorded, so a later setDisplay applies it.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Called with true by start(), and with false by pause, stop, completion, error and the
     * release paths.
     */
    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * Keep-screen-on needs both the request and active playback: screen-on requested while paused
     * clears the flag on the holder. Without a holder nothing happens.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * Runs on the looper chosen in the constructor and turns native event codes into listener
     * calls. As an inner class it reads the player's listener fields at dispatch time, so a
     * listener cleared by release() receives no events that are still queued.
     */
    private class EventHandler extends Handler {
        private BratetixMediaPlayer mMediaPlayer;

        public EventHandler(BratetixMediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MEDIA_NOP:
                    return;

                case MEDIA_PREPARED:
                	// The codec query and getBratetixContent_l() only run when a prepared listener
                	// is registered. Without one, mVideoCodecName stays unset and
                	// getBratetixContent() keeps returning false.
                	if (mOnPreparedListener != null) {
						// Asks native for the video codec name. The reply starts with 1 when there
						// is video, followed by the name as a byte array; any other first value
						// leaves the previous name in place.
						final Parcel request = Parcel.obtain();
						final Parcel reply = Parcel.obtain();
						try {
		                    request.writeInt(INVOKE_ID_GET_VIDEO_CODEC_NAME);
	
		                    invoke(request, reply);
		                	final int hasVideo = reply.readInt();
							if (hasVideo == 1)
								mVideoCodecName = new String(reply.createByteArray());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
		                    request.recycle();
		                    reply.recycle();
						}           	
	
	                	// Content is parsed before onPrepared, so the listener can already read it
	                	// through getBratetixContent.
	                	getBratetixContent_l();
	                    mOnPreparedListener.onPrepared(mMediaPlayer);
                	}
                    return;

                // The completion listener runs before the wake flag is cleared.
                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null)
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    stayAwake(false);
                    return;

                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null)
                        mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
                    return;

                case MEDIA_SET_VIDEO_SIZE:
                    if (mOnVideoSizeChangedListener != null)
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
                    return;

                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null)
                        mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
                    return;

                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener == null)
                        return;

                    // A null object sends null text to the listener. A Parcel is decoded and
                    // recycled before the callback. Any other object type produces no callback.
                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mMediaPlayer, null);
                    } else if (msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;
                        String text = getTextInParcel(parcel);
                        parcel.recycle();
                        mOnTimedTextListener.onTimedText(mMediaPlayer, text);
                    }
                    return;
                    
                case MEDIA_INFO_TIMED_TEXT_DETECTED:
                    if (mOnTimedTextDetectListener != null)
                        mOnTimedTextDetectListener.onTimedTextDetect(mMediaPlayer, msg.arg1);
                    return;
                    
                // State notifications that need no action here.
                case MEDIA_STARTED:
                case MEDIA_PAUSED:
                case MEDIA_STOPPED:
                case MEDIA_SKIPPED:
                	return;

                // Error events log both codes. When the error is not reported as handled,
                // including when no error listener is set, the completion listener is called as
                // well; the wake flag is cleared either way.
                case MEDIA_ERROR:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // The empty name makes savePreferenceVideoCodec store SW_CODEC, since it does
                    // not start with "OMX.".
                    if (msg.arg2 == -1103) {
                    	mVideoCodecName = "";
                    }                    
                    boolean error_was_handled = false;
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                    }

                    if (mOnCompletionListener != null && ! error_was_handled) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    
                    stayAwake(false);
                    return;

                case MEDIA_INFO:
                	// Every info code except video-track lagging is logged.
                	if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING)
	                    Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");

					switch (msg.arg1) {
                    case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                    case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                    case MEDIA_INFO_BOOKMARK_INFO_DELETED:
						// This break leaves only the inner switch and reaches the return that ends
						// the info case.
						if (mBratetixPlayerBookmarkListener == null) {
							break;
						}

						switch (msg.arg1) {
							// bookmark updated
							case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
								// arg2 packs two values: the mask 0x7ffffff keeps the low 27 bits
								// as the position, and the bit 0x8000000 is the boolean. For
								// example, arg2 = 0x8000064 gives position 100 and true, and arg2
								// = 100 gives 100 and false; higher bits are dropped.
								mBratetixPlayerBookmarkListener.onBookmarkUpdated((msg.arg2 & 0x7ffffff),
									(((msg.arg2 & 0x8000000) == 0x8000000) ? true : false));
								break;
							// bookmark deleted
							case MEDIA_INFO_BOOKMARK_INFO_DELETED:
								mBratetixPlayerBookmarkListener.onBookmarkDeleted((msg.arg2 & 0x7ffffff),
									(((msg.arg2 & 0x8000000) == 0x8000000) ? true : false));
								break;
							// bookmark list
							case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
								// A negative arg2 is an error code passed to onGetBookmarkError.
								// Otherwise the list is fetched, and arg2 == 1 marks it editable.
								// Since && binds tighter than ||, the callback fires when the list
								// is editable or has entries, so arg2 = 0 with an empty list sends
								// nothing.
								if (msg.arg2 >= 0) {
									List<BratetixBookmark> bookmarkList = getBratetixBookmark();
									final boolean editable = (msg.arg2 == 1);
									if (editable || bookmarkList != null && !bookmarkList.isEmpty()) mBratetixPlayerBookmarkListener.onBookmark(bookmarkList, editable);
								} else {
									mBratetixPlayerBookmarkListener.onGetBookmarkError(msg.arg2);
								}
								break;
						}
                		break;
                       	// The buffering and frame-drop events are logged only when a listener is
                       	// present to receive them.
                       	case MEDIA_INFO_BUFFERING_START:
                       		if (mOnInfoListener != null) {
                    			Log.w(TAG, "mediaplayer buffering start");
                       			mOnInfoListener.onBufferingStart(mMediaPlayer);
                       		}
                       		break;
                       	case MEDIA_INFO_BUFFERING_END:
                       		if (mOnInfoListener != null) {
                    			Log.w(TAG, "mediaplayer buffering end");
                       			mOnInfoListener.onBufferingEnd(mMediaPlayer);
                       		}
                       		break;                       		
                       	case MEDIA_INFO_FRAME_DROP:
                       		if (mOnInfoListener != null) {
                    			Log.w(TAG, "mediaplayer frame drop");
                       			mOnInfoListener.onFrameDrop(mMediaPlayer);
                       		}
                       		break;
                           // obj is cast to Parcel and rewound to its first value; it holds an int
                           // followed by a byte-array message.
                           case MEDIA_INFO_DRM_PROXY_ERROR: {
							   if(mOnCencDrmListener != null) {
								   Parcel parcel = (Parcel) msg.obj;
								   parcel.setDataPosition(0);

								   mOnCencDrmListener.onProxyError(parcel.readInt(), new String(parcel.createByteArray()));
							   }
						   }
						   break;
						// Info code -1102 carries a byte-array message in its parcel, passed as
						// text to onCodecInitFail.
						case -1102: {
							if (mOnInfoListener != null) {
								Parcel parcel = (Parcel) msg.obj;
								parcel.setDataPosition(0);

								mOnInfoListener.onCodecInitFail(new String(parcel.createByteArray()));
							}
						}
						break;
						case MEDIA_INFO_CHANGED_BAND_WIDTH:
                    	if (mOnInfoListener != null) {
							Parcel parcel = (Parcel) msg.obj;
							parcel.setDataPosition(0);

							// mBandwidthItem is only set here, and only while an info listener is
							// registered. getBandwidth() answers 0 before the first such event.
							mBandwidthItem = new BandwidthItem(parcel.readInt(), new String(parcel.createByteArray()));
                    		mOnInfoListener.onChangedBandwidth(mMediaPlayer, mBandwidthItem);
                    	}
                    	break;
                    // The parcel holds a count followed by that many pairs of int and byte array,
                    // added to the list in order. A count of 2 reads two pairs; a count of 0 or
                    // less gives an empty list.
                    case MEDIA_INFO_DETECT_BAND_WIDTH:
                    	if (mOnInfoListener != null) {
                    		final List<BandwidthItem> bandwidthList = new LinkedList<BandwidthItem>();

							Parcel parcel = (Parcel) msg.obj;
							parcel.setDataPosition(0);

                    		final int count = parcel.readInt();
                    		for (int i = 0; i < count; ++i)
                    			bandwidthList.add(new BandwidthItem(parcel.readInt(), new String(parcel.createByteArray())));

                    		mOnInfoListener.onDetectBandwidthList(mMediaPlayer, bandwidthList);
                    	}
                    	break;
                    // The rate comes from arg2 and is cached only while the listener exists;
                    // getDownloadRate returns this cached value.
                    case MEDIA_INFO_DOWNLOAD_RATE:
                    	if (mOnInfoListener != null) {
                    	    mDownloadRate = msg.arg2;
                    		mOnInfoListener.onDownloadRate(mMediaPlayer, msg.arg2);
                    	}
                    	break;
					// This event is consumed here to save the decoder type and is not forwarded to
					// the info listener.
					case MEDIA_INFO_VIDEO_RENDERING_START:
						if (mOnInfoListener != null) {
							savePreferenceVideoCodec();
						}
						break;

					// Any other info code goes to onInfo with both arguments unchanged.
					default:
                   		if (mOnInfoListener != null) {
                    		mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                    	}
					}
					return;
            // Any other message type is only logged.
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Decodes one timed-text parcel; an empty parcel or an unknown first key gives null. After a
     * local-setting key the parcel must continue with the start-time key, its value, the
     * struct-text key, a charset name and the text bytes, and any mismatch gives null. A
     * global-setting key also gives null, without logging. Empty text or an unsupported charset
     * gives null as well.
     */
    private String getTextInParcel(final Parcel textParcel) {
        String text = null;

        textParcel.setDataPosition(0);
        if (textParcel.dataAvail() == 0)
            return null;

        final int key = textParcel.readInt();
        if (key == KEY_LOCAL_SETTING) {
            if (textParcel.readInt() != KEY_START_TIME)
                return null;

            // The start-time value is read only to move past it.
            textParcel.readInt();
            if (textParcel.readInt() != KEY_STRUCT_TEXT)
                return null;

			final byte[] charset = textParcel.createByteArray();
			final byte[] entire_text = textParcel.createByteArray();
			if (entire_text != null && entire_text.length != 0) {
				try {
					// The charset name arrives as bytes and is turned into a String with the
					// platform default charset before it selects the decoder for the text.
					text = new String(entire_text, new String(charset));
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

    /**
     * Entry point for native events, running on whichever thread the native side calls from. The
     * first argument is cast back to the player. A started-as-next info event calls start() right
     * here, on that thread, before the event is queued. Every event, including that one, is then
     * posted to the event looper.
     */
    private static void postEventFromNative(Object mediaplayer_ref,
            int what, int arg1, int arg2, Object obj) {
        BratetixMediaPlayer mp = (BratetixMediaPlayer) mediaplayer_ref;
        if (mp == null) {
            Log.e(TAG, "MediaPlayer is null");
            return;
        }
        
        Log.d(TAG, String.format("postEventFromNative what %d arg1 %d arg2 %d", what, arg1, arg2));
        if(what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
        	mp.start();
        }
        if (mp.mEventHandler != null) {
            // The message carries the code and both arguments unchanged, plus obj, which for
            // several info codes is a Parcel read by the handler.
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        } else {
            Log.w(TAG, "EventHandler is null");
        }
    }

    @Override
	protected void setOnPreparedListener(final OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	protected void setOnCompletionListener(final OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	protected void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	protected void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	protected void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

    @Override
	protected void setOnTimedTextDetectListener(final OnTimedTextDetectListener listener) {
		mOnTimedTextDetectListener = listener;
	}

    @Override
	protected void setOnTimedTextListener(final OnTimedTextListener listener) {
		mOnTimedTextListener = listener;
	}

	@Override
	public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener) {
		mBratetixPlayerBookmarkListener = listener;
	}
	
    /**
     * Register a callback to be invoked when an error has happened.
     * @param listener the callback that will be run
     */
    @Override
	protected void setOnErrorListener(final OnErrorListener listener) {
		mOnErrorListener = listener;
	}

    /**
     * Register a callback to be invoked when an info/warning is available.
     * @param listener the callback that will be run
     */
    @Override
    protected void setOnInfoListener(final OnInfoListener listener) {
		mOnInfoListener = listener;
	}

    @Override
	protected void setOnCencDrmListener(final OnCencDrmListener listener) {
		mOnCencDrmListener = listener;
	}
	
	@Override
	public String getPlayerName() {
		return "BratetixMediaPlayer";
	}
	
	@Override
	public int getPlayerType() {
		return 2;
	}

	@Override
	public boolean supportPlaybackrateControl() {
		// Answers true for every content. Per-content limits are exposed through
		// getBratetixContent as the disable-play-rate flag and the maximum playback rate.
		return true;
	}

    /**
     * Queries native for the content description and parses a reply with a fixed layout. After a
     * leading flag of 1, strings arrive as byte arrays decoded with the platform default charset,
     * and integer flags become true only when equal to 1. Reads must follow the native write order
     * exactly, since a change in one place shifts every field after it. A subtitle count with its
     * triples and an optional chat block end the reply.
     */
    private void getBratetixContent_l() {
        final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_GET_CONTENT_INFO);

            invoke(request, reply);

            // A flag other than 1 leaves mBratetixContent as it was, and nothing else is read.
            final boolean result = (reply.readInt() == 1);
            if (result) {
                mBratetixContent = new BratetixContent();
                
                String company;
                String course;
                String subcourse;
                String teacher;
                String thumbnailpath;
                String screenshotpath;
                String md5;
                String key;
                String uploadFileKey;
                String synopsis;
                int nPlaytime;
                int nDuration;
                int nDownloadPercent;
                int nVmCheck;
                String mediaUrl;
                int nPlaySectionStart;
                int nPlaySectionEnd;
                int nDisablePlayRate;
                String captionStyle;
                int nForceNScreen;
                int nMaxPlaybackRate;
                
                int nBlockEmulator;
                int nMute;
                int nDisableTvOut;
                int nAudioFile;
                int nIntro;
                int nSeekable;
                int nSkipSec;
                int nLive;
				int nVr;
                String watermark;
                String forensicWm;
                int nThumbnailEnable;
                int nThumbnailThread;
                String videoWmCode;
                int videoWmAlpha;
                int videoWmFontSize;
                int videoWmFontColor;
                int videoWmShowTime;
                int videoWmHideTime;
                int videoWmSpace;
                int videoWmRandom;
                String skin;
                int nSeekableEnd;

	            // Values are read in reply order, not declaration order: nSeekableEnd is declared
	            // last but read right after nDisablePlayRate.
	            company = new String(reply.createByteArray());
	            course = new String(reply.createByteArray());
	            subcourse = new String(reply.createByteArray());
	            teacher = new String(reply.createByteArray());
	            thumbnailpath = new String(reply.createByteArray());
	            screenshotpath = new String(reply.createByteArray());
	            md5 = new String(reply.createByteArray());
	            key = new String(reply.createByteArray());
	            uploadFileKey = new String(reply.createByteArray());
	            synopsis = new String(reply.createByteArray());
	            nPlaytime = reply.readInt();
	            nDuration = reply.readInt();
	            nDownloadPercent = reply.readInt();
	            nVmCheck = reply.readInt();
	            mediaUrl = new String(reply.createByteArray());
	            nPlaySectionStart = reply.readInt();
	            nPlaySectionEnd = reply.readInt();
	            nDisablePlayRate = reply.readInt();
	            nSeekableEnd = reply.readInt();
	            captionStyle = new String(reply.createByteArray());
	            nForceNScreen = reply.readInt();
	            nMaxPlaybackRate = reply.readInt();
	            
	            nBlockEmulator = reply.readInt();
	            nMute = reply.readInt();
	            nDisableTvOut = reply.readInt();
	            nAudioFile = reply.readInt();
	            nIntro = reply.readInt();
	            nSeekable = reply.readInt();
	            nSkipSec = reply.readInt();
	            nLive = reply.readInt();
				nVr = reply.readInt();
	            watermark = new String(reply.createByteArray());
	            forensicWm = new String(reply.createByteArray());
	            nThumbnailEnable = reply.readInt();
	            nThumbnailThread = reply.readInt();
	            videoWmCode = new String(reply.createByteArray());
	            videoWmAlpha = reply.readInt();
	            videoWmFontSize = reply.readInt();
	            videoWmFontColor = reply.readInt();
	            videoWmShowTime = reply.readInt();
	            videoWmHideTime = reply.readInt();
	            videoWmSpace = reply.readInt();
	            videoWmRandom = reply.readInt();
	            skin = new String(reply.createByteArray());
	            
	            mBratetixContent.setCompany(company);
                mBratetixContent.setCourse(course);
                mBratetixContent.setSubCourse(subcourse);
                mBratetixContent.setTeacher(teacher);
                mBratetixContent.setScreenShotPath(screenshotpath);
                mBratetixContent.setThumbnailPath(thumbnailpath);
                mBratetixContent.setMediaContentKey(key);
                mBratetixContent.setMediaContentKeyMD5(md5);
                mBratetixContent.setUploadFileKey(uploadFileKey);
                mBratetixContent.setSynopsis(synopsis);
                mBratetixContent.setPlaytime(nPlaytime);
                mBratetixContent.setDuration(nDuration);
                mBratetixContent.setDownloadPercent(nDownloadPercent);
                mBratetixContent.setVmCheck(nVmCheck == 1);
                mBratetixContent.setMediaUrl(mediaUrl);
                mBratetixContent.setPlaySectionStart(nPlaySectionStart);
                mBratetixContent.setPlaySectionEnd(nPlaySectionEnd);
                mBratetixContent.setDisablePlayRate(nDisablePlayRate == 1);
                mBratetixContent.setSeekableEnd(nSeekableEnd);
                mBratetixContent.setCaptionStyle(captionStyle);
                mBratetixContent.setForceNScreen(nForceNScreen == 1);
                mBratetixContent.setMaxPlaybackRate(nMaxPlaybackRate);

                mBratetixContent.setBlockEmulator(nBlockEmulator == 1);
                mBratetixContent.setMute(nMute == 1);
                mBratetixContent.setDisableTvOut(nDisableTvOut == 1);
                mBratetixContent.setAudioFile(nAudioFile == 1);
                mBratetixContent.setIntro(nIntro == 1);
                mBratetixContent.setSeekable(nSeekable == 1);
                mBratetixContent.setSkipSec(nSkipSec);
                mBratetixContent.setLive(nLive == 1);
				mBratetixContent.setVr(nVr == 1);
                mBratetixContent.setAudioWaterMark(watermark);
                mBratetixContent.setForensicWaterMark(forensicWm);
                mBratetixContent.setThumbnailEnable(nThumbnailEnable == 1);
                mBratetixContent.setThumbnailThread(nThumbnailThread == 1);
                mBratetixContent.setVideoWaterMarkCode(videoWmCode);
                mBratetixContent.setVideoWaterMarkAlpha(videoWmAlpha);
                mBratetixContent.setVideoWaterMarkFontSize(videoWmFontSize);
                mBratetixContent.setVideoWaterMarkFontColor(videoWmFontColor);
                mBratetixContent.setVideoWaterMarkShowTime(videoWmShowTime);
                mBratetixContent.setVideoWaterMarkHideTime(videoWmHideTime);
                mBratetixContent.setVideoWaterMarkSpace(videoWmSpace);
                mBratetixContent.setVideoWaterMarkRandom(videoWmRandom == 1);
                mBratetixContent.setSkinString(skin);

	            // subtitle
		        int count = reply.readInt();
	            // The subtitle section is a count followed by that many name, URL and
	            // language-code triples; a count of 2, for example, reads six byte arrays.
	            for (int i = 0; i < count; ++i) {
	                String name = new String(reply.createByteArray());
	                String url = new String(reply.createByteArray());
	                String languageCode = new String(reply.createByteArray());
                    mBratetixContent.addSubtitleInfo(name, url, languageCode);
	            }

                // chatting
                count = reply.readInt();
                // Only a count of exactly 1 is followed by chat fields; 0 or any other value reads
                // nothing more.
                final boolean is_chat = (count == 1);
                if (is_chat) {
                    String kind = new String(reply.createByteArray());
                    String position = new String(reply.createByteArray());
                    int nVisible = reply.readInt();
                    int nAdmin = reply.readInt();
                    int nAnonymous = reply.readInt();
                    int nDisableDefaultProfilePhoto = reply.readInt();
                    String roomId = new String(reply.createByteArray());
                    String chatServer = new String(reply.createByteArray());
                    String helloMessage = new String(reply.createByteArray());
                    String userName = new String(reply.createByteArray());
                    String userId = new String(reply.createByteArray());
                    String photoUrl = new String(reply.createByteArray());
                    String mainUrl = new String(reply.createByteArray());

                    // The chat info object comes from the content itself and is filled field by
                    // field before being set back on it.
                    final BratetixContent.ChattingInfo chatinfo = mBratetixContent.makeChattingInfo();
                    chatinfo.kind =  kind;
                    chatinfo.position = position;
                    chatinfo.isVisible = (nVisible == 1);
                    chatinfo.isAdmin = (nAdmin == 1);
                    chatinfo.isAnonymous = (nAnonymous == 1);
                    chatinfo.bDisableDefaultProfilePhoto = (nDisableDefaultProfilePhoto == 1);
                    chatinfo.roomId = roomId;
                    chatinfo.chatServer = chatServer;
                    chatinfo.helloMessage = helloMessage;
                    chatinfo.userName = userName;
                    chatinfo.userId = userId;
                    chatinfo.photoUrl = photoUrl;
                    chatinfo.mainUrl = mainUrl;

                    mBratetixContent.setChattingInfo(chatinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a short or malformed reply, leaves mBratetixContent null, so
            // getBratetixContent() then returns false. If the reply flag is not 1, the previous
            // mBratetixContent is kept unchanged.
            mBratetixContent = null;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

	/**
	 * Copies the cached description into the caller's object field by field and returns true. When
	 * nothing is cached it returns false and leaves the object untouched.
	 */
	@Override
	public boolean getBratetixContent(BratetixContent content) {
        if (mBratetixContent == null) {
            return false;
        }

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
        content.setDisableTvOut(mBratetixContent.getDisableTvOut());
        content.setAudioFile(mBratetixContent.isAudioFile());
        content.setIntro(mBratetixContent.isIntro());
        content.setSeekable(mBratetixContent.getSeekable());
        content.setSkipSec(mBratetixContent.getSkipSec());
        content.setLive(mBratetixContent.isLive());
		content.setVr(mBratetixContent.isVr());
        content.setAudioWaterMark(mBratetixContent.getAudioWaterMark());
        content.setForensicWaterMark(mBratetixContent.getForensicWaterMark());
        content.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
        // The thumbnail-thread flag is written as the inverse of isThumbnailDownloadSync().
        content.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
        content.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
        content.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
        content.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
        content.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
        content.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
        content.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
        content.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
        content.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());
        content.setSkinString(mBratetixContent.getSkinString());
        
        // The caller's subtitle list is cleared first, so calling this twice does not duplicate
        // entries.
        content.getSubtitleInfo().clear();
        final Vector<BratetixContent.SubtitleInfo> list = mBratetixContent.getSubtitleInfo();
        for (BratetixContent.SubtitleInfo iter : list) {
            content.addSubtitleInfo(iter.name, iter.url, iter.languageCode);
        }

        final BratetixContent.ChattingInfo chatinfo = mBratetixContent.getChattingInfo();
        content.setChattingInfo(chatinfo);

        content.setContentType(mBratetixContent.getContentType());
        content.setLicenseUrl(mBratetixContent.getLicenseUrl());
        content.setLicenseKey(mBratetixContent.getLicenseKey());
        content.setLicenseToken(mBratetixContent.getLicenseToken());

        return true;
    }
	
    /**
     * Registers an external timed-text source by path; an invoke failure propagates as a
     * RuntimeException.
     */
    @Override
	public void addTimedTextSource(String path)
            throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException {
		final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
		    request.writeInt(INVOKE_ID_ADD_EXTERNAL_SOURCE);
		    request.writeString(path);
		    invoke(request, reply);
		} finally {
	        request.recycle();
	        reply.recycle();
		}
	}

    @Override
	public void addTimedTextSource(Context context, Uri uri)    throws IOException, IllegalArgumentException, IllegalStateException {
		// The Uri's string form is sent as the path.
		addTimedTextSource(uri.toString());
	}

    @Override
	public void selectTrack(final int index) throws IllegalStateException {
		selectOrDeselectTrack(index, true);
	}

    @Override
	public void deselectTrack(final int index) throws IllegalStateException {
		selectOrDeselectTrack(index, false);
	}

    /**
     * Sends an offset value to native. A failure is ignored without logging, as in
     * setVideoRending, setBandwidth and skip.
     */
    @Override
    public void setLastOffsetTime(int offset) {
		final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
	        request.writeInt(INVOKE_ID_SET_LAST_OFFSET_TIME);
	        request.writeInt(offset);
	        invoke(request, reply);
		} catch (Exception e) {
		}
		finally {
		    request.recycle();
		    reply.recycle();
		}
    }

    @Override
    public void setVideoRending(boolean bRendering) {
		final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
	        request.writeInt(INVOKE_ID_SET_VIDEO_RENDER);
            request.writeInt(bRendering? 1: 0);
            invoke(request, reply);
		} catch (Exception e) {
		}
		finally {
		    request.recycle();
		    reply.recycle();
		}
    }
    
    @Override
    public void setBandwidth(String bandwidth) {
        final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		try {
		    request.writeInt(INVOKE_ID_SET_BAND_WIDTH);
		    request.writeString(bandwidth);
		    invoke(request, reply);
		} catch (Exception e) {
		}
		finally {
		    request.recycle();
		    reply.recycle();
		}
    }    

	/**
	 * Both operations share one request layout, the id chosen by select followed by the track
	 * index; failures propagate to the caller.
	 */
	private void selectOrDeselectTrack(final int index, final boolean select) throws IllegalStateException {
		final Parcel request = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		final int methodId = select ? INVOKE_ID_SELECT_TRACK : INVOKE_ID_DESELECT_TRACK;
		try {
		    request.writeInt(methodId);
		    request.writeInt(index);
		    invoke(request, reply);
		} finally {
		    request.recycle();
		    reply.recycle();
		}
	}

    @Override
	public TrackInfo[] getTrackInfo() throws IllegalStateException {
        final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_GET_TRACK_INFO);
            invoke(request, reply);
            // The array is created from the reply before the finally block recycles both parcels.
            final TrackInfo trackInfo[] = reply.createTypedArray(TrackInfo.CREATOR);
            return trackInfo;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

	/**
	 * Never returns null: a failed invoke, a flag other than 1 or a parse error all give an empty
	 * list. On success the reply's byte array is parsed as a string by
	 * BratetixBookmark.getBookmarkInfo.
	 */
	private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
		final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
	    List<BratetixBookmark> bookmarkList = null;
	    try {
		    request.writeInt(INVOKE_ID_GET_BOOKMARK_INFO);

		    invoke(request, reply);
			boolean result = (reply.readInt() == 1);
		    if (result) {
	    		bookmarkList = BratetixBookmark.getBookmarkInfo(new String(reply.createByteArray()));
		    }
	    } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }

	    if (bookmarkList == null)
	    	bookmarkList = new ArrayList<BratetixBookmark>();

	    return bookmarkList;
	}

    @Override
	public void updateBratetixBookmark(int position, String name) throws IllegalStateException {
	    Log.d(TAG, "updateBookmarkInfo");
	    final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
	    try {
			request.writeInt(INVOKE_ID_UPDATE_BOOKMARK_INFO);
		    // The position is sent in whole seconds by integer division, so 65,500 ms becomes 65.
		    request.writeInt(position/1000);
		    request.writeString(name);
		    invoke(request, reply);
	    } finally {
	        request.recycle();
	        reply.recycle();
	    }
	}

    @Override
	public void deleteBratetixBookmark(int position) throws IllegalStateException {
	    Log.d(TAG, "deleteBookmarkInfo");
	    final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
	    try {
		    request.writeInt(INVOKE_ID_DELETE_BOOKMARK_INFO);
		    // Same truncating division as in updateBratetixBookmark: 999 is sent as 0.
		    request.writeInt(position/1000);
		    invoke(request, reply);
	    } finally {
	        request.recycle();
	        reply.recycle();
	    }
	}

    /**
     * Returns false on any failure instead of throwing; the rate is sent as a float with no range
     * check here.
     */
    @Override
	public boolean setPlayingRate(float playing_rate) throws IllegalStateException {
        final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
        	request.writeInt(INVOKE_ID_SET_PLAYING_RATE);
            request.writeFloat(playing_rate);
            invoke(request, reply);
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        } finally {
            request.recycle();
            reply.recycle();
        }

        return true;
	}

    @Override
    public String getVideoCodecName() {
        // Null until a prepared event with a listener finds video; an empty string after an error
        // whose arg2 is -1103.
        return mVideoCodecName;
    }
	
    @Override
	public int getVideoWidth() {
        // This and the neighbouring getters ask native each time; nothing is cached on the Java
        // side.
        return _getVideoWidth(mNativeContext);
    }

    @Override
	public int getVideoHeight() {
        return _getVideoHeight(mNativeContext);
    }

    @Override
	public int getPlayAt() {
        return _getPlayAt(mNativeContext);
    }

    @Override
	public String getErrorString(int errorCode) {
        return _getErrorString(mNativeContext, errorCode);
    }
        
    @Override
	public boolean isPlaying() {
        return _isPlaying(mNativeContext);
    }

    @Override
	public void seekTo(int msec) throws IllegalStateException {
        _seekTo(mNativeContext, msec);
    }
    
    @Override
	public void seekToExact(int msec) throws IllegalStateException {
        _seekToExact(mNativeContext, msec);
    }
    
    @Override
	public int getCurrentPosition() {
        return _getCurrentPosition(mNativeContext);
    }

    @Override
	public int getDuration() {
        return _getDuration(mNativeContext);
    }

    @Override
	public int getDownloadRate() {
        // Returns the cached value from the last download-rate info event, not a live native
        // query.
        return mDownloadRate;
    }    

    @Override
	public int getBandwidth() {
        // 0 until the first bandwidth change event.
        return mBandwidthItem != null ? mBandwidthItem.getBandwidth() : 0;
    }    

    @Override
	public int getCachedDuration() {
        return _getCachedDuration(mNativeContext);
    }

    /**
     * Clears the wake flag and the checker, clears eight listener fields, and passes the cached
     * content and its key to storage. Only then does it release and finalize the native player.
     * The handle is zeroed afterwards, so a second call skips the native steps.
     */
    @Override
	public void release() {
        stayAwake(false);
        mHandler.removeCallbacks(mAudioOutLatencyChecker);
        updateSurfaceScreenOn();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;

        if (mStorage != null) {
            if (mBratetixContent != null) {
            	mStorage.getBratetixContent(mBratetixContent, mBratetixContent.getMediaContentKey());
            }
        }
        
        // The zero check keeps a repeated release from calling the native release a second time.
        if (mNativeContext != 0) {
            _release(mNativeContext);
            native_finalize(mNativeContext);
        }
        mNativeContext = 0;        
    }
    
    /**
     * Does the same wake, checker and listener cleanup as release(), but leaves storage and the
     * native player untouched, so calls on the native handle stay possible.
     */
    @Override
	public void releaseWhenFinishing() {
        stayAwake(false);
        mHandler.removeCallbacks(mAudioOutLatencyChecker);
        updateSurfaceScreenOn();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;
    }

    @Override
	public void setLooping(boolean loop) {
        _setLooping(mNativeContext, loop);
    }

    @Override
	public void setVolumeLevel(int level) {
        // Skips the native call when the level matches the last one recorded. The field is updated
        // before invoke, so if invoke throws, a retry with the same level is skipped as well.
        if (mSoftwareVolumeLevel != level) {
        	mSoftwareVolumeLevel = level;
            final Parcel request = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                request.writeInt(INVOKE_ID_SET_VOLUME);
                request.writeInt(level);
                invoke(request, reply);
            } finally {
                request.recycle();
                reply.recycle();
            }
        }
    }

    @Override
	public void setMute(boolean bMute) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SET_MUTE);
            request.writeInt(bMute ? 1 : 0);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
    
    /**
     * Bypasses invoke(), unlike the other commands: the request is rewound by hand, no reply
     * parcel is passed, and the raw native status is returned instead of being turned into an
     * exception.
     */
    public int saveSnapShot(String filename) {
		final Parcel request = Parcel.obtain();
		try {
	        request.writeInt(INVOKE_ID_SAVE_SNAPSHOT);
	        request.writeString(filename);
	        request.setDataPosition(0);
	        return native_invoke(mNativeContext, request, null);
		} finally {
	        request.recycle();
		}
    }

    @Override
	public boolean isLooping() {
        return _isLooping(mNativeContext);
    }

	@Override
	public void skip() {
		// Like setLastOffsetTime, a failed invoke is ignored.
		Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
        	request.writeInt(INVOKE_ID_SKIP);
            invoke(request, reply);
         } catch (Exception e) {
        } finally {
            request.recycle();
            reply.recycle();
        }
	}
    
    @Override
    public boolean setNetworkTimeout(int seconds) {
        // Only stores the value and reports success; it takes effect at the next setDataSource,
        // through setPreference.
        mNetworkTimeout = seconds;
        return true;
    }
    
    @Override
    public boolean setBufferingRatio(int ratio) {
        // Applied immediately as a preference; returns false when invoke fails.
        final Parcel request = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SET_PREPERENCE);
            request.writeInt(PREFERENCE_BUFFERING_RATIO);
            request.writeInt(ratio);
            invoke(request, reply);
        } catch (Exception e) {
        	return false;
        } finally {
            request.recycle();
            reply.recycle();
        }
        
        return true;
    }    
    
	@Override
	public void setLmsOffDownloadContent(boolean bOff)
	{
	    Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT);
            // The flag is sent as 1 or 0, the same encoding setNotifyLastReport uses.
            if (bOff)
            	request.writeInt(1);
            else
            	request.writeInt(0);
            
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
	}		
	
	@Override
	public void setNotifyLastReport(boolean bOn) {
	    Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SET_NOTIFY_LAST_REPORT);
            if (bOn)
            	request.writeInt(1);
            else
            	request.writeInt(0);
            
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
	    }
	}
	
	@Override
	public void setAudioDelay(int delay_ms) {
	    Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SET_AUDIO_DELAY);
            // The delay in milliseconds is sent unchanged.
            request.writeInt(delay_ms);
            
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
	}
	
	@Override
	protected void reportCaptureProcess(String process_name, String package_name) {
	    Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Reports a detected capture process and its package under a report subtype; failures
            // propagate to the caller.
            request.writeInt(INVOKE_ID_REPORT);
            request.writeInt(REPORT_CAPTURE_PROCESS_DETECT);
            request.writeString(process_name);
            request.writeString(package_name);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
	}

    /**
     * Each native accessor takes the player handle as its first argument.
     */
    private native int _getVideoWidth(long player);
    private native int _getVideoHeight(long player);
    private native int _getPlayAt(long player);
	private native String _getErrorString(long player, int error_code);

    private native boolean _isPlaying(long player);
	private native void _seekTo(long player, int msec) throws IllegalStateException;
	private native void _seekToExact(long player, int msec) throws IllegalStateException;
	private native int _getCurrentPosition(long player);
    private native int _getDuration(long player);
    private native int _getCachedDuration(long player);
	private native void _release(long player);
    private native void _setLooping(long player, boolean looping);
	private native boolean _isLooping(long player);

	/**
	 * Returns the native status code. invoke() turns a nonzero value into an exception, while
	 * saveSnapShot returns it as is.
	 */
	private native int native_invoke(long player, Parcel in, Parcel out);
	private native void native_init(Object videoWindow, Object videoWindowRef);
	private native void native_setup(Object mediaPlayer);
	private native void native_finalize(long player);

    private native void _destroyVideoSurface(long player);
	private native String _getVersion(long player)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    /**
     * Overloaded with the index variant below: setDataSourceByUrl calls this one and
     * setDataSourceByKey calls the other.
     */
    private native void _setDataSource(long player, String path, String drmParam)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    private native void _setDataSource(long player, int uriIndex, String drmParam)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    private native void _setStorageManager(long player, Object context, long storageManager)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
	private native void _setVideoSurface(long player, Surface surface);
	private native void _prepareAsync(long player) throws IllegalStateException;
	private native void _start(long player) throws IllegalStateException;
    private native void _stop(long player) throws IllegalStateException;
    private native void _pause(long player) throws IllegalStateException;

}
