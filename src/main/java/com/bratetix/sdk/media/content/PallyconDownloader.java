/*
 * Wraps one content download and its license, turning events from the download task into Callback
 * calls. Along the way it keeps the shared BratetixContent object's percent, received size,
 * completion flag and local URL up to date. The constructor also parses the remote manifest and,
 * when that succeeds, writes a manifest holding only the best-quality tracks and points the task
 * at it. Errors reach onError as negative codes from three places: the task's event listener, its
 * finish callback, and a DRM session listener that BratetixStorage holds while the task runs.
 * onComplete can come from either onPostExecute or onDownloadFinish.
 */
package com.bratetix.sdk.media.content;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.util.Log;
import com.pallycon.widevinelibrary.MpdTrackSelector;
import com.pallycon.widevinelibrary.NetworkConnectedException;
import com.pallycon.widevinelibrary.PallyconDownloadException;
import com.pallycon.widevinelibrary.PallyconDownloadTask;
import com.pallycon.widevinelibrary.PallyconDrmException;
import com.pallycon.widevinelibrary.PallyconServerResponseException;
import com.pallycon.widevinelibrary.PallyconWVMSDK;
import com.pallycon.widevinelibrary.PallyconWVMSDKFactory;
import com.pallycon.widevinelibrary.UnAuthorizedDeviceException;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

/**
 * Downloads one BratetixContent through a PallyconDownloadTask and reports progress, completion and
 * errors to Callback. The constructor builds the task, init() fetches the Widevine license, and
 * download() starts the task.
 */
public class PallyconDownloader {
    private final String TAG = PallyconDownloader.class.getSimpleName();

    /**
     * Every method receives the same mBratetixContent instance, updated in place before the call,
     * and error is a negative code.
     */
    public interface Callback {
        void onProgress(BratetixContent content);
        void onComplete(BratetixContent content);
        void onError(BratetixContent content, int error);
    }

    private Context mContext;
    private BratetixStorage mBratetixStorage;
    private Handler mHandler;
    private BratetixContent mBratetixContent;
    private Callback mCallback;
    /**
     * Stays null when the task constructor throws, which init() checks for.
     */
    private PallyconDownloadTask mDownloadTask;

    private PallyconDownloadTask.PallyconDownloadEventListener mPallyconDownloadEventListener = new PallyconDownloadTask.PallyconDownloadEventListener() {
        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            // DRM session errors from BratetixStorage reach onError only between this registration
            // and its removal in onPostExecute.
            mBratetixStorage.registerDrmSessionManagerListenerList(mDrmSessionManagerListener);
        }

