/*
 * Defines the abstract base for the SDK's media players: shared numeric codes for engine messages,
 * errors, info events, invoke commands, timed-text keys, preferences and render modes, plus the
 * listener interfaces that report playback events. The constructor builds a user-agent string into
 * mUserAgent, which subclasses can read. Core playback control and listener registration are
 * abstract, so each subclass must supply them. Optional features (data sources, bookmarks, timed
 * text, rates, bandwidth) get do-nothing defaults that return false, 0 or null until a subclass
 * overrides them. The nested TrackInfo carries a track's type and language and can be written to
 * and rebuilt from a Parcel.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;

import java.io.IOException;
import java.util.List;

public abstract class MediaPlayerBase {

    private static final String TAG = MediaPlayerBase.class.getSimpleName();
    
    /**
     * Intent action and extra key for Wi-Fi display status broadcasts. The three pairs below name
     * HDMI and display-status broadcasts and their extras.
     */
    protected final static String ACTION_WIFI_DISPLAY_STATUS_CHANGED = "android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED";
    protected final static String EXTRA_WIFI_DISPLAY_STATUS = "android.hardware.display.extra.WIFI_DISPLAY_STATUS";
    protected final static String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    protected final static String ACTION_HDMI_STATTE = "state";
    /**
     * A second, vendor-specific HDMI broadcast action with its own state extra.
     */
    protected final static String ACTION_SONY_HDMI_EVENT = "com.sonyericsson.intent.action.HDMI_EVENT";
    protected final static String ACTION_SONY_HDMI_STATE = "com.sonyericsson.intent.extra.HDMI_STATE";

    /**
     * Error codes handed to clients. Those sharing a name with android.media.MediaPlayer's
     * MEDIA_ERROR_* constants use the same values.
     */
    public final static int MEDIA_ERROR_UNKNOWN = 1;
    public final static int MEDIA_ERROR_SERVER_DIED = 100;
    public final static int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public final static int MEDIA_ERROR_IO = -1004;
    public final static int MEDIA_ERROR_MALFORMED = -1007;
    public final static int MEDIA_ERROR_UNSUPPORTED = -1010;
    public final static int MEDIA_ERROR_TIMED_OUT = -110;
    
    /**
     * Message kinds for events. These are numbered separately from the error codes above, so the
     * 100 and 200 here do not mean SERVER_DIED or NOT_VALID_FOR_PROGRESSIVE_PLAYBACK.
     */
    protected final static int MEDIA_ERROR = 100;
    protected final static int MEDIA_INFO = 200;
    protected final static int MEDIA_TIMED_TEXT = 99;
    protected final static int MEDIA_NOP = 0;
    protected final static int MEDIA_PREPARED = 1;
    protected final static int MEDIA_PLAYBACK_COMPLETE = 2;
    protected final static int MEDIA_BUFFERING_UPDATE = 3;
    protected final static int MEDIA_SEEK_COMPLETE = 4;
    protected final static int MEDIA_SET_VIDEO_SIZE = 5;
    /**
     * Value 6 is not assigned between MEDIA_SET_VIDEO_SIZE and MEDIA_STARTED.
     */
    protected final static int MEDIA_STARTED = 7;
    protected final static int MEDIA_PAUSED = 8;
    protected final static int MEDIA_STOPPED = 9;
    protected final static int MEDIA_SKIPPED = 10;
    
    protected static final int REPORT_CAPTURE_PROCESS_DETECT = 1;
    
    /**
     * Info codes. Those sharing a name with android.media.MediaPlayer's MEDIA_INFO_* constants (1,
     * 2, 3, 700-702, 800-802, 900) use its values, and the others sit in the small numbers and
     * 704.
     */
    public final static int MEDIA_INFO_UNKNOWN = 1;
    public final static int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public final static int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public final static int MEDIA_INFO_BUFFERING_START = 701;
    public final static int MEDIA_INFO_BUFFERING_END = 702;
    public final static int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public final static int MEDIA_INFO_FRAME_DROP = 704;
    public final static int MEDIA_INFO_FRAME_RATE = 7;
    public final static int MEDIA_INFO_DOWNLOAD_RATE = 9;
    public final static int MEDIA_INFO_DRM_PROXY_ERROR = 12;
    public final static int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public final static int MEDIA_INFO_NOT_SEEKABLE = 801;
    public final static int MEDIA_INFO_METADATA_UPDATE = 802;
    public final static int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public final static int MEDIA_INFO_DETECT_BAND_WIDTH = 10;
    public final static int MEDIA_INFO_CHANGED_BAND_WIDTH = 11;
    
    /**
     * Bookmark info codes use the consecutive values 4 to 6.
     */
    public final static int MEDIA_INFO_BOOKMARK_INFO_DETECTED = 4;
    public final static int MEDIA_INFO_BOOKMARK_INFO_UPDATED = 5;
    public final static int MEDIA_INFO_BOOKMARK_INFO_DELETED = 6;
    
    /**
     * Shares value 6 with MEDIA_INFO_BOOKMARK_INFO_DELETED, so code that receives a 6 cannot tell
     * the two apart by value alone.
     */
    protected final static int MEDIA_INFO_TIMED_TEXT_DETECTED = 6;
    
    /**
     * Display kinds, numbered from 1. The detect listener below receives a kind as a plain int
     * along with a connected flag.
     */
    public final static int EXTERNAL_HDMI_DISPLAY = 1;
    public final static int EXTERNAL_WIFI_DISPLAY = 2;
    
    /**
     * Connection states in ascending order, from not connected (0) through connecting (1) to
     * connected (2).
     */
    protected final static int DISPLAY_STATE_NOT_CONNECTED = 0;
    protected final static int DISPLAY_STATE_CONNECTING = 1;
    protected final static int DISPLAY_STATE_CONNECTED = 2;
    
    /**
     * Listener contracts for player events. Registration goes through the abstract setters further
     * down, so each subclass decides where the listener is kept and when it is called.
     */
    protected interface OnTimedTextDetectListener {
        void onTimedTextDetect(MediaPlayerBase mp, int textTrackSize);
    }
    
    /**
     * Timed text arrives either as a string or as image bytes placed at an x, y position.
     */
    protected interface OnTimedTextListener {
        public void onTimedText(MediaPlayerBase mp, String text);
        public void onTimedImage(MediaPlayerBase mp, byte[] image, int x, int y);
    }
    
    protected interface OnExternalDisplayDetectListener {
        void onExternalDisplayDetect(int display, boolean isConnected);
    }
    
    protected interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayerBase mp, int width, int height);
    }

    protected interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayerBase mp);
    }

    protected interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayerBase mp, int percent);
    }

    protected interface OnCompletionListener {
        void onCompletion(MediaPlayerBase mp);
    }
    
    protected interface OnCencDrmListener {
        void onProxyError(int error, String msg);
    }

    protected interface OnPreparedListener {
        void onPrepared(MediaPlayerBase mp);
    }
    
    protected interface OnErrorListener
    {
        boolean onError(MediaPlayerBase mp, int what, int extra);
    }

    /**
     * Besides the generic onInfo, this interface has seven typed callbacks. The interface has no
     * default methods, so an implementer must write all eight even if most stay empty.
     */
    protected interface OnInfoListener
    {
        boolean onInfo(MediaPlayerBase mp, int what, int extra);
        void onBufferingStart(MediaPlayerBase mp);
        void onBufferingEnd(MediaPlayerBase mp);
        void onFrameDrop(MediaPlayerBase mp);
        void onDownloadRate(MediaPlayerBase mp, int kbPerSec);
        void onDetectBandwidthList(MediaPlayerBase mp, List<BandwidthItem> bandwidthList);
        void onChangedBandwidth(MediaPlayerBase mp, BandwidthItem bandwidth);
        void onCodecInitFail(String codec);
    }
    
    /**
     * Unlike the other listener setters this one is not abstract. The base version discards the
     * listener, so DRM proxy errors reach no one unless a subclass overrides it.
     */
    protected void setOnCencDrmListener(OnCencDrmListener listener) {
    }
    
    /**
     * Hook that does nothing in the base class. Subclasses may override it for their own setup.
     */
    protected void initialize() {
    }

    /**
     * Command identifiers 1 to 35. Value 15 is not assigned.
     */
    protected static final int INVOKE_ID_GET_TRACK_INFO  = 1;
    protected static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
    protected static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
    protected static final int INVOKE_ID_SELECT_TRACK = 4;
    protected static final int INVOKE_ID_DESELECT_TRACK = 5;
    protected static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;
    protected static final int INVOKE_ID_SET_PLAYING_RATE = 7;
    protected static final int INVOKE_ID_SET_STORAGE_PATH = 8;
    protected static final int INVOKE_ID_SET_DEVICE_GUID = 9;
    protected static final int INVOKE_ID_GET_CONTENT_INFO = 10;
    protected static final int INVOKE_ID_CHECK_BOOKMARK_INFO = 11;
    protected static final int INVOKE_ID_GET_BOOKMARK_INFO = 12;
    protected static final int INVOKE_ID_UPDATE_BOOKMARK_INFO = 13;
    protected static final int INVOKE_ID_DELETE_BOOKMARK_INFO = 14;
    protected static final int INVOKE_ID_GET_VIDEO_CODEC_NAME = 16;
    protected static final int INVOKE_ID_SET_MUTE = 17;
    protected static final int INVOKE_ID_SET_PREPERENCE = 18;
    protected static final int INVOKE_ID_SET_USER_AGENT = 19;
    protected static final int INVOKE_ID_SAVE_SNAPSHOT = 20;
    protected static final int INVOKE_ID_SKIP = 21;
    protected static final int INVOKE_ID_REPORT = 22;
    protected static final int INVOKE_ID_SET_VIDEO_RENDER = 23;
    protected static final int INVOKE_ID_SET_RENDER_MODE = 24;
    protected static final int INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT = 25;
    protected static final int INVOKE_ID_SET_NOTIFY_LAST_REPORT = 26;
    protected static final int INVOKE_ID_SET_AUDIO_DELAY = 27;
    protected static final int INVOKE_ID_SET_VOLUME = 28;
    protected static final int INVOKE_ID_SET_AUDIO_OUTPUT_LATENCY = 29;
    protected static final int INVOKE_ID_GET_DOWNLOAD_RATE = 30;
    protected static final int INVOKE_ID_GET_CACHED_LENGTH = 31;
    protected static final int INVOKE_ID_SET_CENC_PROXY_URL = 32;
    protected static final int INVOKE_ID_SET_LAST_OFFSET_TIME = 33;
    protected static final int INVOKE_ID_SET_BAND_WIDTH = 34;
    protected static final int INVOKE_ID_SET_SEEK_TYPE = 35;
    
    /**
     * Together with keys 1-6 and 8-17 below, this fills the contiguous timed-text key range 1 to
     * 17.
     */
    protected static final int KEY_START_TIME = 7;

    protected static final int KEY_DISPLAY_FLAGS = 1;
    protected static final int KEY_STYLE_FLAGS = 2;
    protected static final int KEY_BACKGROUND_COLOR_RGBA = 3;
    protected static final int KEY_HIGHLIGHT_COLOR_RGBA = 4;
    protected static final int KEY_SCROLL_DELAY = 5;
    protected static final int KEY_WRAP_TEXT = 6;
    /**
     * These two settings keys lie above LAST_PUBLIC_KEY, outside the 1 to 17 range.
     */
    protected static final int KEY_GLOBAL_SETTING = 101;
    protected static final int KEY_LOCAL_SETTING = 102;
    protected static final int KEY_STRUCT_BLINKING_TEXT_LIST = 8;
    protected static final int KEY_STRUCT_FONT_LIST = 9;
    protected static final int KEY_STRUCT_HIGHLIGHT_LIST = 10;
    protected static final int KEY_STRUCT_HYPER_TEXT_LIST = 11;
    protected static final int KEY_STRUCT_KARAOKE_LIST = 12;
    protected static final int KEY_STRUCT_STYLE_LIST = 13;
    protected static final int KEY_STRUCT_TEXT_POS = 14;
    protected static final int KEY_STRUCT_JUSTIFICATION = 15;
    protected static final int KEY_STRUCT_TEXT_ENCODING = 16;
    protected static final int KEY_STRUCT_TEXT = 17;

    /**
     * Equals KEY_STRUCT_TEXT, the highest key in the contiguous range.
     */
    protected static final int LAST_PUBLIC_KEY = 17;

    protected static final int MEDIA_CALLBACK = 300;

    /**
     * Set once by the constructor. It is protected, so subclasses may read or replace it.
     */
    protected String mUserAgent;

    /**
     * Preference keys numbered 1 to 7.
     */
    protected static final int PREFERENCE_CODEC_FLAGS = 1;
    protected static final int PREFERENCE_MAX_PLAY_RATE = 2;
    protected static final int PREFERENCE_NETWORK_TIMEOUT = 3;
    protected static final int PREFERENCE_BUFFERING_RATIO = 4;
    protected static final int PREFERENCE_FFMPEG_LIBRARY_PATH = 5;
    protected static final int PREFERENCE_STORAGE_LIBRARY_PATH = 6;
    protected static final int PREFERENCE_RENDER_MODE = 7;
    
	/**
	 * Marker annotation with no members or retention policy. The six int constants below, 0 to 5,
	 * are the render-mode values.
	 */
	public @interface RENDER_MODE {}
    
    public static final int RENDER_MODEL = 0;
    public static final int RENDER_2_POWER = 1;
    public static final int RENDER_2_MULTIPLE = 2;
    public static final int RENDER_4_MULTIPLE = 3;
    public static final int RENDER_16_MULTIPLE = 4;
    public static final int RENDER_32_MULTIPLE = 5;

    /**
     * The context must be non-null because it is dereferenced for the package manager and the
     * package name.
     */
    protected MediaPlayerBase(Context context) {

        // Stays Build.UNKNOWN when the lookup below throws NameNotFoundException, so the user
        // agent is still built.
        String version = Build.UNKNOWN;

        try {
            // Looks up this app's own package with flags 0 and uses only versionName.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /// NOP
        }

        // Example: release "13", package "com.example.app" and version "1.4" give "BratetixPlayer
        // Android/13 com.example.app/1.4 2.0.0". The trailing "2.0.0" must stay equal to
        // getVersion().
        mUserAgent = String.format("BratetixPlayer Android/%s %s/%s %s", Build.VERSION.RELEASE,
                context.getPackageName(), version, "2.0.0");
    }

    /**
     * Subclasses must store these listeners themselves, because the base class keeps no listener
     * fields.
     */
    protected abstract void setOnTimedTextDetectListener(OnTimedTextDetectListener listener);
    
    protected abstract void setOnTimedTextListener(OnTimedTextListener listener);
    
    /**
     * The surface methods do nothing in the base class, so a subclass that renders video must
     * override them.
     */
    public void setDisplay(SurfaceHolder sh) { 	    }
    
    public void setSurface(Surface surface) { 	    }
    
    public void destroyDisplay() { 	    }
    
    /**
     * Returns null in the base class. Callers must allow for a missing holder.
     */
    protected SurfaceHolder getDisplay() { return null; }
    
    protected abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    protected abstract void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    protected abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    protected abstract void setOnCompletionListener(OnCompletionListener listener);    
    protected abstract void setOnPreparedListener(OnPreparedListener listener);
    protected abstract void setOnErrorListener(OnErrorListener listener);
    protected abstract void setOnInfoListener(OnInfoListener listener);

    /**
     * Must match the version embedded in the constructor's user-agent string.
     */
    public String getVersion() { return "2.0.0"; }
    
    /**
     * Every concrete player must implement the methods from here through getTrackInfo, covering
     * identity, control, position and release.
     */
    public abstract String getPlayerName();
    public abstract int getPlayerType();
    
    public abstract void setVolumeLevel(int level);
    public abstract void setLooping(boolean looping);
    public abstract boolean isLooping();
    public abstract boolean isPlaying();
    /**
     * These control calls declare IllegalStateException, so implementations may reject them when
     * the player is in the wrong state.
     */
    public abstract void prepareAsync() throws IllegalStateException;
    public abstract void start() throws IllegalStateException;
    public abstract void pause() throws IllegalStateException;
    public abstract void stop() throws IllegalStateException;
    public abstract void seekTo(int seek_msec) throws IllegalStateException;
    public abstract void setScreenOnWhilePlaying(boolean screenOn);
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract int getCurrentPosition();
    public abstract int getCachedDuration();
    public abstract int getDuration();
    public abstract void seekToExact(int seek_msec);
    public abstract void release();
    public abstract void releaseWhenFinishing();
    public abstract boolean supportPlaybackrateControl();
    public abstract void setVideoRending(boolean rendering);
    public abstract String getVideoCodecName();

    public abstract TrackInfo[] getTrackInfo() throws IllegalStateException;
    
    /**
     * Storage is ignored unless a subclass overrides this.
     */
    protected void setBratetixStorage(BratetixStorage o) { }
    
    /**
     * The base version neither opens the source nor throws, so a player that lacks URL support
     * fails silently at this step.
     */
    public void setDataSourceByUrl(String url, String option)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {        
    }
    
    /**
     * Same silent default for key-based sources.
     */
    public void setDataSourceByKey(String key, String option)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {        
    }

    public abstract void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener);
    public abstract void setMute(boolean mute);
    /**
     * Base value 0. Subclasses that track a play-at position override it.
     */
    public int getPlayAt() { return 0; }
    public abstract boolean setNetworkTimeout(int msec);
    
    /**
     * Returns null in the base class, so callers must not assume a message exists for an error
     * code.
     */
    public String getErrorString(int error) { return null; }
    
    /**
     * Bookmark update and delete do nothing in the base class.
     */
    public void updateBratetixBookmark(int index, String name) throws IllegalStateException { }
    
    public  void deleteBratetixBookmark(int index) throws  IllegalStateException { }
    
    /**
     * Returns false and leaves content untouched in the base class. Only an override fills it and
     * can return true.
     */
    public boolean getBratetixContent(BratetixContent content) throws  IllegalStateException { return false; }
    
    /**
     * Timed-text sources are ignored unless overridden, and no exception is thrown.
     */
    public void addTimedTextSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException { }
    
    public void addTimedTextSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException { }
    
    /**
     * Track selection calls do nothing by default, whatever the index.
     */
    public void selectTrack(int index) throws IllegalStateException { }
    
    public void deselectTrack(int index) throws IllegalStateException { }
    
    /**
     * The base returns false, meaning the rate was not applied. This pairs with
     * supportPlaybackrateControl in subclasses.
     */
    public boolean setPlayingRate(float playing_rate) throws IllegalStateException { return false; }
    
    /**
     * The base returns false, so the buffering ratio is not applied.
     */
    public boolean setBufferingRatio(int ratio) { return false; }
    
    /**
     * From here to the end of the class, the remaining tuning methods do nothing, and the getters
     * return 0 unless overridden.
     */
    public void skip() { }
    
    public void setLmsOffDownloadContent(boolean bOff) { }
    
    public void setNotifyLastReport(boolean bOff) { }
    
    public void setAudioDelay(int ms) { }
    
    /**
     * Protected reporting hook that does nothing by default.
     */
    protected void reportCaptureProcess(String device, String process) { }
    
    public void setLastOffsetTime(int ms) { }
    
    public void setBandwidth(String nameOrResolution) { }
    
    public int getDownloadRate() { return 0; }
    
    public int getBandwidth() { return 0; }
    
    /**
     * Describes one track by type and optional language. Instances are immutable because both
     * fields are final.
     */
    public static class TrackInfo implements Parcelable {
        final int mTrackType;
        final String mLanguage;

        /**
         * Track type values 0 to 3. The class stores whatever int it is given and does not check
         * it against these.
         */
        public static final int MEDIA_TRACK_TYPE_UNKNOWN  = 0;
        public static final int MEDIA_TRACK_TYPE_VIDEO    = 1;
        public static final int MEDIA_TRACK_TYPE_AUDIO    = 2;
        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT= 3;

        public int getTrackType() {
            return mTrackType;
        }

        public String getLanguage() {
            return mLanguage;
        }

        /**
         * Type-only tracks have a null language, so getLanguage can return null.
         */
        TrackInfo(int trackType) {
            mTrackType = trackType;
            mLanguage = null;
        }

        /**
         * Reads in the exact order writeToParcel writes, an int then a string. Changing either
         * side alone would misread every later field.
         */
        TrackInfo(Parcel in) {
            mTrackType = in.readInt();
            mLanguage  = in.readString();
        }

        /**
         * Always returns 0 and carries no per-instance information.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * flags is unused, so the output is the same for any flags value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mTrackType);
            dest.writeString(mLanguage);
        }

        /**
         * Rebuilds instances through the Parcel constructor. newArray returns an array of nulls of
         * the requested size, for example 3 gives three empty slots.
         */
        static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>() {
            @Override
            public TrackInfo createFromParcel(Parcel in) {
                return new TrackInfo(in);
            }

            @Override
            public TrackInfo[] newArray(int size) {
                return new TrackInfo[size];
            }
        };
    };
}
