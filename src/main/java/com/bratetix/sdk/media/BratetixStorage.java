/*
 * Keeps the app's offline media library in step with a native storage engine and with a separate
 * DRM download path. A BratetixStorage owns a native handle created by initialize(), an in-memory
 * list of BratetixContent entries guarded by its own lock, and a single worker thread for DRM
 * refreshes. On success, setDevice() or setDeviceASync() fills that list from the content database
 * and from the native side, then marks the object ready. Natively managed items are loaded,
 * downloaded and removed through native calls, and their events come back through
 * postEventFromNative to the handler; MPD items of type EXT_DRM_CONTENT are set up in load(),
 * downloaded by PallyconDownloader objects and persisted through BratetixContentDBHelper, and both
 * paths report to the same listener vectors. Callers get the object from getInstance(), call
 * initialize() before setDevice(), and balance each getInstance() with releaseInstance().
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.content.PallyconDownloader;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;
import com.pallycon.widevinelibrary.DatabaseDecryptException;
import com.pallycon.widevinelibrary.DetectedDeviceTimeModifiedException;
import com.pallycon.widevinelibrary.MpdTrackSelector;
import com.pallycon.widevinelibrary.NetworkConnectedException;
import com.pallycon.widevinelibrary.PallyconDownloadException;
import com.pallycon.widevinelibrary.PallyconDownloadTask;
import com.pallycon.widevinelibrary.PallyconDrmException;
import com.pallycon.widevinelibrary.PallyconEventListener;
import com.pallycon.widevinelibrary.PallyconLoggingListener;
import com.pallycon.widevinelibrary.PallyconServerResponseException;
import com.pallycon.widevinelibrary.PallyconWVMSDK;
import com.pallycon.widevinelibrary.PallyconWVMSDKFactory;
import com.pallycon.widevinelibrary.UnAuthorizedDeviceException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static mStorageManager makes getInstance() hand out one shared object until finish() clears
 * it. Most public methods return a fixed negative code or a neutral value, instead of calling
 * native code, while mInstance is 0.
 */
@SuppressWarnings("JniMissingFunction")
public class BratetixStorage {
    private static final String TAG = "StorageManagerJ";

    /**
     * Storage kinds for getUsedSize(), which passes the value to native_getUsedSize unchanged.
     * TYPE_ALL selects the cache and download areas together.
     */
    public static final int TYPE_CACHE = 0;
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_ALL = 2;

    /**
     * A final constant set to true, so load() enters its JSON parsing branch whenever native media
     * info is available. That branch is where .mpd items are turned into EXT_DRM_CONTENT entries
     * instead of going to native_load.
     */
    private final boolean SUPPORT_DOWNLOAD_EXT_DRM_CONTENT = true;