        @Override
        public void onPostExecute() {
            Log.d(TAG, "onPostExecute");
            mBratetixStorage.removeDrmSessionManagerListenerList(mDrmSessionManagerListener);

            try {
                // Completion and the local URL are stored only when the task reports everything
                // downloaded. If this check throws, the exception is only printed and Callback
                // hears nothing.
                if (mDownloadTask.isDownloadCompleted()) {
                    mBratetixContent.setDownloadCompleted(true);
                    mBratetixContent.setLocalMediaUrl(mDownloadTask.getLocalUri(Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey()).toString());
                    if (mCallback != null) {
                        mCallback.onComplete(mBratetixContent);
                    }
                }
            } catch (NetworkConnectedException e) {
                e.printStackTrace();
            } catch (PallyconDownloadException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(String mpdFilename, long downloadedSize, long totalSize, int percent, int total, int progress) {
            Log.d(TAG, String.format("onProgressUpdate mck %s fileName %s downloadedSIze %d totalSize %d percent %d totalCount %d currentCount %d",
                    mBratetixContent.getMediaContentKey(),
                    mpdFilename,
                    downloadedSize,
                    totalSize,
                    percent,
                    total,
                    progress));
        }

        @Override
        public void onProgressUpdate(String mpdFilename, int total, int progress, int percent) {
            // overall percent across all files of the content
            int percentCal = ((progress - 1) * 100 + percent) / total;

            Log.d(TAG, String.format("onProgressUpdate mck %s fileName %s totalCount %d currentCount %d percent %d ==> %d",
                    mBratetixContent.getMediaContentKey(),
                    mpdFilename,
                    total,
                    progress,
                    percent,
                    percentCal));

            mBratetixContent.setDownloadPercent(percentCal);

            // Received size is estimated from the percent and skipped when the file size is not
            // positive; for example, a size of 2000 at 37 percent gives 740.
            if (mBratetixContent.getFileSize() > 0) {
                mBratetixContent.setReceivingSize(percentCal * mBratetixContent.getFileSize() / 100);
            }

            if(mCallback != null) {
                mCallback.onProgress(mBratetixContent);
            }
        }

        @Override
        public void onCancelled() {
            Log.d(TAG, "onCancelled");
        }

        @Override
        public void onNetworkError(NetworkConnectedException e) {
            e.printStackTrace();
            Log.d(TAG, "onNetworkError " + mBratetixContent.getMediaContentKey());
            if(mCallback != null) {
                // A FileNotFoundException cause is reported as -8404, and any other network error
                // as -4105.
                if(e.getCause() instanceof FileNotFoundException) {
                    mCallback.onError(mBratetixContent, -8404);
                } else {
                    mCallback.onError(mBratetixContent, -4105);
                }
            }
        }

        @Override
        public void onPallyconDownloadError(PallyconDownloadException e) {
            e.printStackTrace();
            // interrupted I/O is not reported as an error
            if(!(e.getCause() instanceof InterruptedIOException)) {
                Log.d(TAG, "onPallyconDownloadError " + mBratetixContent.getMediaContentKey());
                if (mCallback != null) {
                    mCallback.onError(mBratetixContent, -1000);
                }
            }
        }
    };

    private PallyconDownloadTask.PallyconDownloadFinishCallback mPallyconDownloadFinishCallback = new PallyconDownloadTask.PallyconDownloadFinishCallback() {
        @Override
        public void onDownloadFinish() {
            // Unlike onPostExecute, this stores the completion flag even when it is false.
            // Failures use the same codes as the event listener (-4105 network, -1000 download)
            // and return before onComplete can be sent.
            try {
                Log.d(TAG, "onDownloadFinish " + mBratetixContent.getMediaContentKey() + " isDownloadCompleted " + mDownloadTask.isDownloadCompleted());
                mBratetixContent.setDownloadCompleted(mDownloadTask.isDownloadCompleted());
                mBratetixContent.setLocalMediaUrl(mDownloadTask.getLocalUri(Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey()).toString());

            } catch (NetworkConnectedException e) {
                e.printStackTrace();
                if(mCallback != null) {
                    mCallback.onError(mBratetixContent, -4105);
                }
                return;

            } catch (PallyconDownloadException e) {
                e.printStackTrace();
                if(mCallback != null) {
                    mCallback.onError(mBratetixContent, -1000);
                }
                return;
            }

            // onComplete is gated by the content's own isCompleted, not by the task.
            if(mCallback!=null && mBratetixContent.isCompleted()){
                mCallback.onComplete(mBratetixContent);
            }
        }
    };

    /**
     * DRM session error codes are passed to Callback unchanged.
     */
    private BratetixStorage.DrmSessionManagerListener mDrmSessionManagerListener = new BratetixStorage.DrmSessionManagerListener() {
        @Override
        public void onError(int error) {
            if(mCallback != null) {
                mCallback.onError(mBratetixContent, error);
            }
        }
    };

    public PallyconDownloader(Context context, BratetixStorage bratetixStorage, Handler handler, BratetixContent bratetixContent, Callback callback, String contentPath){
        mContext = context;
        mBratetixStorage = bratetixStorage;
        mHandler = handler;
        mBratetixContent = bratetixContent;
        mCallback = callback;

        Log.d(TAG, "PallyconDownloader " + mBratetixContent);

        try {
            // If this throws, mDownloadTask stays null and the manifest step below is skipped
            // entirely.
            mDownloadTask = new PallyconDownloadTask(mContext, Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey(), mPallyconDownloadEventListener, mHandler, contentPath, null, mPallyconDownloadFinishCallback);

            MpdTrackSelector mpdTrackSelector = new MpdTrackSelector(mContext);
            // When parsing fails, the task keeps downloading the manifest at the media URL as it
            // is.
            if (mpdTrackSelector.parseMpd(Uri.parse(mBratetixContent.getMediaUrl()))) {
                /*
                 * Modified MPD includes only selected tracks.
                 */
                mpdTrackSelector.selectAll(false);

                // set track quality level to get modified MPD file.
                mpdTrackSelector.selectBestQuality();

                mpdTrackSelector.logInfo();
                String newMpdFilename = mpdTrackSelector.writeModifiedMpd();
                Log.d(TAG, "modified MPD: " +  newMpdFilename);

                // The task then downloads from the written manifest instead of the remote one.
                mDownloadTask.setModifiedMpdPath(newMpdFilename);
            }

        } catch (PallyconDownloadException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the task rather than the content, and returns false if the query throws.
     */
    public boolean isCompleted() {
        boolean completed = false;

        try {
            completed = mDownloadTask.isDownloadCompleted();
        } catch (NetworkConnectedException e) {
            e.printStackTrace();
        } catch (PallyconDownloadException e) {
            e.printStackTrace();
        }

        return completed;
    }

    /**
     * Fetches the license for the media URL and must run before download(). Returns 0 on success,
     * otherwise a negative code: the server error code negated, -8007 for an HTTP cause, -8006 for
     * an unknown host, -1015 for an unauthorized device, and -1000 for anything else, including a
     * download task that could not be built.
     */
    public int init() {
        int error = 0;
        // A task that could not be built, for a bad content path or URL, is never listed.
        if (mDownloadTask == null) {
            return -1000;
        }
        try {
            PallyconWVMSDK pallyconWVMSDK = PallyconWVMSDKFactory.getInstance(mContext);
            pallyconWVMSDK.downloadLicenseByToken(C.WIDEVINE_UUID, mBratetixContent.getLicenseUrl(), Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getLicenseToken());
        } catch (PallyconServerResponseException e) {
            e.printStackTrace();
            error = -e.getErrorCode();
        } catch (PallyconDrmException e) {
            e.printStackTrace();
            if(e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                error = -8007;
            } else if(e.getCause() instanceof UnknownHostException){
                error = -8006;
            } else {
                error = -1000;
            }

        } catch (UnAuthorizedDeviceException e) {
            e.printStackTrace();
            error = -1015;
        }

        return error;
    }

    public void download() {
        Log.d(TAG, "download " + mBratetixContent.getMediaContentKey());
        // Progress, completion and errors then arrive through the event listener and the finish
        // callback.
        mDownloadTask.execute();
    }

    public void cancel() {
        Log.d(TAG, "cancel " + mBratetixContent.getMediaContentKey());
        // The listener's onCancelled only logs, so it sends no Callback notification.
        mDownloadTask.terminate();
    }

    public void delete() {
        Log.d(TAG, "delete " + mBratetixContent.getMediaContentKey());
        // Local files are removed before the license. License removal failures are only printed
        // and are not reported.
        mDownloadTask.removeDownloadContent();

        try {
            PallyconWVMSDK pallyconWVMSDK = PallyconWVMSDKFactory.getInstance(mContext);
            pallyconWVMSDK.removeLicense(C.WIDEVINE_UUID, mBratetixContent.getLicenseUrl(), Uri.parse(mBratetixContent.getMediaUrl()),"", "","");
        } catch (PallyconDrmException e) {
            e.printStackTrace();
        } catch (UnAuthorizedDeviceException e) {
            e.printStackTrace();
        } catch (NetworkConnectedException e) {
            e.printStackTrace();
        }
    }

    public boolean same(BratetixContent target) {
        // Keys are compared ignoring case, so keys that differ only in letter case count as the
        // same content.
        return target.getMediaContentKey().equalsIgnoreCase(mBratetixContent.getMediaContentKey());
    }
}