    /**
     * Runs on the Looper of the thread that built this BratetixStorage. The no-argument Handler
     * constructor needs a Looper on that thread, so the constructor must run on such a thread,
     * normally the main thread. All native events and delayed completions are delivered here.
     */
    private class BratetixStorageHandler extends Handler implements Serializable {
        @Override
        public void handleMessage(Message msg) {
            // Used only to label log lines when an event's content can't be found in the list; an
            // unlisted code keeps "UnKnown".
            String msgString = "UnKnown";
            switch (msg.what) {
                case SMCC_ERROR:
                    msgString = "DownloadError";
                    break;
                case SMCC_PROGRESS:
                    msgString = "DownloadProgress";
                    break;
                case SMCC_COMPLETE:
                    msgString = "DownloadComplete";
                    break;
                case SMCC_CACHE_THUMBNAIL:
                    msgString = "ThumbnailCached";
                    break;
                case SMCC_DRM_CALLBACK_KIND:
                    msgString = "DrmCallbackKind";
                    break;
                case SMCC_DRM_CALLBACK_INFO:
                    msgString = "DrmCallbackInfo";
                    break;
                case SMCC_DRM_CALLBACK_REFRESH:
                    msgString = "CallbackRefresh";
                    break;
                case SMCC_PLAY_CALLBACK_KIND:
                    msgString = "PlayCallbackKind";
                    break;
                case SMCC_LMS_CALLBACK_INFO:
                    msgString = "LmsCallbackInfo";
                    break;
            }

            // Dispatches on the same codes that postEventFromNative puts into msg.what. For error,
            // progress and complete, msg.obj is a Long; for the other codes it is a Parcel written
            // by native code.
            switch (msg.what) {
                case SMCC_COMPLETE:
                case SMCC_ERROR:
                case SMCC_PROGRESS:
                    // The listener vectors are assigned only in the constructor, so this check
                    // passes on any constructed object. An event whose uri index matches no
                    // BRATETIX_CONTENT entry is logged and dropped.
                    if (mOnBratetixStorageListener != null) {
                        BratetixContent content = null;
                        synchronized (mDownloadContentList) {
                            for (BratetixContent iter : mDownloadContentList) {
                                // Download events are matched by uri index and content type 1
                                // only. Type 1 is set by getBratetixContent(int, ...) for natively
                                // loaded items. Type 2 items report progress through
                                // mPallyconDownloaderCallback instead.
                                if (iter.getUriIndex() == msg.arg1) {
                                    if (iter.getContentType() == BratetixContent.BRATETIX_CONTENT)    {
                                        content = iter;
                                        break;
                                    }
                                }
                            }
                        }
                        if (content == null) {
                            Log.e(TAG, String.format("[%s] Can not find content from the list.\nIt may be the content is deleted.", msgString));
                            // This break leaves the outer switch, so no listener hears about an
                            // event for an entry that unload() or remove() has already dropped.
                            break;
                        }

                        switch (msg.what) {
                            case SMCC_PROGRESS:
                                // Progress is applied only while the entry is flagged as
                                // downloading, which download() sets. A late progress event after
                                // an error or unload is logged and ignored. msg.obj holds the
                                // received byte count, boxed from arg2.
                                if (content.isDownloading() && msg.obj != null) {
                                    Long lReceiveSize = (Long) msg.obj;
                                    content.setReceivingSize(lReceiveSize);
                                    synchronized (mOnBratetixStorageListener) {
                                        for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                                            listener.onProgress(content);
                                        }
                                    }
                                } else {
                                    if (!content.isDownloading()) {
                                        Log.w(TAG, "Content Not Downlaoding");
                                    }
                                    if (msg.obj == null) {
                                        Log.w(TAG, "Progess Value is null.");
                                    }
                                }
                                break;
                            case SMCC_COMPLETE:
                                // Clears the downloading flag first, then re-reads every native
                                // field into the list entry itself, so listeners see the final
                                // sizes, percent and completion flag that native code reports for
                                // that index.
                                content.setDownloading(false);
                                synchronized (mDownloadContentList) {
                                    getBratetixContent(content.getUriIndex(), content);
                                }
                                synchronized (mOnBratetixStorageListener) {
                                    for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                                        listener.onComplete(content);
                                    }
                                }
                                break;
                            case SMCC_ERROR:
                                // The refresh comes before the error flags are set.
                                // getBratetixContent does not touch the downloadError or
                                // downloading flags, so the flags set after it stay in force. The
                                // error code is arg2 narrowed to int with Long.intValue().
                                synchronized (mDownloadContentList) {
                                    getBratetixContent(content.getUriIndex(), content);
                                }
                                content.setDownloadError(true);
                                content.setDownloading(false);
                                synchronized (mOnBratetixStorageListener) {
                                    for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                                        listener.onError(content, ((Long) msg.obj).intValue());
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case SMCC_CACHE_THUMBNAIL:
                    if (mBratetixPlayerThumbnailListener != null && msg.obj != null && msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;
                        // Native code writes this Parcel as an int index, an int error code and a
                        // byte array holding the path. If any read throws, listeners still get the
                        // defaults of -1, -1 and an empty path.
                        parcel.setDataPosition(0);

                        int index = -1;
                        int nErrorCode = -1;
                        String path = "";

                        try {
                            index = parcel.readInt();
                            nErrorCode = parcel.readInt();
                            path = new String(parcel.createByteArray());
                        } catch (Exception e) {
                            // nothing to do.
                        }
                        synchronized (mBratetixPlayerThumbnailListener) {
                            for (BratetixPlayerThumbnailListener listener : mBratetixPlayerThumbnailListener) {
                                listener.onCached(index, nErrorCode, path);
                            }
                        }
                    }
                    break;
                case SMCC_DRM_CALLBACK_KIND:
                case SMCC_DRM_CALLBACK_INFO:
                    if (mBratetixPlayerDRMListener != null && msg.obj != null && msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;

                        parcel.setDataPosition(0);

                        // The field order must match the order native code uses when writing: an
                        // int result, four byte arrays (remote IP, request, real IP, response) and
                        // an int response time. Reading one field out of order shifts every field
                        // after it. Only the request and response reach listeners.
                        if (msg.what == SMCC_DRM_CALLBACK_KIND) {
                            int nResult = parcel.readInt();
                            String strRemoteIP = new String(parcel.createByteArray());
                            String strRequest = new String(parcel.createByteArray());
                            String strRemoteRealIP = new String(parcel.createByteArray());
                            String strResponse = new String(parcel.createByteArray());
                            int nResponseTime = parcel.readInt();

                            Log.d(TAG, String.format("onDRM req '%s' res '%s' time %d", strRequest, strResponse, nResponseTime));
                            synchronized (mBratetixPlayerDRMListener) {
                                for (BratetixPlayerDRMListener listener : mBratetixPlayerDRMListener) {
                                    listener.onDRM(strRequest, strResponse);
                                }
                            }
                        } else if (msg.what == SMCC_DRM_CALLBACK_INFO) {
                            // This layout is an int uri index, an int info value and a byte-array
                            // message. When the info value is 0, the matching entry is removed
                            // from the list and listeners receive a detached copy; otherwise they
                            // receive the live list entry. The break right after the removal ends
                            // the for-each loop, so the loop does not step past a changed list.
                            int nIndex = parcel.readInt();
                            int nInfo = parcel.readInt();
                            String message = new String(parcel.createByteArray());
                            BratetixContent content = null;
                            synchronized (mDownloadContentList) {
                                for (BratetixContent iter : mDownloadContentList) {
                                    Log.d(TAG, String.format("DRM Callback Parcel index %d index %d mck %s", nIndex, iter.getUriIndex(), iter.getMediaContentKey()));
                                    if (iter.getUriIndex() == nIndex) {
                                        if (nInfo == 0) {
                                            content = new BratetixContent();
                                            copyBratetixContent(iter, content);
                                            mDownloadContentList.remove(iter);
                                        } else {
                                            content = iter;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (content == null) {
                                Log.e(TAG, String.format("[%s] Can not find content from the list.\nIt may be the content is deleted.", msgString));
                                break;
                            }
                            content.setServiceProviderMessage(message);
                            synchronized (mBratetixPlayerDRMListener) {
                                for (BratetixPlayerDRMListener listener : mBratetixPlayerDRMListener) {
                                    listener.onDRMInfo(content, nInfo);
                                }
                            }
                        }
                    }
                    break;
                case SMCC_DRM_CALLBACK_REFRESH:
                    // This layout is the same as the DRM kind layout. It goes to the single
                    // listener most recently passed to updateDownloadDRMInfo, not to a vector, so
                    // events reach only the latest caller.
                    if (mBratetixPlayerDRMUpdateListener != null && msg.obj != null && msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;
                        parcel.setDataPosition(0);
                        int nResult = parcel.readInt();
                        String strRemoteIP = new String(parcel.createByteArray());
                        String strRequest = new String(parcel.createByteArray());
                        String strRemoteRealIP = new String(parcel.createByteArray());
                        String strResponse = new String(parcel.createByteArray());
                        int nResponseTime = parcel.readInt();

                        Log.d(TAG, String.format("onDRMUpdateProcess req '%s'", strRequest));
                        Log.d(TAG, String.format("onDRMUpdateProcess res '%s'", strResponse));
                        Log.d(TAG, String.format("onDRMUpdateProcess time %d", nResponseTime));

                        mBratetixPlayerDRMUpdateListener.onDRMUpdateProcess(strRequest, strResponse);
                    }
                    break;
                case SMCC_PLAY_CALLBACK_KIND:
                    // Unlike the other Parcel cases, a missing listener vector is logged here. A
                    // non-Parcel object is dropped without a log.
                    if (mBratetixPlayerCallbackListener != null) {
                        if (msg.obj != null && msg.obj instanceof Parcel) {
                            Parcel parcel = (Parcel) msg.obj;
                            parcel.setDataPosition(0);

                            int nResult = parcel.readInt();
                            String strRemoteIP = new String(parcel.createByteArray());
                            String strRequest = new String(parcel.createByteArray());
                            String strRemoteRealIP = new String(parcel.createByteArray());
                            String strResponse = new String(parcel.createByteArray());
                            int nResponseTime = parcel.readInt();

                            Log.d(TAG, String.format("onPlayCallback req '%s' res '%s' time %d", strRequest, strResponse, nResponseTime));
                            synchronized (mBratetixPlayerCallbackListener) {
                                for (BratetixPlayerCallbackListener listener : mBratetixPlayerCallbackListener) {
                                    listener.onCallbackMessage(strRequest, strResponse);
                                }
                            }
                        }
                    } else {
                        Log.w(TAG, "PlayCallbackListener null");
                    }
                    break;
                case SMCC_LMS_CALLBACK_INFO:
                    // Two byte arrays, the player id and then the send result, each decoded with
                    // the platform default charset by new String(byte[]).
                    if (mBratetixPlayerLMSListener != null && msg.obj != null && msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;
                        parcel.setDataPosition(0);

                        String strPlayerId = new String(parcel.createByteArray());
                        String strSendResult = new String(parcel.createByteArray());
                        synchronized (mBratetixPlayerLMSListener) {
                            for (BratetixPlayerLMSListener listener : mBratetixPlayerLMSListener) {
                                listener.onLMS(strPlayerId, strSendResult);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * These values must equal the type numbers that native code passes to postEventFromNative.
     * Changing one without the native side sends events to the wrong case or to default.
     */
    private static final int SMCC_ERROR = 0;
    private static final int SMCC_PROGRESS = 1;
    private static final int SMCC_COMPLETE = 2;
    private static final int SMCC_CACHE_THUMBNAIL = 3;
    private static final int SMCC_DRM_CALLBACK_KIND = 4;
    private static final int SMCC_DRM_CALLBACK_INFO = 5;
    private static final int SMCC_DRM_CALLBACK_REFRESH = 6;
    private static final int SMCC_PLAY_CALLBACK_KIND = 7;
    private static final int SMCC_LMS_CALLBACK_INFO = 8;

    /**
     * First int of a request Parcel sent through invoke(); native code selects the operation from
     * it and reads the rest of the request to match.
     */
    private static final int INVOKE_ID_GET_CONTENT_INFO = 1;
    private static final int INVOKE_ID_GET_CONTENT_LIST_INFO = 2;
    private static final int INVOKE_ID_SET_PREPERENCE = 3;

    /**
     * Second int after INVOKE_ID_SET_PREPERENCE, naming which preference the following ints set.
     */
    private static final int INVOKE_KEY_PREPERENCE_NETWORK_TIMEOUT = 1;
    private static final int INVOKE_KEY_PREPERENCE_SET_CACHE_SIZE = 2;

    /**
     * A fixed pool with one thread, so DRMUpdater tasks run one at a time in submission order.
     * finish() shuts it down, after which this object should not be reused.
     */
    private ExecutorService mExecutor;

    private String mKey;
    private String mExpireDate;
    private String mStorageRootPath;
    private String mPlayerId;
    private String mPlayerIdMd5;
    private boolean mIsTablet;
    private Context mContext;
    private ArrayList<BratetixContent> mDownloadContentList;
    private BratetixStorageHandler mHandler;
    /**
     * Handle returned by native_initialize. 0 means no native instance exists, and finish() sets
     * it back to 0.
     */
    private long mInstance = 0;
    private boolean mReady;        /// 장치 정보 세팅 완료 여부
    /**
     * Incremented by each getInstance() and decremented by releaseInstance(); finish() runs only
     * when a release brings it to exactly 0.
     */
    private int mRefCount = 0;
    /**
     * Overwritten by each updateDownloadDRMInfo call. The handler's refresh case calls this single
     * listener, so concurrent updates from different callers share it.
     */
    private BratetixPlayerDRMUpdateListener mBratetixPlayerDRMUpdateListener;

    /**
     * Receives the numeric codes that mPallyconEventListener.onDrmSessionManagerError derives from
     * DRM session exceptions.
     */
    private Vector<DrmSessionManagerListener> mDrmSessionManagerListenerList = new Vector<DrmSessionManagerListener>();

    /**
     * A Vector allows duplicates, so a listener added twice is called twice; remove() drops only
     * the first copy.
     */
    public void registerDrmSessionManagerListenerList(DrmSessionManagerListener listener) {
        synchronized (mDrmSessionManagerListenerList) {
            mDrmSessionManagerListenerList.add(listener);
        }
    }

    public void removeDrmSessionManagerListenerList(DrmSessionManagerListener listener) {
        synchronized (mDrmSessionManagerListenerList) {
            mDrmSessionManagerListenerList.remove(listener);
        }
    }

    /*
    PallyCon SDK
     */
    private PallyconDownloader.Callback mPallyconDownloaderCallback = new PallyconDownloader.Callback() {
        // Runs when a PallyconDownloader finishes. The matching downloader is dropped from the
        // active list. If the entry's size was only estimated in load(), the real size is measured
        // from the downloaded folder, for example
        // ".../Android/data/com.example.app/files/no_bratetix/<key>" when mPallyconPath is
        // "no_bratetix", and stored as file, receiving and received size.
        @Override
        public void onComplete(BratetixContent content) {
            Log.d(TAG, "onComplete");
            synchronized (mPallyconDownloaderList) {
                for (PallyconDownloader iter : mPallyconDownloaderList) {
                    if (iter.same(content)) {
                        if (content.IsInvalidFileSize()) {
                            String contentPath = String.format("%s/Android/data/%s/files/%s/%s",
                                    Environment.getExternalStorageDirectory().getAbsolutePath(),
                                    mContext.getPackageName(), mPallyconPath, content.getMediaContentKey());
                            long fileSize = Utils.getFolderSize(new File(contentPath));
                            content.setFileSize(fileSize);
                            content.setReceivingSize(fileSize);
                            content.setReceivedSize(fileSize);
                        }
                        // Removing during the for-each loop is followed at once by break, so the
                        // iterator is never advanced over the changed list.
                        mPallyconDownloaderList.remove(iter);
                        break;
                    }
                }
            }

            // The DB write comes after the size fix, so the stored row holds the measured size,
            // not the estimate.
            mDBHelper.set(content);

            try {
                // Sets up a DRM session for the local media URL with the entry's license URL,
                // upload file key and token. A PallyconDrmException is only printed, and listeners
                // still get onComplete.
                mWVMAgent.createDrmSessionManagerByToken(C.WIDEVINE_UUID, content.getLicenseUrl(), Uri.parse(content.getLocalMediaUrl()), "", content.getUploadFileKey(), content.getLicenseToken(), false);
            } catch (PallyconDrmException e) {
                e.printStackTrace();
            }

            synchronized (mOnBratetixStorageListener) {
                for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                    listener.onComplete(content);
                }
            }
        }

        // Each progress report is written to the database before listeners hear of it. An
        // exception from the write or from any listener is printed, and the remaining listeners
        // miss that event.
        @Override
        public void onProgress(BratetixContent content) {
            Log.d(TAG, "onProgress");
            try {
                mDBHelper.set(content);
                synchronized (mOnBratetixStorageListener) {
                    for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                        listener.onProgress(content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike onComplete and onProgress, this writes nothing to the database. It only drops the
        // downloader, sets the error flags on the entry and tells listeners.
        @Override
        public void onError(BratetixContent content, int errorCode) {
            Log.d(TAG, "onError");
            synchronized (mPallyconDownloaderList) {
                for (PallyconDownloader iter : mPallyconDownloaderList) {
                    if (iter.same(content)) {
                        mPallyconDownloaderList.remove(iter);
                        break;
                    }
                }
            }
            content.setDownloadError(true);
            content.setDownloading(false);
            synchronized (mOnBratetixStorageListener) {
                for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                    listener.onError(content, errorCode);
                }
            }
        }
    };
    /**
     * Downloaders still running for EXT_DRM_CONTENT items. download() adds to it; completion,
     * error, unload() and remove() take from it, each under this list's own lock.
     */
    private ArrayList<PallyconDownloader> mPallyconDownloaderList;
    /**
     * Assigned only on API 21 and later, and stays null if PallyconWVMSDKFactory.getInstance
     * throws. load() returns -1015 for an MPD with a license URL when it is null.
     */
    private PallyconWVMSDK mWVMAgent;
    /**
     * Set to "no_bratetix" by setDevice() and setDeviceASync(). It is passed to each
     * PallyconDownloader and to PallyconDownloadTask, and it is used to build the folder path
     * measured in onComplete.
     */
    private String mPallyconPath;
    private PallyconEventListener mPallyconEventListener = new PallyconEventListener() {
        @Override
        public void onDrmKeysLoaded(Map<String, String> licenseInfo) {
            // Builds a multi-line log of the license map. A value that parses to Long.MAX_VALUE is
            // shown as "Unlimited", so "9223372036854775807" prints as "key : Unlimited";
            // non-numeric values stay as they are.
            StringBuilder licenseInfoSb = new StringBuilder();
            for (Iterator<String> k = licenseInfo.keySet().iterator(); k.hasNext(); ) {
                String key = k.next();
                String value = licenseInfo.get(key);
                try {
                    if (Long.parseLong(value) == Long.MAX_VALUE)
                        value = "Unlimited";
                } catch (Exception e) {
                }
                licenseInfoSb.append(key).append(" : ").append(value);
                if (k.hasNext())
                    licenseInfoSb.append("\n");
            }
            Log.d(TAG, "License Info : " + licenseInfoSb.toString());
        }

        @Override
        public void onDrmSessionManagerError(Exception e) {
            // Maps each known exception type to a fixed negative code, and a server response
            // exception to its own error code. Any other exception keeps -1000. The code goes to
            // every registered DrmSessionManagerListener.
            int errorCode = -1000;
            if (e instanceof NetworkConnectedException) {
                Log.e(TAG, "DRM --> NetworkConnectedException");
                errorCode = -4105;
            } else if (e instanceof PallyconServerResponseException) {
                PallyconServerResponseException pse = (PallyconServerResponseException) e;
                errorCode = pse.getErrorCode();
            } else if (e instanceof KeysExpiredException) {
                Log.e(TAG, "DRM --> KeysExpiredException");
                errorCode = -4085;
            } else if (e instanceof DatabaseDecryptException) {
                Log.e(TAG, "DRM --> DatabaseDecryptException");
                errorCode = -8603;
            } else if (e instanceof DetectedDeviceTimeModifiedException) {
                Log.e(TAG, "DRM --> DetectedDeviceTimeModifiedException");
                errorCode = -8664;
            }

            synchronized(mDrmSessionManagerListenerList) {
                for (DrmSessionManagerListener listener : mDrmSessionManagerListenerList) {
                    listener.onError(errorCode);
                }
            }
        }

        @Override
        public void onDrmKeysRestored() {
            Log.d(TAG, "onDrmKeysRestored");
        }

        @Override
        public void onDrmKeysRemoved() {
            Log.d(TAG, "onDrmKeysRemoved");
        }
    };
    /**
     * Forwards the DRM library's log messages and stack traces to this class's debug log.
     */
    private PallyconLoggingListener mPallyconLoggingListener = new PallyconLoggingListener() {
        @Override
        public void log(String message, final String stackTrace) {
            Log.d(TAG, String.format("message '%s' stackTrace '%s'", message, stackTrace));
        }
    };

    /**
     * Called by mDeviceSetter on the thread that setDeviceASync starts, not on the handler thread,
     * so implementations that touch UI must switch threads themselves.
     */
    public interface OnBratetixStorageDeviceListener {
        public void onDeviceSettingStart();
        public void onDeviceSettingEnd();
        public void onDeviceSettingError(int errorCode);
    }

    private OnBratetixStorageDeviceListener mDeviceSettingListener;
    /**
     * Does the same work as setDevice(), but reads the path, ids and tablet flag that
     * setDeviceASync stored in fields first. Without a native instance, nRet stays -1000 and the
     * listener gets onDeviceSettingError(-1000). The native reporter starts whenever an instance
     * exists, even if native_setDevice failed.
     */
    private Runnable mDeviceSetter = new Runnable() {
        @Override
        public void run() {
            if (mDeviceSettingListener != null) {
                mDeviceSettingListener.onDeviceSettingStart();
            }
            int nRet = -1000;
            if (mInstance != 0) {
                nRet = native_setDevice(BratetixStorage.this, mInstance, mStorageRootPath,
                        mPlayerId, mPlayerIdMd5, mIsTablet);
                if (nRet == 0) {
                    refreshDownloadContentList();
                    mReady = true;
                }
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();
                native_startReport(mInstance, path);
                Log.d(TAG, "startReporter " + path);
            }
            if (mDeviceSettingListener != null) {
                if (nRet == 0) {
                    mDeviceSettingListener.onDeviceSettingEnd();
                } else {
                    mDeviceSettingListener.onDeviceSettingError(nRet);
                }
            }
        }
    };
    /**
     * Holds the thread most recently started by setDeviceASync; an earlier thread keeps running
     * but is no longer referenced here.
     */
    private Thread mDeviceSetterThread;
    private BratetixContentDBHelper mDBHelper;
    /**
     * Shared instance for getInstance(); finish() resets it to null so that the next getInstance()
     * builds a new object.
     */
    private static BratetixStorage mStorageManager = null;

    /**
     * Each fan-out holds the vector's monitor while calling its listeners. A listener that
     * registers or unregisters from inside its own callback changes the vector during the for-each
     * loop, which Vector's iterator reports with ConcurrentModificationException.
     */
    private Vector<OnBratetixStorageListener> mOnBratetixStorageListener;
    private Vector<BratetixPlayerDRMListener> mBratetixPlayerDRMListener;
    private Vector<BratetixPlayerLMSListener> mBratetixPlayerLMSListener;
    private Vector<BratetixPlayerThumbnailListener> mBratetixPlayerThumbnailListener;
    private Vector<BratetixPlayerCallbackListener> mBratetixPlayerCallbackListener;

    /**
     * For BRATETIX_CONTENT items these calls come from the handler. For EXT_DRM_CONTENT items they
     * come through mPallyconDownloaderCallback. For already-finished items in download(),
     * onComplete is posted to the handler after 500 ms.
     */
    public interface OnBratetixStorageListener {
        public void onProgress(BratetixContent content);

        public void onComplete(BratetixContent content);

        public void onError(BratetixContent content, int errorCode);
    }

    public interface DrmSessionManagerListener {
        public void onError(int errorCode);
    }

    /**
     * Must run on a thread with a Looper, because the handler is built here before the DRM agent,
     * which receives it in init(). The native libraries are loaded before the constructor returns,
     * so no native method below may be called earlier.
     */
    public BratetixStorage(Context context) {
        mOnBratetixStorageListener = new Vector<OnBratetixStorageListener>();
        mBratetixPlayerDRMListener = new Vector<BratetixPlayerDRMListener>();
        mBratetixPlayerLMSListener = new Vector<BratetixPlayerLMSListener>();
        mBratetixPlayerThumbnailListener = new Vector<BratetixPlayerThumbnailListener>();
        mBratetixPlayerCallbackListener = new Vector<BratetixPlayerCallbackListener>();

        mHandler = new BratetixStorageHandler();

        mContext = context;
        mDownloadContentList = new ArrayList<BratetixContent>();
        mPallyconDownloaderList = new ArrayList<PallyconDownloader>();

        // DRM setup runs only on API 21 and later. Its exceptions are printed, so construction
        // continues and mWVMAgent may be null or may have failed init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mWVMAgent = PallyconWVMSDKFactory.getInstance(mContext);
                mWVMAgent.setPallyconLoggingListener(mPallyconLoggingListener);
                mWVMAgent.setPallyconEventListener(mPallyconEventListener);
                mWVMAgent.init(mContext, mHandler, "", "");
            } catch (PallyconDrmException e) {
                e.printStackTrace();
            } catch (UnAuthorizedDeviceException e) {
                e.printStackTrace();
            }
        }

        mExecutor = Executors.newFixedThreadPool(1);

        System.loadLibrary("c++_shared");
        System.loadLibrary("json");
        System.loadLibrary("sqlite3");
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("curl");
        System.loadLibrary("StorageMgr");
        System.loadLibrary("BratetixMedia_CacheManager");
        mDBHelper = BratetixContentDBHelper.getInstance(mContext);
    }

    /**
     * Synchronized on the class. Only the first call's context is used; later contexts are ignored
     * until finish() clears the shared object. Each call raises the reference count, so each must
     * be paired with releaseInstance().
     */
    public static synchronized BratetixStorage getInstance(Context context) {
        if (mStorageManager == null) {
            mStorageManager = new BratetixStorage(context);
        }
        mStorageManager.incRef();
        return mStorageManager;
    }

    /**
     * Synchronized on the instance, unlike getInstance(). Extra releases push the count below
     * zero, and finish() then never runs for those calls because it needs exactly 0.
     */
    public synchronized void releaseInstance() {
        decRef();
        if (mRefCount == 0) {
            finish();
        }
    }

    /**
     * Raw native handle for other classes that call native code with it; 0 before initialize() and
     * after finish().
     */
    public long getNativeInstance() {
        return mInstance;
    }
    /**
     * Bratetix Storage 버전을 NDK 내부에서 가져오는 함수
     *
     * @return 버전
     */
    public String getVersion() {
        return native_getVersion(mInstance);
    }

    /**
     * Bratetix Storage 빌드 버전을 NDK 내부에서 가져오는 함수
     *
     * @return 빌드 버전
     */
    public String checkVersion() {
        return native_checkVersion();
    }

    /**
     * 승인키, 만료일을 통하여 Bratetix Storage 인스턴스 생성
     *
     * @param key         승인 키
     * @param expireDate  승인 만료 일시
     * @param packageName 패키지 이름
     * @return 0 : success , 0 이상 : 에러코드(-)
     */
    public int initialize(String key, String expireDate, String packageName) {
        Log.d(TAG, "initialize");
        // The native instance is created only once. A later call skips creation and only sets the
        // user agent again; key and expiry from that later call are ignored. A return of -1 or -2
        // is passed back as the error, and any other value is kept as the handle.
        if (mInstance == 0) {
            mKey = key;
            mExpireDate = expireDate;
            long returnValue = native_initialize(mContext, key, expireDate, packageName);
            if (returnValue == -1 || returnValue == -2) {
                return (int) returnValue;
            } else {
                mInstance = returnValue;
            }
        }

        // Falls back to "unknown" when the package manager can't find this app's own package info.
        String versionName = "unknown";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Example result: "BratetixPlayer Android/13 pkg/1.2 2.0.0".
        native_setUserAgent(mInstance, String.format("BratetixPlayer Android/%s %s/%s %s", Build.VERSION.RELEASE, mContext.getPackageName(), versionName, "2.0.0"));

        return 0;
    }

    /**
     * 실시간 방송 지원 여부 확인
     *
     * @return 확인 결과 값
     */
    public int checkLiveStream(String url) {
        // Needs no native instance, so it works before initialize().
        return native_checkLiveStream(url);
    }

    /**
     * Bratetix Storage 인스턴스 제거
     */
    public void finish() {
        Log.d(TAG, "finish");

        // Frees the native instance, then clears the handle, the shared singleton, the content
        // list and the reference count, and stops the executor. Any Throwable, including one from
        // native code, is printed and not rethrown.
        try {
            if (mInstance != 0) {
                native_finalize(mInstance);
            }
            mInstance = 0;
            mStorageManager = null;
            mDownloadContentList.clear();
            mRefCount = 0;
            mExecutor.shutdown();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 장치 설정까지 완료 되었는지에 대한 정보를 반환하는 함수
     *
     * @return true : 장치 설정 완료 상태, false : 장치 설정 미완료 상태
     */
    public boolean isReady() {
        // True only after a native_setDevice call has returned 0.
        return mReady;
    }

    /**
     * 장치 정보등을 설정하는 필수 함수
     *
     * @param path        저장소 루트 경로
     * @param id          플레이어 식별값
     * @param md5         플레이어 식별값 MD5
     * @param isTablet    태블릿 설정
     * @return 0 : success , 0 이상 : 에러코드(-)
     */
    public int setDevice(String path, String id, String md5, boolean isTablet) {
        // Must follow a successful initialize(); otherwise it returns -1000 and stores nothing.
        // `this` is passed as the managerRef that postEventFromNative later casts back, so native
        // events reach this object's handler. On success the list is refreshed before mReady
        // becomes true.
        Log.d(TAG, "setDevice");
        int nRet = -1000;
        if (mInstance != 0) {
            mStorageRootPath = path;
            mPlayerId = id;
            mPlayerIdMd5 = md5;
            mIsTablet = isTablet;
            mPallyconPath = "no_bratetix";
            nRet = native_setDevice(this, mInstance, path, id, md5, isTablet);
            if (nRet == 0) {
                refreshDownloadContentList();
                mReady = true;
            }
            String reportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();
            native_startReport(mInstance, reportPath);
            Log.d(TAG, "startReporter " + reportPath);
        }
        return nRet;
    }

    /**
     * 장치 정보등을 설정하는 필수 함수
     *
     * @param path        저장소 루트 경로
     * @param id          플레이어 식별값
     * @param md5         플레이어 식별값 MD5
     * @param isTablet    태블릿 설정
     *
     * @param listener    setDevice 완료에 대한 정보를 전달받는 리스너
     */
    public void setDeviceASync(String path, String id, String md5, boolean isTablet, OnBratetixStorageDeviceListener listener) {
        // The fields are written before Thread.start(), which makes them visible to the new
        // thread. The result arrives only through the listener, on that thread. Each call starts a
        // new thread, even if one is still running.
        Log.d(TAG, "setDeviceASync");
        mStorageRootPath = path;
        mPlayerId = id;
        mPlayerIdMd5 = md5;
        mIsTablet = isTablet;
        mPallyconPath = "no_bratetix";
        mDeviceSettingListener = listener;
        mDeviceSetterThread = new Thread(mDeviceSetter);
        mDeviceSetterThread.start();
    }

    /**
     * path 정보를 반환하는 함수
     *
     * @return path Root 디렉토리
     */
    public String getRootPath() {
        // Null until setDevice() or setDeviceASync() has stored a path.
        return mStorageRootPath;
    }

    /**
     * setDevice로 설정한 디바이스 정보내 존재하는 컨텐츠를 리스트로 가져옴
     *
     * @return 컨텐츠 리스트
     */
    public ArrayList<BratetixContent> getDownloadContentList() {
        // The list returned is new, but its elements are the same objects as in the internal list.
        // Later handler updates to an entry show through, and changes made by the caller affect
        // the shared entry.
        ArrayList<BratetixContent> ret = new ArrayList<BratetixContent>();
        synchronized (mDownloadContentList) {
            ret.addAll(mDownloadContentList);
        }
        return ret;
    }

    /**
     * 미디어 컨텐츠 키에 해당하는 컨텐츠를 컨텐츠 정보와 함께 가져오는 함수
     *
     * @param mediaContentKey  미디어 컨텐츠 키
     * @param content 컨텐츠 정보
     * @return 가져오기 성공시 true, 실패시 false
     * @throws IllegalStateException
     */
    public boolean getBratetixContent(BratetixContent content, String mediaContentKey) throws IllegalStateException {
        // Returns false when no list entry has this key, and leaves content untouched.
        BratetixContent tmp = findBratetixContent(mediaContentKey);
        if (tmp == null) {
            return false;
        }
        content.setLoaded(tmp.isLoaded());
        if (tmp.getContentType() == BratetixContent.BRATETIX_CONTENT) {
            // For natively managed content, the native fields are re-read into the cached entry,
            // so the list stays current and keeps its own flags, and the caller gets a copy.
            // Other types are served from the cache as is.
            getBratetixContent(tmp.getUriIndex(), tmp);
            copyBratetixContent(tmp, content);
        } else {
            copyBratetixContent(tmp, content);
        }
        return true;
    }

    /**
     * 다운로드한 모든 컨텐츠에 대한 DRM 정보를 업데이트
     *
     * @param listener   DRM 업데이트 정보를 받는 리스너
     * @param bForceAll  만료 여부와 상관없이 강제로 업데이트 여부 (true 이면 모든 콘텐츠 업데이트)
     */
    public void updateDownloadDRMInfo(BratetixPlayerDRMUpdateListener listener, boolean bForceAll) {
        // Picks items whose count, date or playtime limit is used up, or that carry the expired
        // flag, unless bForceAll takes them all. A limit of 0 means none: with a total count of 5
        // and 0 remaining, the item is expired; with a total of 0, the count is ignored. Dates are
        // compared in seconds since the epoch.
        mBratetixPlayerDRMUpdateListener = listener;
        synchronized (mDownloadContentList) {

            ArrayList<BratetixContent> expiredContentList = new ArrayList<BratetixContent>();

            for (BratetixContent iter : mDownloadContentList) {
                boolean bContentExpired = false;
                long nCurrentDate = System.currentTimeMillis() / 1000;
                if (iter.getTotalExpirationCount() > 0 && iter.getExpirationCount() <= 0)  bContentExpired = true;
                if (iter.getExpirationDate() > 0 && nCurrentDate > iter.getExpirationDate())  bContentExpired = true;
                if (iter.getTotalExpirationPlaytime() > 0 && iter.getExpirationPlaytime() <= 0) bContentExpired = true;
                if (bForceAll) expiredContentList.add(iter);
                else if (iter.isContentExpirated() || bContentExpired) expiredContentList.add(iter);
            }

            // With nothing to refresh, onDRMUpdateComplete runs at once on the calling thread and
            // onDRMUpdateStart is never called; otherwise both run later on the executor thread.
            if (expiredContentList.size() > 0) {
                DRMUpdater drmUpdater = new DRMUpdater(listener, expiredContentList);
                mExecutor.execute(drmUpdater);
            } else {
                listener.onDRMUpdateComplete();
            }
        }
    }

    /**
     * 다운로드한 일부 컨텐츠에 대한 DRM 정보를 업데이트
     *
     * @param listener   DRM 업데이트 정보를 받는 리스너
     * @param mckList    DRM 업데이트를 진행할 컨텐츠의 MCK 리스트
     */
    public void updateDownloadDRMInfo(BratetixPlayerDRMUpdateListener listener, ArrayList<String> mckList) {
        // Matches by exact key through List.contains. Keys not in the list are ignored, and if
        // none match, the listener completes at once on the calling thread.
        mBratetixPlayerDRMUpdateListener = listener;
        synchronized (mDownloadContentList) {
            ArrayList<BratetixContent> expiredContentList = new ArrayList<BratetixContent>();
            for (BratetixContent iter : mDownloadContentList) {
                if (mckList.contains(iter.getMediaContentKey())) {
                    expiredContentList.add(iter);
                }
            }
            if (expiredContentList.size() > 0) {
                DRMUpdater drmUpdater = new DRMUpdater(listener,expiredContentList);
                mExecutor.execute(drmUpdater);
            } else {
                listener.onDRMUpdateComplete();
            }
        }
    }

    /**
     * Folder that clearCache() deletes alongside the native cache.
     */
    protected String getNoBratetixStreamPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName() + "/files/no_bratetix/stream";
    }

    /**
     * Parent of the per-item folders, each named by the MD5 of the media content key, that load()
     * fills and unload() and remove() delete.
     */
    protected String getNoBratetixDownloadPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName() + "/files/no_bratetix/download";
    }

    /**
     * Copies field by field into an existing object, so dest keeps its identity and any field not
     * set here keeps dest's earlier value. String fields are shared references. A field added to
     * BratetixContent is copied only once it is set here.
     */
    private void copyBratetixContent(BratetixContent src, BratetixContent dest) {
        dest.setContentType(src.getContentType());
        dest.setCompany(src.getCompany());
        dest.setCourse(src.getCourse());
        dest.setSubCourse(src.getSubCourse());
        dest.setTeacher(src.getTeachar());
        dest.setMediaContentKey(src.getMediaContentKey());
        dest.setMediaContentKeyMD5(src.getMediaContentKeyMD5());
        dest.setUploadFileKey(src.getUploadFileKey());
        dest.setScreenShotPath(src.getScreenShotPath());
        dest.setThumbnailPath(src.getThumbnailPath());
        dest.setSynopsis(src.getSynopsis());
        dest.setDetailInfoUrl(src.getDetailInfoUrl());
        dest.setUriIndex(src.getUriIndex());
        dest.setPlaytime(src.getPlaytime());
        dest.setStartAt(src.getStartAt());
        dest.setDuration(src.getDuration());
        dest.setReceivedSize(src.getReceivedSize());
        dest.setReceivingSize(src.getReceivingSize());
        dest.setFileSize(src.getFileSize());
        dest.setMediaUrl(src.getMediaUrl());
        dest.setLocalMediaUrl(src.getLocalMediaUrl());
        dest.setDownloadError(src.getDownloadError());
        dest.setDownloadPercent(src.getDownloadPercent());
        dest.setDownloadCompleted(src.isCompleted());
        dest.setLoaded(src.isLoaded());
        dest.setExpirationDate(src.getExpirationDate());
        dest.setTotalExpirationCount(src.getTotalExpirationCount());
        dest.setExpirationCount(src.getExpirationCount());
        dest.setTotalExpirationPlaytime(src.getTotalExpirationPlaytime());
        dest.setExpirationPlaytime(src.getExpirationPlaytime());
        dest.setExpirationRefreshPopup(src.getExpirationRefreshPopup());
        dest.setContentExpired(src.isContentExpirated());
        dest.setVideoWidth(src.getVideoWidth());
        dest.setVideoHeight(src.getVideoHeight());
        dest.setBitrate(src.getBitrate());
        dest.setAudioFile(src.isAudioFile());
        dest.setIntro(src.isIntro());
        dest.setLive(src.isLive());
        dest.setAudioWaterMark(src.getAudioWaterMark());
        dest.setForensicWaterMark(src.getForensicWaterMark());
        dest.setLicenseUrl(src.getLicenseUrl());
        dest.setLicenseKey(src.getLicenseKey());
        dest.setLicenseToken(src.getLicenseToken());
    }

    /**
     * Sends GET_CONTENT_INFO with a native index. The reply starts with an int that is 1 when the
     * index exists, then the fields in a fixed order that must match the native writer exactly. A
     * non-zero invoke result becomes a RuntimeException that is printed here, and content is left
     * as it was. Several callers hold the content-list lock while calling this.
     */
    private void getBratetixContent(int nIndex, BratetixContent content) {
        Parcel parcelRequest = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();
        try {
            parcelRequest.writeInt(INVOKE_ID_GET_CONTENT_INFO);
            parcelRequest.writeInt(nIndex);
            invoke(this, parcelRequest, parcelReply);
            boolean bResult = ((parcelReply.readInt()) == 1);
            if (bResult) {
                String company = new String(parcelReply.createByteArray());
                String course = new String(parcelReply.createByteArray());
                String subcourse = new String(parcelReply.createByteArray());
                String teacher = new String(parcelReply.createByteArray());
                String thumbnailpath = new String(parcelReply.createByteArray());
                String screenshotpath = new String(parcelReply.createByteArray());
                String mediaContentKeyMD5 = new String(parcelReply.createByteArray());
                String mediaContentKey = new String(parcelReply.createByteArray());
                String uploadFileKey = new String(parcelReply.createByteArray());
                String synopsis = new String(parcelReply.createByteArray());
                String detailInfoUrl = new String(parcelReply.createByteArray());
                int uriIndex = parcelReply.readInt();
                int playtime = parcelReply.readInt();
                int startAt = parcelReply.readInt();
                int duration = parcelReply.readInt();
                long lReceiveSize = parcelReply.readLong();
                long lFileSize = parcelReply.readLong();
                int percent = parcelReply.readInt();
                boolean complete = (parcelReply.readInt() == 1);
                int expirationDate = parcelReply.readInt();
                int totalExpirationCount = parcelReply.readInt();
                int expirationCount = parcelReply.readInt();
                int totalExpirationPlaytime = parcelReply.readInt();
                int expirationPlaytime = parcelReply.readInt();
                boolean bExpirationRefreshPopup = (parcelReply.readInt() == 1);
                boolean bContentExpired = (parcelReply.readInt() == 1);
                int videoWidth = parcelReply.readInt();
                int videoHeight = parcelReply.readInt();
                int bitrate = parcelReply.readInt();
                boolean bAudioFile = (parcelReply.readInt() == 1);
                boolean bIntro = (parcelReply.readInt() == 1);
                boolean bLive = (parcelReply.readInt() == 1);
                boolean bVR = (parcelReply.readInt() == 1);
                String AudioWaterMark = new String(parcelReply.createByteArray());
                String ForensicWatermark = new String(parcelReply.createByteArray());

                // Marks the entry as natively managed, which the handler and remove() use to
                // choose the native path. Received and receiving size both take the single size
                // from the reply.
                content.setContentType(BratetixContent.BRATETIX_CONTENT);
                content.setCompany(company);
                content.setCourse(course);
                content.setSubCourse(subcourse);
                content.setTeacher(teacher);
                content.setMediaContentKey(mediaContentKey);
                content.setMediaContentKeyMD5(mediaContentKeyMD5);
                content.setUploadFileKey(uploadFileKey);
                content.setScreenShotPath(screenshotpath);
                content.setThumbnailPath(thumbnailpath);
                content.setSynopsis(synopsis);
                content.setDetailInfoUrl(detailInfoUrl);
                content.setUriIndex(uriIndex);
                content.setPlaytime(playtime);
                content.setStartAt(startAt);
                content.setDuration(duration);
                content.setReceivedSize(lReceiveSize);
                content.setReceivingSize(lReceiveSize);
                content.setFileSize(lFileSize);
                content.setDownloadPercent(percent);
                content.setDownloadCompleted(complete);
                content.setExpirationDate(expirationDate);
                content.setTotalExpirationCount(totalExpirationCount);
                content.setExpirationCount(expirationCount);
                content.setTotalExpirationPlaytime(totalExpirationPlaytime);
                content.setExpirationPlaytime(expirationPlaytime);
                content.setExpirationRefreshPopup(bExpirationRefreshPopup);
                content.setContentExpired(bContentExpired);
                content.setVideoWidth(videoWidth);
                content.setVideoHeight(videoHeight);
                content.setBitrate(bitrate);
                content.setAudioFile(bAudioFile);
                content.setIntro(bIntro);
                content.setLive(bLive);
                content.setVr(bVR);
                content.setAudioWaterMark(AudioWaterMark);
                content.setForensicWaterMark(ForensicWatermark);
            } else {
                Log.e(TAG, String.format("getBratetixContent of Index %d is Fail.", nIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Parcels come from a pool, so both are recycled in finally, including after a failed
            // invoke.
            parcelRequest.recycle();
            parcelReply.recycle();
        }
    }

    /**
     * Writes each field of an entry to the debug log on its own line.
     */
    private void dump(BratetixContent content) {
        Log.d(TAG, "company:" + content.getCompany());
        Log.d(TAG, "course:" + content.getCourse());
        Log.d(TAG, "subcourse:" + content.getSubCourse());
        Log.d(TAG, "teacher:" + content.getTeachar());
        Log.d(TAG, "thumbnailpath:" + content.getThumbnailPath());
        Log.d(TAG, "screenshotpath:" + content.getScreenShotPath());
        Log.d(TAG, "uriIndex:" + content.getUriIndex());
        Log.d(TAG, "mediaContentKey:" + content.getMediaContentKey());
        Log.d(TAG, "mediaContentKeyMD5:" + content.getMediaContentKeyMD5());
        Log.d(TAG, "synopsis:" + content.getSynopsis());
        Log.d(TAG, "detailInfoUrl:" + content.getDetailInfoUrl());
        Log.d(TAG, "playtime:" + content.getPlaytime());
        Log.d(TAG, "lReceiveSize:" + content.getReceivedSize());
        Log.d(TAG, "lFileSize:" + content.getFileSize());
        Log.d(TAG, "percent:" + content.getDownloadPercent());
        Log.d(TAG, "complete:" + content.isCompleted());
        Log.d(TAG, "expirationDate:" + content.getExpirationDate());
        Log.d(TAG, "totalExpirationCount:" + content.getTotalExpirationCount());
        Log.d(TAG, "expirationCount:" + content.getExpirationCount());
        Log.d(TAG, "totalExpirationPlaytime:" + content.getTotalExpirationPlaytime());
        Log.d(TAG, "expirationPlaytime:" + content.getExpirationPlaytime());
        Log.d(TAG, "bExpirationRefreshPopup:" + content.getExpirationRefreshPopup());
        Log.d(TAG, "bContentExpired:" + content.isContentExpirated());
        Log.d(TAG, "videoWidth:" + content.getVideoWidth());
        Log.d(TAG, "videoHeight:" + content.getVideoHeight());
        Log.d(TAG, "bIntro:" + content.isIntro());
        Log.d(TAG, "bLive:" + content.isLive());
        Log.d(TAG, "AudioWatermark:" + content.getAudioWaterMark());
        Log.d(TAG, "ForensicWatermark:" + content.getForensicWaterMark());
    }

    /**
     * Returns the live list entry, not a copy, for the first key that matches by equals(). Every
     * entry needs a non-null key, because the call is made on the entry's key. The lock is
     * re-entrant, so callers may already hold it.
     */
    private BratetixContent findBratetixContent(String mck) {
        synchronized (mDownloadContentList) {
            for (BratetixContent iter : mDownloadContentList) {
                if (iter.getMediaContentKey().equals(mck)) {
                    Log.d(TAG, String.format("findBratetixContent %s -> %s", mck, iter.toString()));
                    return iter;
                }
            }
        }
        return null;
    }

    /**
     * One past the highest uri index listed, or 0 for an empty list; gaps are never reused. With
     * indexes 0, 3 and 1, the result is 4.
     */
    private int nextUriIndex() {
        int index = 0;
        synchronized (mDownloadContentList) {
            for (BratetixContent iter : mDownloadContentList) {
                index = Math.max(index, iter.getUriIndex() + 1);
            }
        }
        return index;
    }

    /**
     * Database rows are merged first and the native content list second. An item whose key is
     * already listed is skipped, so database rows win over native ones with the same key, and
     * entries already in memory are not updated.
     */
    private void refreshDownloadContentList() {
        synchronized (mDownloadContentList) {
            Vector<BratetixContent> list = mDBHelper.list();
            for (BratetixContent iter : list) {
                if (findBratetixContent(iter.getMediaContentKey()) == null) {
                    synchronized (mDownloadContentList) {
                        // As load() gives it: one past the highest index listed.
                        iter.setUriIndex(nextUriIndex());
                        mDownloadContentList.add(iter);
                        Log.d(TAG, "-------- refresh PallyconDownloaderList --------");
                        Log.d(TAG, iter.toString());
                        Log.d(TAG, "++++++++ refresh PallyconDownloaderList ++++++++");
                    }
                }
            }
        }
        Parcel parcelRequest = Parcel.obtain();
        Parcel parcelReply = Parcel.obtain();

        try {
            parcelRequest.writeInt(INVOKE_ID_GET_CONTENT_LIST_INFO);
            invoke(this, parcelRequest, parcelReply);
            // The native side writes the list in the format BratetixContent.CREATOR reads; each
            // native item keeps the uri index carried in that data.
            ArrayList<BratetixContent> resultList = parcelReply.createTypedArrayList(BratetixContent.CREATOR);
            for (BratetixContent iter : resultList) {
                if (findBratetixContent(iter.getMediaContentKey()) == null) {
                    synchronized (mDownloadContentList) {
                        mDownloadContentList.add(iter);
                        Log.d(TAG, "-------- refreshDownloadContentList --------");
                        Log.d(TAG, iter.toString());
                        Log.d(TAG, "++++++++ refreshDownloadContentList ++++++++");
                    }
                }
            }
            resultList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcelRequest.recycle();
            parcelReply.recycle();
        }
    }

    /**
     * Rewinds the request before the call and the reply after it, so callers write from the start
     * and read from the start. A non-zero code becomes a RuntimeException carrying that code,
     * which each caller here catches.
     */
    private static void invoke(BratetixStorage manager, Parcel request, Parcel reply) {
        request.setDataPosition(0);
        int returnCode = manager.invoke(request, reply);
        reply.setDataPosition(0);
        if (returnCode != 0) {
            throw new RuntimeException("failure code: " + returnCode);
        }
    }

    private void incRef() {
        mRefCount++;
    }

    private void decRef() {
        mRefCount--;
    }

    /**
     * StorageManager NDK 내부에서 지원하는 제어 함수
     *
     * @param request 파라미터
     * @param reply   응답 데이터
     * @return int 형 결과 값, 0 : 성공, 그외 : 음수
     */
    public int invoke(Parcel request, Parcel reply) {
        // Returns -8613 without a native instance; the same value comes back from load(),
        // unload(), download() and remove() in their no-instance cases.
        if (mInstance != 0) {
            return native_invoke(mInstance, request, reply);
        }
        return -8613;
    }

    /**
     * Bratetix Storage 의 사용량을 가져오는 함수
     *
     * @param type BratetixStorage.TYPE_CACHE, ... TYPE_DOWNLOAD, ...TYPE_ALL 이 들어가야 함
     * @return 사용량 byte(pixel 이 아님)
     */

    public long getUsedSize(int type) {
        // Reports 0 bytes when no native instance exists.
        if (mInstance != 0) {
            return native_getUsedSize(mInstance, type);
        }
        return 0;
    }

    /**
     * 캐쉬를 모두 삭제하는 함수
     */

    public void clearCache() {
        // The stream folder is deleted even without a native instance; the native cache is cleared
        // only when one exists.
        Utils.deleteDirectory(getNoBratetixStreamPath());
        if (mInstance != 0) {
            native_clearCache(mInstance);
        }
    }

    /**
     * Returns an empty string without a native instance.
     */
    protected String decript(String data) {
        if (mInstance != 0) {
            return native_decrypt(mInstance, data);
        }
        return "";
    }

    /**
     * Returns -1000 without a native instance; load() treats only 0 as success.
     */
    protected int downloadFile(String url, String targetFilePath) {
        if (mInstance != 0) {
            return native_downloadFile(mInstance, url, targetFilePath);
        }
        return -1000;
    }

    protected String getMediaInfoJson(Uri uri) {
        // Passes the handle through even when it is 0.
        return native_getMediaInfoJson(mInstance, uri.toString());
    }

    /**
     * 컨텐츠를 로드하는 함수
     *
     * @param path             로드할 컨텐츠의 경로
     * @param extraDrmParam    DRM 파라미터를 위해 추가한 변수
     * @param content          로드할 컨텐츠 정보 가져오기
     * @return int 형 결과 값, 0 : 성공, 그외 : 음수
     */

    public int load(String path, String extraDrmParam, BratetixContent content) {
        // Gets the media info JSON from native code; null gives -8802. An .mpd item with no error
        // is handled entirely in Java and returns 0. A JSON reply with error set to true is logged
        // and still passed to native_load. Text that isn't JSON is read as a number minus 8000:
        // "-5" gives -8005, and text that isn't numeric gives -8633.
        int ret = -8613;
        if (mInstance != 0) {
            String mediaInfo = native_getMediaInfoJson(mInstance, path);
            if (mediaInfo == null) return -8802;

            if (SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
                try {
                    JSONObject json = new JSONObject(mediaInfo);
                    if (!json.getBoolean("error")) {
                        JSONArray array = json.getJSONObject("result").getJSONArray("items");
                        JSONObject object = array.getJSONObject(0);
                        String downloadUrl = object.getJSONObject("file").getString("media_url");
                        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                        if (fileName.contains(".mpd")) {
                            // A missing drm object or license_url leaves this empty, and the API
                            // level and DRM agent checks are then skipped.
                            String licenseUrl = "";
                            try {
                                licenseUrl = object.getJSONObject("drm").getString("license_url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (licenseUrl != null && licenseUrl.length() > 0) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    return -1015;
                                }
                                if (mWVMAgent == null) {
                                    return -1015;
                                }
                            }
                            // When the key is already listed, all setup below is skipped and the
                            // existing entry is only flagged as loaded and copied out.
                            String mck = object.getJSONObject("attr").getString("media_content_key");
                            BratetixContent foundContent = findBratetixContent(mck);
                            synchronized (mDownloadContentList) {
                                boolean bJsonDirty = false;
                                if (foundContent == null) {
                                    // If the folder can't be created, no assets are fetched and
                                    // play_at and file_size are left unchanged, but the entry is
                                    // still built, stored and listed.
                                    String saveDirPath = getNoBratetixDownloadPath() + "/" + Utils.makeMD5(object.getJSONObject("attr").getString("media_content_key"));
                                    if (Utils.makeDirectory(saveDirPath)) {
                                        if (object.getJSONObject("file").has("poster_url")) {
                                            try {
                                                String postUrl = object.getJSONObject("file").getString("poster_url");
                                                if (postUrl.startsWith("http://") || postUrl.startsWith("https://")) {
                                                    String savePath = saveDirPath + postUrl.substring(postUrl.lastIndexOf('/'));
                                                    int nResult = downloadFile(postUrl, savePath);
                                                    if (nResult == 0) {
                                                        object.getJSONObject("file").put("poster_url", savePath);
                                                        bJsonDirty = true;
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Only the "big" thumbnail is fetched, with the same URL
                                        // and path rules as the poster.
                                        if (object.getJSONObject("file").has("thumbnail_url")) {
                                            try {
                                                String postUrl = object.getJSONObject("file").getJSONObject("thumbnail_url").getString("big");
                                                if (postUrl.startsWith("http://") || postUrl.startsWith("https://")) {
                                                    String savePath = saveDirPath + postUrl.substring(postUrl.lastIndexOf('/'));
                                                    int nResult = downloadFile(postUrl, savePath);
                                                    if (nResult == 0) {
                                                        object.getJSONObject("file").getJSONObject("thumbnail_url").put("big", savePath);
                                                        bJsonDirty = true;
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        try {
                                            // The stored copy starts with a play position of 0.
                                            object.getJSONObject("attr").put("play_at", 0);
                                            bJsonDirty = true;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Estimate the file size from the highest audio and video bandwidths in the MPD
                                        try {
                                            // Runs only when the stated size is 0 and the
                                            // duration, converted from milliseconds with integer
                                            // division, is at least one second; 600500 ms gives
                                            // 600 s. A bandwidth string that isn't an int makes
                                            // parseInt throw, which is printed, and the size stays
                                            // 0. invalid_file_size tells onComplete to replace the
                                            // estimate with the measured folder size.
                                            long fileSize = object.getJSONObject("attr").getLong("file_size");
                                            int duration = object.getJSONObject("attr").getInt("duration") / 1000;
                                            int totalAudioBandwidth = 0;
                                            int totalVideoBandwidth = 0;
                                            if (fileSize == 0 && duration > 0) {
                                                MpdTrackSelector trackSelector = new MpdTrackSelector(mContext);
                                                if (trackSelector.parseMpd(Uri.parse(downloadUrl))) {
                                                    for (int period = 0; period < trackSelector.getNumberOfPeriod(); period++) {
                                                        for (int audioAdaptiveSet = 0; audioAdaptiveSet < trackSelector.getNumberOfAudioAdaptiveSet(period); audioAdaptiveSet++) {
                                                            ArrayList<String> audioBandwidthArray = trackSelector.getAudioBandwidthList(period, audioAdaptiveSet);
                                                            for (String bandwidth : audioBandwidthArray) {
                                                                if (totalAudioBandwidth < Integer.parseInt(bandwidth)) {
                                                                    totalAudioBandwidth = Integer.parseInt(bandwidth);
                                                                }
                                                            }
                                                        }
                                                        for (int videoAdaptiveSet = 0; videoAdaptiveSet < trackSelector.getNumberOfVideoAdaptiveSet(period); videoAdaptiveSet++) {
                                                            ArrayList<String> videoBandwidthArray = trackSelector.getVideoBandwidthList(period, videoAdaptiveSet);
                                                            for (String bandwidth : videoBandwidthArray) {
                                                                if (totalVideoBandwidth < Integer.parseInt(bandwidth)) {
                                                                    totalVideoBandwidth = Integer.parseInt(bandwidth);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The estimate uses the largest audio bandwidth plus
                                                    // the largest video bandwidth, in bits per second,
                                                    // over the whole duration. For example, (128000 +
                                                    // 2000000) / 8 = 266000 bytes/s, and 266000 * 600 s
                                                    // = 159600000 bytes. The division by 8 truncates
                                                    // first; the product is a long.
                                                    fileSize = ((totalAudioBandwidth + totalVideoBandwidth) / 8) * (long) duration;
                                                    object.getJSONObject("attr").put("file_size", fileSize);
                                                    object.getJSONObject("attr").put("invalid_file_size", true);
                                                    bJsonDirty = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (object.has("subtitles") && !object.isNull("subtitles")) {
                                            JSONArray subtitles = object.getJSONArray("subtitles");
                                            for (int i=0; i<subtitles.length(); i++) {
                                                String postUrl = subtitles.getJSONObject(i).getString("subtitle_url");
                                                if (postUrl.startsWith("http://") || postUrl.startsWith("https://")) {
                                                    String savePath = saveDirPath + postUrl.substring(postUrl.lastIndexOf('/'));
                                                    int nResult = downloadFile(postUrl, savePath);
                                                    if (nResult == 0) {
                                                        subtitles.getJSONObject(i).put("subtitle_url", "file://" + savePath);
                                                        bJsonDirty = true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // mediaInfo is re-serialized only when something changed; the
                                    // database receives the whole root JSON object either way.
                                    if (bJsonDirty) {
                                        mediaInfo = json.toString();
                                    }

                                    foundContent = new BratetixContent();
                                    Utils.getMediaInfoByJson(mediaInfo, foundContent);
                                    foundContent.setContentType(BratetixContent.EXT_DRM_CONTENT);
                                    // The uri index is one past the highest index listed, so
                                    // it matches no other entry.
                                    foundContent.setUriIndex(nextUriIndex());
                                    mDBHelper.insert(mck, json);
                                    mDownloadContentList.add(foundContent);
                                }
                                // Runs for both new and existing entries. The caller gets a copy,
                                // so changing it does not touch the list entry.
                                foundContent.setDownloadError(false);
                                foundContent.setLoaded(true);
                                copyBratetixContent(foundContent, content);
                                Log.d(TAG, "load : " + foundContent.toString());
                                return 0;
                            }
                        }
                    } else {
                        Log.e(TAG, "getMediaInfo Error : " + mediaInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        return Integer.parseInt(mediaInfo) - 8000;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return -8633;
                    }
                }
            }
            ret = native_load(mInstance, "media_info_d://" + mediaInfo, extraDrmParam);

            if (ret >= 0) {
                getBratetixContent(ret, content);
                BratetixContent foundContent = findBratetixContent(content.getMediaContentKey());
                synchronized (mDownloadContentList) {
                    if (foundContent == null) {
                        foundContent = new BratetixContent();
                        mDownloadContentList.add(foundContent);
                    }
                    content.setDownloadError(false);
                    content.setLoaded(true);
                    copyBratetixContent(content, foundContent);
                }
                return 0;
            }
        }
        return ret;
    }

    /**
     * Native code maps the path to an index, which is matched against uri indexes of any content
     * type. The caller receives a copy, or null when no instance exists or nothing matches.
     */
    public BratetixContent getDownloadBratetixContent(String path) {
        if (mInstance != 0) {
            int index = native_getDownloadedContentByPath(mInstance, path);

            synchronized (mDownloadContentList) {
                for (BratetixContent iter : mDownloadContentList) {
                    if (iter.getUriIndex() == index) {
                        BratetixContent content = new BratetixContent();
                        copyBratetixContent(iter, content);
                        return content;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 로딩 취소 함수
     */

    public void cancelLoad() {
        if (mInstance != 0) {
            native_cancelLoading(mInstance);
        }
    }

    /**
     * 언로드 함수
     *
     * @param key 대상인 미디어 컨텐츠 키
     * @return int 형 결과 값, 0 : 성공, 그외 : 음수
     */

    public int unload(String key) {
        // An unknown key gives -8613. For EXT_DRM_CONTENT, the running downloader, the database
        // row and the asset folder are deleted and the entry leaves the list; its uri index is
        // returned without any native call, and unlike remove() the downloaded media and license
        // are not touched. Native items are re-read and stay listed with the loaded flag cleared.
        int index = -8613;
        BratetixContent content = findBratetixContent(key);
        if (content != null) {
            synchronized (mDownloadContentList) {
                index = content.getUriIndex();
                content.setDownloading(false);
                content.setLoaded(false);
                Log.d(TAG, "unload : " + content.toString());
                if (content.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
                    synchronized (mPallyconDownloaderList) {
                        for (PallyconDownloader iter : mPallyconDownloaderList) {
                            if (iter.same(content)) {
                                iter.cancel();
                                iter.delete();
                                mPallyconDownloaderList.remove(iter);
                                break;
                            }
                        }
                    }
                    mDBHelper.delete(key);
                    Utils.deleteDirectory(getNoBratetixDownloadPath() + "/" + Utils.makeMD5(key));
                    mDownloadContentList.remove(content);
                    return index;
                } else {
                    getBratetixContent(index, content);
                }
            }
        }
        if (mInstance != 0 && index >= 0) {
            return native_unload(mInstance, index);
        }
        return -8613;
    }

    /**
     * 컨텐츠 다운로드 시작 함수
     *
     * @param key 대상이 되는 미디어 컨텐츠 키
     * @return int 형 결과 값, 0 : 성공, 그외 : 음수(다운로드 인덱스)
     */

    public int download(String key) {
        // An unknown key gives -8638. The downloading flag is set before branching. A finished
        // EXT_DRM_CONTENT item gets onComplete after 500 ms. One whose downloader is still running
        // returns its uri index. Otherwise a new downloader starts only when init() returns 0, and
        // any other init result is returned.
        BratetixContent content = findBratetixContent(key);
        if (content == null) {
            return -8638;
        }
        final int index = content.getUriIndex();
        final BratetixContent tmp = content;
        tmp.setDownloading(true);
        if (tmp.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
            if (tmp.isCompleted()) {
                Log.d(TAG, "Already Downloaded. Send DownloadComplete Message.");
                // Delivered on the handler thread after download() has returned, so callers can
                // register or update state before the event arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mOnBratetixStorageListener) {
                            for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                                listener.onComplete(tmp);
                            }
                        }
                    }
                }, 500);
                return 0;
            } else {
                synchronized (mPallyconDownloaderList) {
                    for (PallyconDownloader downloader : mPallyconDownloaderList) {
                        if (downloader.same(tmp)) {
                            return tmp.getUriIndex();
                        }
                    }
                }
                synchronized (mPallyconDownloaderList) {
                    PallyconDownloader downloader = new PallyconDownloader(mContext, this, mHandler, tmp, mPallyconDownloaderCallback, mPallyconPath);
                    int result = downloader.init();
                    if (result == 0) {
                        mPallyconDownloaderList.add(downloader);
                        downloader.download();
                        return 0;
                    } else {
                        return result;
                    }
                }
            }
        }

        Log.d(TAG, "download >>> " + key + " " + index);

        if (mInstance != 0 && index >= 0) {
            // Equal received and total sizes count as finished, and onComplete is posted without a
            // native call. Otherwise native_download's own result is returned and progress arrives
            // as native events.
            if (tmp.getReceivedSize() == tmp.getFileSize()) {
                tmp.setDownloadCompleted(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mOnBratetixStorageListener) {
                            for (OnBratetixStorageListener listener : mOnBratetixStorageListener) {
                                listener.onComplete(tmp);
                            }
                        }
                    }
                }, 500);
                return 0;
            } else {
                return native_download(mInstance, index);
            }
        }
        return -8613;
    }

    /**
     * 최근의 에러 메시지 내용을 가져오는 함수
     *
     * @return String 형태의 에러 메시지
     */

    public String getLastError() {
        // Returns null, not an empty string, without a native instance.
        if (mInstance != 0) {
            return native_getLastError(mInstance);
        }
        return null;
    }

    /**
     * Bratetix Storage에서 컨텐츠 삭제 (캐쉬, 다운로드 상관없음)
     *
     * @param key 대상이 되는 미디어 컨텐츠 키
     * @return 삭제 성공시 해당 컨텐츠의 Index 값( >= 0 ), 실패시 음수
     */
    public int remove(String key) {
        // A forensic watermark is sent to native code as a hex number after any "0x" prefix is
        // stripped, so "0x1A2B" becomes 6699. Text that isn't hex, or that is beyond a signed
        // 64-bit value, makes parseLong throw out of remove().
        BratetixContent content = findBratetixContent(key);
        if (mInstance != 0 && content != null) {

            if (content.hasForensicWaterMark()) {
                String strForensicWatermark = content.getForensicWaterMark();
                if (strForensicWatermark.startsWith("0x")) {
                    strForensicWatermark = strForensicWatermark.substring(2);
                }
                native_removeEncryptPatterns(mInstance, Long.parseLong(strForensicWatermark, 16));
            }

            // Type-2 removal cancels a running download and clears the DB row, the downloaded
            // files, the offline license and the asset folder. Each step's exception is only
            // printed, so later steps still run.
            if (content.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
                // The uri index is read before the entry leaves the list and is returned as the
                // result. The content-list lock is taken before the downloader-list lock, as in
                // unload(); taking them in the other order elsewhere could deadlock.
                int index = content.getUriIndex();
                synchronized (mDownloadContentList) {
                    synchronized (mPallyconDownloaderList) {
                        for (PallyconDownloader iter : mPallyconDownloaderList) {
                            if (iter.same(content)) {
                                iter.cancel();
                                mPallyconDownloaderList.remove(iter);
                                break;
                            }
                        }
                        mDBHelper.delete(content.getMediaContentKey());

                        try {
                            Log.d(TAG, "delete " + content.getMediaContentKey());

                            new PallyconDownloadTask(mContext, Uri.parse(content.getMediaUrl()),
                                    content.getMediaContentKey(), null, null, mPallyconPath, null, null)
                                    .removeDownloadContent();

                            mWVMAgent.removeLicense(C.WIDEVINE_UUID, content.getLicenseUrl(), Uri.parse(content.getMediaUrl()), "", content.getUploadFileKey(), "");
                        } catch (PallyconDownloadException e) {
                            e.printStackTrace();
                        } catch (PallyconDrmException e) {
                            e.printStackTrace();
                        } catch (NetworkConnectedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Utils.deleteDirectory(getNoBratetixDownloadPath() + "/" + Utils.makeMD5(content.getMediaContentKey()));
                        mDownloadContentList.remove(content);
                    }
                }
                return index;
            } else {
                // The entry leaves the list only when native removal returns 0 or more, and the
                // native result is returned either way.
                int nRet = native_remove(mInstance, content.getUriIndex());
                if (nRet >= 0) {
                    synchronized (mDownloadContentList) {
                        mDownloadContentList.remove(content);
                    }
                }
                return nRet;
            }
        }
        return -8613;
    }

    /**
     * 네트워크 지연 시 동작 설정
     *
     * @param timeoutInMilliSec 네트워크 타임아웃 시간 milli sec
     * @param maxRetry          최대 연결 시도 회수
     */

    public void setNetworkTimeout(int timeoutInMilliSec, int maxRetry) {
        // Request layout is the preference id, the timeout key, the timeout in milliseconds and
        // the retry count. Without an instance nothing is sent, and failures are only printed, so
        // callers get no result.
        Log.d(TAG, String.format("setNetworkTimeout timeout %d retry %d", timeoutInMilliSec, maxRetry));
        if (mInstance != 0) {
            Parcel parcelRequest = Parcel.obtain();
            Parcel parcelReply = Parcel.obtain();
            try {
                parcelRequest.writeInt(INVOKE_ID_SET_PREPERENCE);
                parcelRequest.writeInt(INVOKE_KEY_PREPERENCE_NETWORK_TIMEOUT);
                parcelRequest.writeInt(timeoutInMilliSec);
                parcelRequest.writeInt(maxRetry);
                invoke(this, parcelRequest, parcelReply);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcelRequest.recycle();
                parcelReply.recycle();
            }
        }
    }

    /**
     * 캐쉬 사용량 설정
     *
     * @param cacheSizeInMB 설정 하려는 사용량 MB
     */

    public void setCacheSize(int cacheSizeInMB) {
        // Request layout is the preference id, the cache-size key and the size in MB; as with the
        // timeout, failures are only printed.
        Log.d(TAG, String.format("setCacheSize %dMB", cacheSizeInMB));
        if (mInstance != 0) {
            Parcel parcelRequest = Parcel.obtain();
            Parcel parcelReply = Parcel.obtain();
            try {
                parcelRequest.writeInt(INVOKE_ID_SET_PREPERENCE);
                parcelRequest.writeInt(INVOKE_KEY_PREPERENCE_SET_CACHE_SIZE);
                parcelRequest.writeInt(cacheSizeInMB);
                invoke(this, parcelRequest, parcelReply);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcelRequest.recycle();
                parcelReply.recycle();
            }
        }
    }

    /**
     * Invoked from native code, on a native thread. Keep its name and signature. managerRef must
     * be the BratetixStorage passed to native_setDevice. The message hands work off to the handler's
     * Looper thread.
     */
    private static void postEventFromNative(Object managerRef, int type, int arg1, long arg2, Object obj) {
        // Parcel-carrying types pass obj through; error, progress and complete box arg2 as a Long.
        // arg1 becomes msg.arg1, the uri index the handler matches. For example, type 1 with arg1
        // 3 and arg2 1048576 sets the receiving size of the entry with uri index 3 to 1048576.
        Log.d(TAG, String.format("postEventFromNative %d %d %d ", type, arg1, arg2));
        // managerRef is cast without a type check, so it must be a BratetixStorage or null.
        BratetixStorage sm = (BratetixStorage) managerRef;
        if (sm == null) {
            Log.e(TAG, "StorageManager null");
            return;
        }
        Handler h = sm.mHandler;
        Message m;
        if (h != null) {
            if ((type == SMCC_DRM_CALLBACK_KIND) ||
                    (type == SMCC_DRM_CALLBACK_INFO) ||
                    (type == SMCC_DRM_CALLBACK_REFRESH) ||
                    (type == SMCC_CACHE_THUMBNAIL) ||
                    (type == SMCC_PLAY_CALLBACK_KIND) ||
                    (type == SMCC_LMS_CALLBACK_INFO)) {
                m = sm.mHandler.obtainMessage(type, arg1, 0, obj);
            } else {
                m = sm.mHandler.obtainMessage(type, arg1, 0, new Long(arg2));
            }

            sm.mHandler.sendMessage(m);

        } else {
            Log.e(TAG, "Handler is NULL");
        }
    }

    /**
     * Each register/unregister pair below locks the vector that the matching handler case iterates
     * over; duplicates are kept, and unregistering removes one copy.
     */
    public void registerBratetixStorageListener(OnBratetixStorageListener listener) {
        synchronized (mOnBratetixStorageListener) {
            mOnBratetixStorageListener.add(listener);
        }
    }

    public void unregisterBratetixStorageListener(OnBratetixStorageListener listener) {
        synchronized (mOnBratetixStorageListener) {
            mOnBratetixStorageListener.remove(listener);
        }
    }

    public void registerBratetixPlayerDRMListener(BratetixPlayerDRMListener listener) {
        synchronized (mBratetixPlayerDRMListener) {
            mBratetixPlayerDRMListener.add(listener);
        }
    }

    public void unregisterBratetixPlayerDRMListener(BratetixPlayerDRMListener listener) {
        synchronized (mBratetixPlayerDRMListener) {
            mBratetixPlayerDRMListener.remove(listener);
        }
    }

    protected void registerBratetixPlayerLMSListener(BratetixPlayerLMSListener listener) {
        synchronized (mBratetixPlayerLMSListener) {
            mBratetixPlayerLMSListener.add(listener);
        }
    }

    protected void unregisterBratetixPlayerLMSListener(BratetixPlayerLMSListener listener) {
        synchronized (mBratetixPlayerLMSListener) {
            mBratetixPlayerLMSListener.remove(listener);
        }
    }

    public void registerBratetixPlayerThumbnailListener(BratetixPlayerThumbnailListener listener) {
        synchronized (mBratetixPlayerThumbnailListener) {
            mBratetixPlayerThumbnailListener.add(listener);
        }
    }

    public void unregisterBratetixPlayerThumbnailListener(BratetixPlayerThumbnailListener listener) {
        synchronized (mBratetixPlayerThumbnailListener) {
            mBratetixPlayerThumbnailListener.remove(listener);
        }
    }

    public void registerBratetixPlayerCallbackListener(BratetixPlayerCallbackListener listener) {
        synchronized (mBratetixPlayerCallbackListener) {
            mBratetixPlayerCallbackListener.add(listener);
        }
    }

    public void unregisterBratetixPlayerCallbackListener(BratetixPlayerCallbackListener listener) {
        synchronized (mBratetixPlayerCallbackListener) {
            mBratetixPlayerCallbackListener.remove(listener);
        }
    }

    /**
     * 서비스 업체 message request send 함수
     *
     * @param customer    서비스 업체
     * @param callbackUrl 전송할 서버 url
     * @param postData    url date parameter
     * @return request 함수에서 반환된 문자열 정보
     */
    protected String getCallback(String customer, String callbackUrl, String postData) {
        // Passes the handle through even when it is 0.
        return native_getCallback(mInstance, customer, callbackUrl, postData);
    }

    /**
     * The bodies come from the libraries loaded in the constructor. JNI binds them by package,
     * class and method name, so renaming this class, its package or any of these methods breaks
     * the binding.
     */
    private native void native_cancelLoading(long instance);

    private native void native_clearCache(long instance);

    private native String native_decrypt(long instance, String data);

    private native int native_download(long instance, int index);

    private native long native_getUsedSize(long instance, int type);

    private native String native_getVersion(long instance);

    private native String native_checkVersion();

    private native void native_finalize(long instance);

    private native int native_load(long instance, String path, String extraDrmParam);

    private native int native_loadByIndex(long instance, int index, String extraDrmParam);

    private native int native_unload(long instance, int index);

    private native String native_getLastError(long instance);

    private native int native_remove(long instance, int index);

    private native long native_initialize(Object context, String key, String expireDate, String packageName);

    private native int native_setDevice(Object context, long instance, String path, String id, String md5, boolean isTablet);

    private native int native_checkLiveStream(String url);

    private native int native_getDownloadedContent(long instance);

    private native int native_getDownloadedContentByPath(long instance, String path);

    private native int native_invoke(long instance, Parcel request, Parcel reply);

    private native int native_downloadFile(long instance, String url, String path);

    private native void native_loadLibrary(long instance, String libraryName);

    private native void native_removeEncryptPatterns(long instance, long patterns);

    private native String native_getCallback(long instance, String customer, String url, String postData);

    private native void native_setUserAgent(long instance, String userAgent);

    private native int native_refreshDrm(long instance, int index);

    private native int native_refreshDrm(long instance, Parcel index);

    private native String native_getMediaInfoJson(long instance, String url);

    private native int native_startReport(long instance, String path);

    private native int native_sendStoredLMS(long instance, String id, String model, String os);

    /**
     * Runs on a new thread for each call, and the listener is called on that thread. The split
     * uses an arithmetic shift, so 0x00020005 gives code 2 and count 5, while 0xFFFF0003 gives
     * code -1 and count 3.
     */
    public void sendStoredLMS(final StoredLMSListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int nRet = native_sendStoredLMS(mInstance, Utils.getPlayerId(mContext), Build.MODEL, Build.VERSION.RELEASE);
                // upper 16 bits: result code, lower 16 bits: count
                int code = (nRet & 0xffff0000) >> 16;
                int count = nRet & 0xffff;
                listener.onSendComplete(code, count);
            }
        });
        t.start();
    }

    /**
     * Takes its own copy of the list at construction, so later list changes don't affect which
     * items are refreshed. It runs on the executor thread, and both listener calls happen there.
     */
    private class DRMUpdater implements Runnable {
        BratetixPlayerDRMUpdateListener mListener;
        ArrayList<BratetixContent> mExpiredContentList = new ArrayList<BratetixContent>();
        int mExpiredCount;

        DRMUpdater(BratetixPlayerDRMUpdateListener listener, ArrayList<BratetixContent> expiredContentList) {
            mListener = listener;
            mExpiredContentList.addAll(expiredContentList);
            mExpiredCount = mExpiredContentList.size();
        }

        @Override
        public void run() {
            mListener.onDRMUpdateStart();

            Parcel pIndexes = Parcel.obtain();

            try {
                // Parcel layout is a count, then each media content key as a string; the Parcel is
                // rewound so native code reads it from the start.
                pIndexes.writeInt(mExpiredContentList.size());
                for (BratetixContent iter : mExpiredContentList) {
                    pIndexes.writeString(iter.getMediaContentKey());
                }

                pIndexes.setDataPosition(0);

                native_refreshDrm(mInstance, pIndexes);

                // Calls the public getBratetixContent for each key. For natively managed items
                // this re-reads native fields into the listed entry, so callers see refreshed
                // limits. If anything throws, onDRMUpdateComplete is skipped, although
                // onDRMUpdateStart was already called.
                synchronized (mDownloadContentList) {
                    for (BratetixContent iter : mExpiredContentList) {
                        getBratetixContent(iter, iter.getMediaContentKey());
                    }
                }

                mListener.onDRMUpdateComplete();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pIndexes.recycle();
            }

            mExpiredContentList.clear();
            mExpiredContentList = null;
            mExpiredCount = 0;
        }
    }

    /**
     * Builds a BratetixContent through its Parcel constructor; newArray returns an array of the
     * requested size with null elements.
     */
    private static final Parcelable.Creator<BratetixContent> CREATOR = new Parcelable.Creator<BratetixContent>() {
        @Override
        public BratetixContent createFromParcel(Parcel parcel) {
            return new BratetixContent (parcel);
        }

        @Override
        public BratetixContent[] newArray(int i) {
            return new BratetixContent[i];
        }
    };
}
