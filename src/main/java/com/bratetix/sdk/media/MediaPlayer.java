package com.bratetix.sdk.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetector;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetectorViaDevice;
import com.dalvilia.mcm.TMCM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayer {

	/**
	 * Call back interface for preparing of media player
	 *
	 */
	public interface OnPreparedListener {

		/**
		 * Called prepared getting media info 
		 * @param mp instance of media player
		 */
		void onPrepared(MediaPlayer mp);
	}

	/**
	 * Call back interface for complete of media player instance
	 *
	 */
	public interface OnCompletionListener {

		/**
		 * Called completed playing media content
		 * @param mp instance of media player
		 */
		void onCompletion(MediaPlayer mp);
	}	
	
	/**
	 * Call back interface for seek done of media player
	 *
	 */
	public interface OnSeekCompleteListener {

		/**
		 * Called seek done media player
		 * @param mp instance of media player
		 */
		void onSeekComplete(MediaPlayer mp);
	}		
	
	/**
	 * Call back interface for error occurred of media player
	 *
	 */
	public interface OnErrorListener {
		
		/**
		 * Called when error received and cannot play this content.
		 * 
		 * @param mp instance of media player
		 * 
		 * @param what Type of the error for received from playing engine 
		 * 
		 * @param extra Detail error list for received from playing engine
		 * 
		 * @return true if the method handled the error, false if it didn't.
		 */
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	/**
	 * Call back interface for buffering of media player instance
	 *
	 */
	public interface OnInfoListener {

		/**
		 * Called information about media status of media player instance
		 * 
		 * @param mp instance of media player
		 * 
		 * @param what Type of the information
		 * 
		 * @param extra Detail information of type
		 * 
		 * @return true if the method handled the information, false if it didn't
		 */
		boolean onInfo(MediaPlayer mp, int what, int extra);
		
		/**
		 * Mediaplayer is starting buffering
		 * 
		 * @param mp instance of media player
		 * 
		 */
		void onBufferingStart(MediaPlayer mp);
		
		/**
		 * Mediaplayer is finished buffering
		 * 
		 * @param mp instance of media player
		 * 
		 */		
		void onBufferingEnd(MediaPlayer mp);
				
		/**
		 * Mediaplayer notifies to frame drop
		 * 
		 * @param mp instance of media player
		 * 
		 */
		void onFrameDrop(MediaPlayer mp);
		
		/**
		 * Mediaplayer notifies to download rate
		 * 
		 * @param mp instance of media player
		 * 
		 * @param kbps kilo bytes per second
		 */		
		void onDownloadRate(MediaPlayer mp, int kbps);

		/**
		 * Mediaplayer notifies to list of bandwidth
		 * This is called when adaptive streaming(e.g. HLS, MPEG-DASH)
		 * 
		 * @param mp instance of media player
		 * 
		 * @param bandwidthList <br>betwith {@link BandwidthItem}<br>
		 * 
		 */		
		void onDetectBandwidthList(MediaPlayer mp, List<BandwidthItem> bandwidthList);
		
		/**
		 * Mediaplayer notifies to bandwidth
		 * This is called when adaptive streaming(e.g. HLS)
		 * 
		 * @param mp instance of media player
		 * 
		 * @param bandwidthItem from {@link BandwidthItem}
		 * 
		 */		
		void onChangedBandwidth(MediaPlayer mp, BandwidthItem bandwidthItem);
		
		void onCodecInitFail(MediaPlayer mp, String strError);
	}

	public interface OnCencDrmListener {
		void onProxyError(int nErrorCode, String strErrorMessage);
	}
	
	/**
	 * Call back interface for exists of subtitles
	 * 
	 */
	public interface OnTimedTextDetectListener {
		
		/**
		 * Called when subtitles are detected. 
		 * 
		 * @param mp instance of media player
		 * 
		 * @param nCount Number of subtitles
		 */
		void onTimedTextDetect(MediaPlayer mp, int nCount);
	}
	
	/**
	 * Call back interface for showing of subtitles
	 * 
	 */	
	public interface OnTimedTextListener {
		
		/**
		 * Called on subtitles event only for text-format subtitles
		 * 
		 * @param mp instance of media player
		 * 
		 * @param strText Subtitle text for displaying
		 */
		void onTimedText(MediaPlayer mp, String strText);
		
		/**
		 * Called on subtitles event only for other image-format subtitles except text-format
		 *  
		 * @param mp instance of media player
		 * 
		 * @param bmpSrc .bmp format image array for subtitles
		 * 
		 * @param nWidth .bmp format image width
		 * 
		 * @param nHeight .bmp format image height
		 */			
		void onTimedImage(MediaPlayer mp, byte[] bmpSrc, int nWidth, int nHeight);
	}
	
	/**
	 * Call back interface for video size of media player
	 * 
	 */	
	public interface OnVideoSizeChangedListener {
		
		/**
		 * Called size of current playing video
		 * 
		 * @param mp instance of media player
		 * 
		 * @param nWidth Width of current video
		 * 
		 * @param nHeight Height of current video
		 */		
		void onVideoSizeChanged(MediaPlayer mp, int nWidth, int nHeight);
	}
	
	/**
	 * Call back interface for performing read buffer of media player 
	 * 
	 */	
	public interface OnBufferingUpdateListener {
		
		/**
		 * Called currently performing ratio of the read buffer
		 * 
		 * @param mp instance of media player
		 * 
		 * @param percent Ratio of buffer
		 */
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnExternalDisplayDetectListener {
		void onExternalDisplayDetect(int nDisplayType, boolean bConnected);
	}
	
	private static final String TAG = MediaPlayer.class.getSimpleName();
	
	private final String mRole = "main";

	public static final String VERSION = "2.0.0";
	
	private static final boolean USE_EXO_PLAYER = true;

	private static final float MIN_PLAYBACK_RATE = 0.5f;
	
	private static final float MAX_PLAYBACK_RATE = 10f;
	public static final int QUICK = 1;
	public static final int EXACT = 2;

	private int mNetworkTimeout = 5;

	private boolean mStop = false;

	private Object mLocker = new Object();
	
	private PackageManager mPM;

	private MediaPlayerBase mMediaPlayer;
	private List<SubExoMediaPlayer> mSubMediaPlayer = new ArrayList<SubExoMediaPlayer>();
	
	private static final int RECEIVED_MEDIA_INFO = 100;
	private ExecutorService mExecutor;
	private Handler mHandler;
	private Context mContext;
	private BratetixStorage mBratetixStorage;
	private int mServerPort;

	private String mUri;
	private String mMediaContentKey;
	private String mExtraDrmParam;
	private String mLastErrorMsg;
	private String mMainDisplay = "main";
	private BratetixContent mBratetixContent = new BratetixContent();
	private BratetixContentDBHelper mDBHelper;
	private SurfaceHolder mSurfaceHolder;
	private Surface mSurface;
	private TMCM mTMCM;
	private ForensicWatermarkView mForensicWatermarkView;
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnInfoListener mInfoListener;
	private OnCencDrmListener mOnCencDrmListener;
	private OnTimedTextDetectListener mTimedTextDetectListener;
	private OnTimedTextListener mTimedTextListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnVideoSizeChangedListener mVideoSizeChangedListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	private OnExternalDisplayDetectListener mExternalDisplayDetectListener;
	private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;
	private BratetixPlayerLMSListener mBratetixPlayerLMSListener;

	private CaptureDetectLister mCaptureDetectLister;
	private EmulatorCheckerListener mEmulatorCheckerListener;
	
	private static final long CHECK_CAPTURE_PROCESS_INTERVAL = 30000L;
	// Package names of known screen recording apps
	private String[] mCapturePackageList = new String[] {
		"com.rsupport.mvagent",
		"com.sonymobile.screenrecording",
		"com.it.clipper",
		"com.screen.recording.app",
		"screenrecorder.recorder.editor",
		"net.screenrecorder.videorecording",
		"com.ezscreenrecorder"
	};	
	
	/**
	 * Looks for known screen recorders. On API 21+ it reads usage stats from the last 24 hours, so
	 * a recorder used earlier that day also matches. Older versions list running processes. It
	 * reposts itself every 30 s until the first match, then stops.
	 */
	private Runnable mCaptureChecker = new Runnable() {
		
		@Override
		public void run() {
			Log.d(TAG, "CaptureChecker Start");
			String captureProcess = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				UsageStatsManager statsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
				List<UsageStats> runningProcesses = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1), System.currentTimeMillis());
				
				if(runningProcesses != null) {
					for (UsageStats runningAppProcess : runningProcesses) {
						Log.d(TAG, "CaptureChecker >>> RunningProcesses:" + runningAppProcess.getPackageName());
						for(String process : mCapturePackageList) {
							if(runningAppProcess.getPackageName().equals(process)) {
								captureProcess = process;
								break;
							}
						}
						
						if(captureProcess != null) {
							break;
						}
					}
				}				
			}
			else {
				ActivityManager activityManager =(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
				
				if(runningProcesses != null) {
					for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningProcesses) {
						Log.d(TAG, "CaptureChecker >>> RunningProcesses:" + runningAppProcess.processName);
						for(String process : mCapturePackageList) {
							if(runningAppProcess.processName.equals(process)) {
								captureProcess = process;
								break;
							}
						}
						
						if(captureProcess != null) {
							break;
						}
					}
				}	
			}
			
			if(captureProcess != null) {
				String appName = "unknown";
				ApplicationInfo info = null;
				try {
					info = mPM.getApplicationInfo(captureProcess, 0);
				}
				catch (PackageManager.NameNotFoundException e) {
				}
				if(info != null) {
					appName = (String)mPM.getApplicationLabel(info);
				}
				// The player is told first, then the app listener.
				mMediaPlayer.reportCaptureProcess(appName, captureProcess);
				if(mCaptureDetectLister != null) {
					mCaptureDetectLister.onCaptureDetected(appName, captureProcess);
				}						
			}
			else {
				// Only rescheduled while nothing is found.
				mHandler.postDelayed(mCaptureChecker, CHECK_CAPTURE_PROCESS_INTERVAL);
			}
		}
	};
	
	private Runnable mEmulatorChecker = new Runnable() {
		
		@Override
		public void run() {
			EmulatorDetector detector = new EmulatorDetector();
			if(detector.isEmulator()) {
				Log.d(TAG, "EmulatorDetector.isEmulator() return true.");
				if(mEmulatorCheckerListener != null) {					
					mEmulatorCheckerListener.onRunningEmulator();
				}
			}
			else if (EmulatorDetectorViaDevice.isEmulator(mContext)) {
				Log.d(TAG, "EmulatorDetectorViaDevice.isEmulator() return true.");
				if(mEmulatorCheckerListener != null) {					
					mEmulatorCheckerListener.onRunningEmulator();
				}			
			}
		}
	};
	
	/**
	 * Constructor for instance of the media player
	 * 
	 * @param context Context for using android resources 
	 * 
	 * @param bratetixStorage instance of storage
	 * 
	 * @param serverPort Port of the local playback server
	 */
	public MediaPlayer(Context context, BratetixStorage bratetixStorage, int serverPort) {
		mContext = context;
		mBratetixStorage = bratetixStorage;
		mServerPort = serverPort;
		mDBHelper = BratetixContentDBHelper.getInstance(mContext);
		// A single worker, so media info fetches for URI sources run one at a time.
		mExecutor = Executors.newFixedThreadPool(1);
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread with a Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strMediaInfo;
				if(msg.what == RECEIVED_MEDIA_INFO) {					
					strMediaInfo = (String)msg.obj;
					// initStreamPlay does network work, so it runs on a new thread rather than on
					// the handler's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int nRetCode = initStreamPlay(strMediaInfo);
							if(nRetCode != 0 && mErrorListener != null) {
								((Activity)mContext).runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, nRetCode);										
									}
								});
							}
						}
					}).start();
				}
				super.handleMessage(msg);
			}
		};
		mPM = mContext.getApplicationContext().getPackageManager();
	}

	/**
	 * Parses the media info JSON, runs play callbacks and downloads for HLS/DASH items, then
	 * builds and prepares the player on the UI thread. This blocks on network calls, so it runs on
	 * its own thread. Returns 0 once the player setup has been queued, or a non-zero error code.
	 */
	private int initStreamPlay(String strMediaInfo) {
		int nRetCode = -8900;
		JSONObject jsonMediaInfo = null;		
		
		try {
			boolean bIsBratetixContent = true;
			boolean bHasAudioWatermark = false;
			String strMediaUrl = null;
			jsonMediaInfo = new JSONObject(strMediaInfo);
			
			if(!jsonMediaInfo.getBoolean("error")) {					
				JSONObject common = jsonMediaInfo.getJSONObject("result").getJSONObject("common");
				JSONArray items = jsonMediaInfo.getJSONObject("result").getJSONArray("items");
				
				for(int i = 0 ; i < items.length() ; i++) {
					JSONObject item = items.getJSONObject(i);

					// Only non-intro items count toward the audio watermark. One such item is
					// enough to select BratetixMediaPlayer below.
					if(!item.getJSONObject("attr").getBoolean("is_intro")) {
						// audio watermark 여부 확인
						bHasAudioWatermark |= !item.getJSONObject("xhttp").isNull("wm");
					}
					
					// The URL is taken before the stream filter, so after the loop strMediaUrl
					// holds the last item's URL, whatever its type.
					strMediaUrl = item.getJSONObject("file").getString("media_url");
					// Only HLS/DASH streams need callback and resource handling
					if(!strMediaUrl.contains(".m3u8") && !strMediaUrl.contains(".mpd")) {
						continue;
					}
					
					String strLicenseUrl = "";
					try {
						// A missing "drm" object throws and is caught right here. The license URL
						// then stays empty and the item is treated as having no license.
						if(!item.getJSONObject("drm").isNull("license_url"))
						strLicenseUrl = item.getJSONObject("drm").getString("license_url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// An item with a license URL is rejected below API 21 before any callback or
					// download.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && strLicenseUrl != null && strLicenseUrl.length() > 0) {
						// Android 4.x 이하에서 DRM 콘텐츠의 경우 경고 메시지 출력
						return -7109;
					}
					bIsBratetixContent = false;
					
					boolean bLiveStreaming = item.getJSONObject("attr").getBoolean("is_live");
					if(bLiveStreaming) { 
						// 라이브 스트리밍 경우						
						int nRet = mBratetixStorage.checkLiveStream(strMediaUrl);
						if(nRet != 0) {
							return nRet;
					 	}
					}
					Boolean bChangedMediaInfo = false;
					String strContentProviderKey = common.getJSONObject("env").getString("content_provider_key");
					String strPlayCallbackUrl = item.getJSONObject("attr").getString("play_callback_url");
					// startsWith("http") accepts both http and https callback URLs.
					if(strPlayCallbackUrl != null && strPlayCallbackUrl.startsWith("http")) {
						String strCallbackDefaultParam = "";
						
						
						String strClientUserId = Utils.getString(common.getJSONObject("env"), "client_user_id");
						if(strClientUserId != null && strClientUserId.length() != 0) {
							// The trailing "&" lets the next parameter be appended without its own
							// separator. Without a user id the string simply starts with
							// "player_id=".
							strCallbackDefaultParam += "client_user_id="+strClientUserId+"&";
						}					

						strCallbackDefaultParam += "player_id="+Utils.getPlayerId(mContext);
						strCallbackDefaultParam += "&device_name="+Build.MODEL;
						strCallbackDefaultParam += "&media_content_key="+item.getJSONObject("attr").getString("media_content_key");
						if(bLiveStreaming) {
							strCallbackDefaultParam += "&channel_key="+item.getJSONObject("attr").getString("media_package_key");
						}								
						try {
							if(common.has("user_values") && common.getJSONObject("user_values").length() > 0) {
								// The user values are appended as their JSON text.
								strCallbackDefaultParam += "&uservalues="+common.getJSONObject("user_values").toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Sent in whole seconds since the epoch.
						strCallbackDefaultParam += "&localtime="+(System.currentTimeMillis() / 1000);

						if(mExtraDrmParam != null) {
							// The extra DRM parameters are appended as given, after a separator.
							strCallbackDefaultParam += "&"+mExtraDrmParam;
						}
						Log.d(TAG, "checkPlayCallback --> "+strCallbackDefaultParam);
						int nRet;
						if(bLiveStreaming == false) {
							// Non-live content must pass kind 1 and then kind 3, in that order. A
							// failure of kind 1 returns before kind 3 is sent.
							nRet = checkPlayCallback(common, item, strContentProviderKey, strPlayCallbackUrl, strCallbackDefaultParam, 1, bChangedMediaInfo);
							if(nRet != 0) {
								return nRet;
							}
							nRet = checkPlayCallback(common, item, strContentProviderKey, strPlayCallbackUrl, strCallbackDefaultParam, 3, bChangedMediaInfo);
							if(nRet != 0) {
								return nRet;
							}				
						}
						else {
							// Live content gets a single callback of kind 100.
							nRet = checkPlayCallback(common, item, strContentProviderKey, strPlayCallbackUrl, strCallbackDefaultParam, 100, bChangedMediaInfo);
							if(nRet != 0) {
								return nRet;
							}				
						}
						// An accepted callback may have changed the tvout, play section or expiry in
						// place, so the media info is serialised again.
						bChangedMediaInfo = true;
					}

					// Each item gets its own directory, named by the MD5 of its media_content_key.
					// Nothing is downloaded if the directory cannot be made.
					String strPath = mBratetixStorage.getNoBratetixStreamPath()+"/"+Utils.makeMD5(item.getJSONObject("attr").getString("media_content_key"));
					if(Utils.makeDirectory(strPath)) {						
						// 포스팅 이미지를 메타 정보에 추가
						try {
							if(item.getJSONObject("file").has("poster_url")) {
								String strPosterUrl = item.getJSONObject("file").getString("poster_url");
								if(strPosterUrl.startsWith("http://") || strPosterUrl.startsWith("https://")) {
									String strFileName = strPath+strPosterUrl.substring(strPosterUrl.lastIndexOf('/'));
									// nRetCode only decides whether the local path replaces the
									// URL. A failed download leaves the remote URL in place, and
									// the method still returns 0.
									nRetCode = mBratetixStorage.downloadFile(strPosterUrl, strFileName);
									if(nRetCode == 0) {
										item.getJSONObject("file").put("poster_url", strFileName);
										bChangedMediaInfo = true;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// 썸네일 이미지를 메타 정보에 추가
						try {
							if(item.getJSONObject("file").has("thumbnail_url")) {
							    try {
								String strThumbnailUrl = item.getJSONObject("file").getJSONObject("thumbnail_url").getString("big");
								if(strThumbnailUrl.startsWith("http://") || strThumbnailUrl.startsWith("https://")) {
									String strFileName = strPath+strThumbnailUrl.substring(strThumbnailUrl.lastIndexOf('/'));									
									nRetCode = mBratetixStorage.downloadFile(strThumbnailUrl, strFileName);
									if(nRetCode == 0) {										
										item.getJSONObject("file").getJSONObject("thumbnail_url").put("big", strFileName);
										bChangedMediaInfo = true;
									}
								}
							    } catch (JSONException ee) {
							        ee.printStackTrace();
							    }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}			
						
						// 외부 자막 정보에 대한 처리
						if(item.has("subtitles") && !item.isNull("subtitles")) {
							JSONArray subtitles = null;
							subtitles = item.getJSONArray("subtitles");								
							for(int j = 0 ; j < subtitles.length() ; j++) {
								String strSubtitleUrl = subtitles.getJSONObject(j).getString("subtitle_url");
								if(strSubtitleUrl.startsWith("http://") || strSubtitleUrl.startsWith("https://")) {
									String strFileName = strPath+strSubtitleUrl.substring(strSubtitleUrl.lastIndexOf('/'));
									nRetCode = mBratetixStorage.downloadFile(strSubtitleUrl, strFileName);
									if(nRetCode == 0) {
										subtitles.getJSONObject(j).put("subtitle_url", "file://"+strFileName);
										bChangedMediaInfo = true;
									}
								}
							}
						}							
					}
					
					if(bChangedMediaInfo) {
						// Re-serialised so the player receives the local file paths instead of the
						// remote URLs.
						strMediaInfo = jsonMediaInfo.toString();
					}
				}
			} else {
				if(jsonMediaInfo.getJSONObject("result").has("error_code")) {
					// Without error_code the initial -8900 is returned.
					nRetCode = jsonMediaInfo.getJSONObject("result").getInt("error_code");
				}
				
				Log.e(TAG, "getMediaInfo Error received : " + strMediaInfo);
				return nRetCode;
			}
			
			// Copies into finals so the UI-thread runnable can capture them.
			final boolean isBratetixContentFinal = bIsBratetixContent;
			final boolean bHasAudioWatermarkFinal = bHasAudioWatermark;
			final String strMediaInfoFinal = strMediaInfo;
			final String strMediaUrlFinal = strMediaUrl;
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stream-only content needs API 19 or later and fails with -1010 below that.
					if(!isBratetixContentFinal && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						if(mErrorListener != null) {
							mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, MediaPlayerBase.MEDIA_ERROR_UNSUPPORTED);
						}	
						return ;
					}
					
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						mMediaPlayer = new NativeMediaPlayer(mContext, null, mServerPort);	
						if(!isBratetixContentFinal) {
							((NativeMediaPlayer)mMediaPlayer).setMediaInfo(strMediaInfoFinal);
						}
					}
					else if ((bHasAudioWatermarkFinal || !USE_EXO_PLAYER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						mMediaPlayer = new BratetixMediaPlayer(mContext, null);
					}
					else {
						mMediaPlayer = new ExoMediaPlayer(mContext, null, mServerPort);		
						if(!isBratetixContentFinal) {
							((ExoMediaPlayer)mMediaPlayer).setMediaInfo(strMediaInfoFinal);
						}
					}
					initialPlayer(mMediaPlayer);

					try {
						if(mMediaPlayer instanceof BratetixMediaPlayer || isBratetixContentFinal) {
							mMediaPlayer.setDataSourceByUrl("media_info_d://" + strMediaInfoFinal, mExtraDrmParam);
						}
						else {
							mMediaPlayer.setDataSourceByUrl(strMediaUrlFinal, mExtraDrmParam);
						}
						// The display and surface may have been set before the player existed, so
						// they are applied here before preparing.
						if(mSurfaceHolder != null) {
							mMediaPlayer.setDisplay(mSurfaceHolder);
						}						
						if(mSurface != null) {
							mMediaPlayer.setSurface(mSurface);
						}
						mMediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
						if(mErrorListener != null) {
							mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, MediaPlayerBase.MEDIA_ERROR_MALFORMED);
						}
					}
				}
			});
		} catch (JSONException e) {
			int nErrorCode;
			e.printStackTrace();
			try {	
				// 오류 코드
				nErrorCode = Integer.parseInt(strMediaInfo) - 8000;
			}
			catch (NumberFormatException e1) {
				nErrorCode = -8900;
			}
			Log.e(TAG, "getMediaInfo Error : "+nErrorCode);
			return nErrorCode;
		}		
		return 0;
	}

	/**
	 * Runs one play callback of the given kind and applies the server's answer to common and item
	 * in place. Returns 0 when accepted. Returns -8673 when "result" is not exactly 1, keeping any
	 * "message" for getErrorString. Returns -8664 when past expiration_date, -8674 when
	 * content_expired is 1, and -8672 when any exception is thrown while reading or writing the
	 * JSON.
	 */
	private int checkPlayCallback(JSONObject common, JSONObject item, String strContentProviderKey, String strPlayCallbackUrl, String strParams, int nKind, Boolean bChangedMediaInfo) {

		String strCallbackUrl;
		// Puts the kind first. For example, kind 3 with params "player_id=P&device_name=M" gives
		// "kind=3&player_id=P&device_name=M".
		strParams = String.format("kind=%d&%s", nKind, strParams);
		strCallbackUrl = mBratetixStorage.getCallback(strContentProviderKey, strPlayCallbackUrl, strParams);
		try {
			JSONObject jsonCallbackResult = new JSONObject(strCallbackUrl);
			if(jsonCallbackResult.getInt("result") != 1) {
				if(jsonCallbackResult.has("message")) {
					mLastErrorMsg = jsonCallbackResult.getString("message");
				}
				return -8673;
			} else {
				// VM Check
				if(jsonCallbackResult.has("vmcheck")) {
					
				}
				
				// Tvout 정책 처리
				if(jsonCallbackResult.has("disable_tvout")) {
					// getJSONObject throws if common has no "controls" object, so the whole
					// callback then ends as -8672.
					common.getJSONObject("controls").put("disable_tvout", jsonCallbackResult.getInt("disable_tvout"));
				}
				
				// expiration date check
				if(jsonCallbackResult.has("expiration_date")) {
					// Expiry is checked with one hour of grace. With expiration_date 1000000, play
					// is refused at 1003600 seconds, since 1003600 - 3600 = 1000000, but still
					// allowed at 1003599.
					if(((System.currentTimeMillis()/1000) - 3600) >= jsonCallbackResult.getInt("expiration_date")) {
						return -8664;
					}
				}
				
				// content expiration check
				if(jsonCallbackResult.has("content_expired") && jsonCallbackResult.getInt("content_expired") == 1) {
					return -8674;
				}				
				
				// 재생 구간정보 업데이트
				if(jsonCallbackResult.has("play_section") && jsonCallbackResult.getJSONObject("play_section") != null) {
					// The item must already carry attr.play_section. Otherwise this throws and the
					// callback returns -8672.
					item.getJSONObject("attr").getJSONObject("play_section").put("start_time", jsonCallbackResult.getJSONObject("play_section").getInt("start_time"));
					item.getJSONObject("attr").getJSONObject("play_section").put("end_time", jsonCallbackResult.getJSONObject("play_section").getInt("end_time"));
				}
				
				// 재생시간 제한 업데이트
				if(jsonCallbackResult.has("expiration_playtime")) {
					if(!item.getJSONObject("attr").has("expiration_info")) {
						item.getJSONObject("attr").put("expiration_info", new JSONObject());
					}
					// Both values get the same number, so the remaining playtime starts at the
					// full allowance.
					item.getJSONObject("attr").getJSONObject("expiration_info").put("total_playtime", jsonCallbackResult.getInt("expiration_playtime"));
					item.getJSONObject("attr").getJSONObject("expiration_info").put("playtime", jsonCallbackResult.getInt("expiration_playtime"));
				}
				
				// 재생시간 제한 타입 업데이트
				if(jsonCallbackResult.has("expiration_playtime_type")) {
					if(!item.getJSONObject("attr").has("expiration_info")) {
						item.getJSONObject("attr").put("expiration_info", new JSONObject());
					}
					item.getJSONObject("attr").getJSONObject("expiration_info").put("type", jsonCallbackResult.getInt("expiration_playtime_type"));
				}				
			}						
			
		} catch (Exception e) {
			e.printStackTrace();
			return -8672;
		}
		return 0;
	}
	/**
	 * Routes every player's events through the inner listeners, which filter by player, before
	 * initialize.
	 */
	private void initialPlayer(final MediaPlayerBase mediaPlayer) {
		mediaPlayer.setOnPreparedListener(mInnerPreparedListener);
		mediaPlayer.setOnVideoSizeChangedListener(mInnerSizeChangedListener);
		mediaPlayer.setOnCompletionListener(mInnerCompletionListener);
		mediaPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
		mediaPlayer.setOnErrorListener(mInnerErrorListener);
		mediaPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);	
		mediaPlayer.setOnInfoListener(mInnerInfoListener);
		mediaPlayer.setOnTimedTextDetectListener(mInnerTimedTextDetectListener);
		mediaPlayer.setOnTimedTextListener(mInnerTimedTextListener);
		mediaPlayer.setBratetixPlayerBookmarkListener(mBratetixPlayerBookmarkListener);
		mediaPlayer.setOnCencDrmListener(mInnerCencDrmListener);
		mediaPlayer.setBratetixStorage(mBratetixStorage);
		mediaPlayer.setNetworkTimeout(mNetworkTimeout);
		mediaPlayer.initialize();
	}
	
	
	/**
	 * Sets the file or local/external URL from which the player plays up content.
	 * @param uri Url or path of the content
	 * @param extraDrmParam Extra DRM Parameters
	 */
	public void setDataSourceByUrl(String uri, String extraDrmParam) {
		mUri = uri;
		mExtraDrmParam = extraDrmParam;
		mMediaContentKey = null;
	}
		
	/**
	 * Sets the Bratetix service registered unique key from which the player plays up content.
	 * @param mckey unique key of the content
	 * @param extraDrmParam Extra DRM Parameters
	 */
	public void setDataSourceByKey(String mckey, String extraDrmParam) {
		mUri = null;
		mExtraDrmParam = extraDrmParam;
		mMediaContentKey = mckey;
	}

	/**
	 * Register a callback to be invoked when the content is ready for playback.
	 * @param listener listener to be registered
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when the end of a content has been reached during playback.
	 * @param listener listener to be registered
	 */
	public void setOnCompletionListener(OnCompletionListener listener) { 
		mCompletionListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when an error has been encountered during playback.
	 * @param listener listener to be registered
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	/**
	 * Register a callback to be invoked when an information has been encountered during playback.
	 * @param listener listener to be registered
	 */		
	public void setOnInfoListener(OnInfoListener listener) {
		mInfoListener = listener;
	}

	/**
	 * Register a callback to be invoked when an CENC DRM event has been encountered during playback.
	 * @param listener listener to be registered
	 */		
	public void setOnCencDrmListener(OnCencDrmListener listener) {
		mOnCencDrmListener = listener;
	}

	/**
	 * Register a callback to be invoked when an buffering update event has been encountered during playback.
	 * @param listener listener to be registered
	 */		
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mBufferingUpdateListener = listener;
	}

	/**
	 * Register a callback to be invoked when an seek complete event has been encountered during playback.
	 * @param listener listener to be registered
	 */		
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener= listener;
	}
	
	/**
	 * Register a callback to be called when the video size changes.
	 * @param listener listener to be registered
	 */	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mVideoSizeChangedListener = listener;
	}
	
	/**
	 * Register a callback to be called when subtitles are detected.
	 * @param listener listener to be registered
	 */
	public void setOnTimedTextDetectListener(OnTimedTextDetectListener listener) {
		mTimedTextDetectListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when the subtitles is ready for playback.
	 * @param listener listener to be registered
	 */	
	public void setOnTimedTextListener(OnTimedTextListener listener) {
		mTimedTextListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when the notification of display-out ready for playback.
	 * @param listener listener to be registered
	 */	
	public void setOnExternalDisplayDetectListener(OnExternalDisplayDetectListener listener) {
		mExternalDisplayDetectListener = listener;
	}
	
	/**
	 * Register a callback for bookmarks managed by Bratetix OTT server.
	 * @param listener listener to be registered
	 */
	public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener) {
		mBratetixPlayerBookmarkListener = listener;
	}
	
	/**
	 * Register a callback for LMS(Learning Mangement System) managed by Bratetix OTT server.
	 * @param listener listener to be registered
	 */		
	public void setBratetixPlayerLMSListener(BratetixPlayerLMSListener listener) {
		mBratetixPlayerLMSListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when the capturing application is detected during playback.
	 * @param listener listener to be registered
	 */
	public void setCaptureDetectLister(CaptureDetectLister listener) {
		mCaptureDetectLister = listener;
	}
	
	/**
	 * Register a callback to be invoked when the emulator environment is detected during playback.
	 * @param listener listener to be registered
	 */	
	public void setEmulatorCheckerListener(EmulatorCheckerListener listener) {
		mEmulatorCheckerListener = listener;
	}
	
	/**
	 * Sets the SurfaceHolder to use for displaying the video portion of the media.
	 * @param sh the SurfaceHolder to use for video display
	 */
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		if(mMediaPlayer != null) {
			mMediaPlayer.setDisplay(sh);
		}
	}
	
	/**
	 * Sets the Surface to use for displaying the video portion of the media.
	 * @param surface surface to use for video display
	 */
	public void setSurface(Surface surface) {
		mSurface = surface;
		if(mMediaPlayer != null) {
			mMediaPlayer.setSurface(surface);
		}
	}
	
	public void destroyDisplay() {
		if(mMediaPlayer != null) {
			mMediaPlayer.destroyDisplay();
		}
	}
	
	/**
	 * Sets the view for drawing forensic watermark of the media.
	 * The forensic watermark is displayed to the top of the playing display.
	 * @param view the view to use for forensic watermark
	 */	
	public void setForensicWatermarkView(ForensicWatermarkView view) {
		mForensicWatermarkView = view;
	}
	
	/**
	 * @return version of the underlying player, or "unknown" if no player exists
	 */
	public String getVersion() {
		if(mMediaPlayer == null) {
			return "unknown"; 
		}
		return mMediaPlayer.getVersion();
	}
	
	/**
	 * @param bratetixStorage instance of BratetixStorage to pass to the underlying player
	 */	
	protected void setBratetixStorage(BratetixStorage bratetixStorage) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setBratetixStorage(bratetixStorage);
		}
	}

	/**
	 * Start preparing of the media content. When the preparing of content is ready, 
	 * the listener registered by <i>setOnPreparedListener()</i> method calls.
	 */
	public void prepareAsync()
	{
		// A URI source fetches media info on the executor and then goes through the handler. A key
		// source builds the player directly on the handler thread. With neither set, nothing is
		// prepared, but the receiver is still registered.
		if(mUri != null) {
			mExecutor.execute(new CreatorByURI());
		} else if (mMediaContentKey != null) {
			mHandler.post(new CreatorByMCK());
		}
		
		IntentFilter f = new IntentFilter();
		f.addAction("android.intent.action.HDMI_PLUGGED");
		f.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
		f.addAction("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED");		
		f.addAction("com.dalvilia.mcm.receiver");
		// release() unregisters this receiver.
		mContext.registerReceiver(mReceiver, f);
	}
	
	/**
	 * Start playing of the media content when the preparing of content is ready.
	 */
	public void start() 
	throws IllegalStateException {
		synchronized (mLocker) {
			if(mStop) {
				return;
			}
			
			if (mMediaPlayer != null) {			
				mMediaPlayer.start();	
			}
			for(SubExoMediaPlayer mediaPlayer : mSubMediaPlayer) {
				mediaPlayer.start();
			}		
		}
	}
	
	/**
	 * Stop playing of the media content
	 */
	public void stop()
	throws IllegalStateException {
		synchronized (mLocker) {
			// mStop is never reset in this class. After stop() or release(), start, pause and the
			// seeks do nothing, and position and duration return -1.
			mStop = true;
			if(mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
			for(MediaPlayerBase mediaPlayer : mSubMediaPlayer) {
				mediaPlayer.stop();
			}
			// Ends the periodic capture check. It would otherwise keep reposting itself.
			mHandler.removeCallbacks(mCaptureChecker);
		}
	}
	
	/**
	 * Pause playing of the media content
	 */
	public void pause()
	throws IllegalStateException {
		synchronized (mLocker) {
			if(mStop) {
				return;
			}
			if(mMediaPlayer != null) {	
				if(mMediaContentKey != null) {
					ArrayList<BratetixContent> listResult;
					listResult = mBratetixStorage.getDownloadContentList();
					for(BratetixContent result : listResult) {
						if(result.getMediaContentKey().equals(mMediaContentKey)) {
							// Save the play position only for downloaded content
							if(result.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
								int nCurrentPlayTime = mMediaPlayer.getCurrentPosition();
								// Near the end the saved position is reset so the next play starts
								// at 0. With duration 600000 and position 596000 the gap is 4000,
								// which is under 5000, so 0 is stored.
								if(mMediaPlayer.getDuration() - nCurrentPlayTime < 5000) {
									nCurrentPlayTime = 0;
								}	
								result.setPlaytime(nCurrentPlayTime);
								mDBHelper.set(result);
							}
							break;
						}
					}
				}			
				
				mMediaPlayer.pause();
				for(SubExoMediaPlayer mediaPlayer : mSubMediaPlayer) {
					mediaPlayer.pause();
				}
			}
		}
	}

	/**
	 * If you want to keep the screen under this MediaPlayer's control, use this method like {@link android.view.SurfaceHolder#setKeepScreenOn(boolean)}
	 * , which indicates that the screen should be kept on while playing is in progress. 
	 * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setScreenOnWhilePlaying(screenOn);
		}
	}
	
	/**
	 * @return video frame width of the content
	 */
	public int getVideoWidth() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getVideoWidth();
		}
		// -1 means no player exists yet.
		return -1;
	}
	
	/**
	 * @return video frame height of the content
	 */
	public int getVideoHeight() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getVideoHeight();
		}		
		return -1;
	}

	/**
	 * @return play position of last time when player is destroyed
	 */
	public int getPlayAt() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getPlayAt();
		}
		return -1;
	}

	/**
	 * @param errorCode error code of player
	 * @return error string about error code
	 */
	public String getErrorString(int errorCode) {
		// A stored callback message belongs to the callback rejection, -8673.
		if(mLastErrorMsg != null && errorCode == -8673) {
			return mLastErrorMsg;
		}
		if(mMediaPlayer != null) {
			return mMediaPlayer.getErrorString(errorCode);
		}
		return null;
	}

	/**
	 * Check whether the player is playing or not
	 * @return true if player is playing
	 */
	public boolean isPlaying() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * Seeks to specified time position.
	 * @param msec the offset in milliseconds from the start to seek to
	 */
	public void seekTo(int msec)
	throws IllegalStateException {
		synchronized (mLocker) {
			if(mStop) {
				return;
			}
			if(mMediaPlayer != null) {
				mMediaPlayer.seekTo(msec);
			}		
		}
	}
	
	/**
	 * Seeks to specified time position.
	 * @param msec the offset in milliseconds from the start to seek to
	 */	
	public void seekToExact(int msec) 
	throws IllegalStateException {
		synchronized (mLocker) {
			if(mStop) {
				return;
			}
			if(mMediaPlayer != null) {
				mMediaPlayer.seekToExact(msec);
			}		
		}
	}
	
	/**
	 * @return the current playback position in milliseconds
	 */
	public int getCurrentPosition() {
		synchronized (mLocker) {
			if(mStop) {
				return -1;
			}
			if(mMediaPlayer != null) {
				return mMediaPlayer.getCurrentPosition();
			}		
			return -1;
		}
	}
		
	/**
	 * @return the duration in milliseconds
	 */
	public int getDuration() {
		synchronized (mLocker) {
			if(mStop) {
				return -1;
			}
			if(mMediaPlayer != null) {
				return mMediaPlayer.getDuration();
			}
			return -1;
		}
	}

	/**
	 * Releases the resources used by the MediaPlayer object.
	 */
	public void release() {
		if(mForensicWatermarkView != null) {
			mForensicWatermarkView.stop();
		}
		mForensicWatermarkView = null;		
		synchronized (mLocker) {
			mStop = true;
			if(mMediaPlayer != null) {		
				if(mMediaContentKey != null) {
					mBratetixStorage.getBratetixContent(mBratetixContent, mMediaContentKey);

					ArrayList<BratetixContent> listResult;
					listResult = mBratetixStorage.getDownloadContentList();
					for(BratetixContent result : listResult) {
						if(result.getMediaContentKey().equals(mMediaContentKey)) {
							// Save the play position only for downloaded content
							if(result.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
								// Same rule as in pause: within 5000 ms of the end, 0 is stored
								// instead of the position.
								int nCurrentPlayTime = mMediaPlayer.getCurrentPosition();
								if(mMediaPlayer.getDuration() - nCurrentPlayTime < 5000) {
									nCurrentPlayTime = 0;
								}	
								result.setPlaytime(nCurrentPlayTime);
								mDBHelper.set(result);
							}
							break;
						}
					}
				}
				mMediaPlayer.release();
			}
			else {
				Log.w(TAG, "MediaPlayer Instance is null.");
			}
			// The capture check would otherwise keep reposting itself and reach the cleared player.
			mHandler.removeCallbacks(mCaptureChecker);
			// Cleared under the lock, so listener callbacks that compare against mMediaPlayer stop
			// matching after release.
			mMediaPlayer = null;
			for(MediaPlayerBase mediaPlayer : mSubMediaPlayer) {
				mediaPlayer.release();
			}
			mSubMediaPlayer.clear();
			if(mTMCM != null) {
				// Only set when the protection init succeeded in onPrepared.
				mTMCM.finalProtect();
			}
			try {
				// unregisterReceiver throws if prepareAsync was never called. The catch keeps
				// release from failing then.
				mContext.unregisterReceiver(mReceiver);
				mBratetixStorage.unregisterBratetixPlayerLMSListener(mBratetixPlayerLMSListener);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			mUri = null;
			mMediaContentKey = null;
		}
	}

	public void releaseWhenFinishing() {
		if(mMediaPlayer != null) {
			mMediaPlayer.releaseWhenFinishing();
		}
	}

	public void setLooping(boolean looping) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping); 
		}
	}

	public void setVolumeLevel(int level) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setVolumeLevel(level);
		}
	}

	public void setMute(boolean mute) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setMute(mute);
		}
	}

	public boolean isLooping() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.isLooping(); 
		}
		return false;
	}
	public MediaPlayerBase.TrackInfo[] getTrackInfo() 
	throws IllegalStateException {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getTrackInfo();
		}
		return null;
	}

	/**
	 * @param pos position of current playback time(to save)
	 * @param strNote note for bookmark
	 * @throws IllegalStateException the method was called in an invalid state
	 */
	public void updateBratetixBookmark(int pos, String strNote) 
	throws IllegalStateException {
		if(mMediaPlayer != null) {
			mMediaPlayer.updateBratetixBookmark(pos, strNote);
		}
	}

	public void deleteBratetixBookmark(int pos) 
	throws IllegalStateException {
		if(mMediaPlayer != null) {
			mMediaPlayer.deleteBratetixBookmark(pos);
		}
	}

	/**
	 * @param content produce {@link BratetixContent} object
	 * @return true is success get media info
	 * @throws IllegalStateException the method was called in an invalid state
	 */
	public boolean getBratetixContent(BratetixContent content) 
	throws IllegalStateException {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getBratetixContent(content);
		}
		return false;
	}

	public void addTimedTextSource(String path)
	throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException {
		if(mMediaPlayer != null) {
			mMediaPlayer.addTimedTextSource(path);
		}
	}

	public void addTimedTextSource(Context context, Uri uri)
	throws IOException, IllegalArgumentException, IllegalStateException {
		if(mMediaPlayer != null) {
			mMediaPlayer.addTimedTextSource(context, uri);
		}
	}

	public void selectTrack(int index) 
	throws IllegalStateException {
		if(mMediaPlayer != null) {
			mMediaPlayer.selectTrack(index);
		}
	}

	public void deselectTrack(int index) 
	throws IllegalStateException	{
		if(mMediaPlayer != null) {
			mMediaPlayer.deselectTrack(index);
		}
	}

	public boolean setPlayingRate(float playing_rate) 
	throws IllegalStateException {
		Log.d(TAG, "setPlayingRate:"+playing_rate);
		// Both bounds are inclusive (0.5 to 10). Rates outside them return false without reaching
		// the player.
		if(playing_rate < MIN_PLAYBACK_RATE || playing_rate > MAX_PLAYBACK_RATE) 
			return false;

		if(mMediaPlayer != null) {
			return mMediaPlayer.setPlayingRate(playing_rate);
		}
		return false;
	}

	public String getVideoCodecName() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getVideoCodecName();
		}
		return "unknown";
	}
	
	public int getCachedDuration() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getCachedDuration();
		}
		return -1;
	}

	public boolean setNetworkTimeout(int timeout) {
		// Only applied to players created afterwards, in initialPlayer.
		mNetworkTimeout = timeout;
		return true;
	}

	public boolean setBufferingRatio(int percent) {
		if(mMediaPlayer != null) {
			return mMediaPlayer.setBufferingRatio(percent);
		}
		return false;
	}
	
	public void skip() {
		if(mMediaPlayer != null) {
			mMediaPlayer.skip();
		}
	}
	
	public void setVideoRending(boolean bRendering) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setVideoRending(bRendering);
		}
	}
	
	public String  getPlayerName() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getPlayerName();
		}
		return "unknown";		
	}
	
	public int  getPlayerType() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getPlayerType();
		}
		return -1;
	}
	
	public boolean supportPlaybackrateControl() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.supportPlaybackrateControl();
		}
		return false;
	}

	public void setLmsOffDownloadContent(boolean bOn) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setLmsOffDownloadContent(bOn);
		}
	}
	
	public void setNotifyLastReport(boolean bOn) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setNotifyLastReport(bOn);
		}
	}
	
	public void setAudioDelay(int timeMs) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setAudioDelay(timeMs);
		}
	}
	
	public void setLastOffsetTime(int lastOffsetTimeMs) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setLastOffsetTime(lastOffsetTimeMs);
		}
	}
	
	public int getDownloadRate() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getDownloadRate();
		}
		
		return 0;
	}
	
	public int getBandwidth() {
		if(mMediaPlayer != null) {
			return mMediaPlayer.getBandwidth();
		}
		
		return 0;
	}
	
	public void setBandwidth(String strBandwidth) {
		if(mMediaPlayer != null) {
			mMediaPlayer.setBandwidth(strBandwidth);
		}
	}
	
	private MediaPlayerBase.OnErrorListener mInnerErrorListener = new MediaPlayerBase.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayerBase mediaplayer, int what, int extra) {
			ArrayList<BratetixContent> listResult;
			
				// 만료 처리
				if (mMediaContentKey != null && extra == -7000) {
					listResult = mBratetixStorage.getDownloadContentList();
					for(BratetixContent result : listResult) {
						// 다운로드 콘텐츠에 대해서만 만료 처리
						if(result.getMediaContentKey().equals(mMediaContentKey) && result.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
							result.setContentExpired(true);
							mDBHelper.set(result);
							break;
						}
					}
				}
			if(mErrorListener != null) {
				return mErrorListener.onError(MediaPlayer.this, what, extra);
			}
			return false;
		}
	};	
	
	private MediaPlayerBase.OnCompletionListener mInnerCompletionListener = new MediaPlayerBase.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayerBase mediaplayer) {
			if(mCompletionListener != null) {
				mCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	private MediaPlayerBase.OnPreparedListener mInnerPreparedListener = new MediaPlayerBase.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayerBase mediaplayer) {
			
			// Refreshes mBratetixContent from the new player before the watermark and emulator flags
			// are read.
			getBratetixContent(mBratetixContent);
			if(mBratetixContent.hasForensicWaterMark()) {
				if(mForensicWatermarkView != null) {
					String strForensicWatermarkId = mBratetixContent.getForensicWaterMark();
					// The watermark id is hexadecimal with an optional "0x". "0x1A2B" gives 6699.
					// A non-hex id throws NumberFormatException.
					if(strForensicWatermarkId.startsWith("0x")) {
						strForensicWatermarkId = strForensicWatermarkId.substring(2);
					}
					long nId = Long.parseLong(strForensicWatermarkId, 16);
					int nRetCode = mForensicWatermarkView.start(nId);
					// A watermark start failure stops here, so onPrepared is never delivered.
					if(nRetCode != 0) {
						if(mErrorListener != null) {
							mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, nRetCode);
						}
						return;
					}
				}
			}
			
			synchronized (mLocker) {
				// Only the main player drives the app listeners. Any other player that becomes
				// prepared is moved to the main position and started.
				if(mediaplayer == mMediaPlayer) {			
					if(mStop) {
						return;
					}
					if(mBratetixContent.useBlockEmulator()) {
						mTMCM = new TMCM();
						int nRet = mTMCM.initProtect(mContext); 
						// Init must return exactly 1. On any other value the error -1000 is
						// reported, mTMCM is dropped and onPrepared is not delivered.
						if (nRet != 1) {
							Log.e(TAG, "TMCM.initProtect Fail");
							if(mErrorListener != null) {
								mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, -1000);
							}	
							mTMCM = null;
							return ;
						}
						mTMCM.setProtect(1);
						mTMCM.setProtect(2);
						mTMCM.start(mContext);
						mTMCM.checkProtect();
					}
					if(mPreparedListener != null) {
						mPreparedListener.onPrepared(MediaPlayer.this);
					}
					// Removed before posting so a repeated prepare never runs two checker loops.
					mHandler.removeCallbacks(mCaptureChecker);
					mHandler.post(mCaptureChecker);
					mHandler.post(mEmulatorChecker);
				}
				else {
					mediaplayer.seekToExact(mMediaPlayer.getCurrentPosition());
					mediaplayer.start();
				}
			}
		}

	};

	private MediaPlayerBase.OnInfoListener mInnerInfoListener = new MediaPlayerBase.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayerBase mediaplayer, int what, int extra) {
			// Info from players other than the main one is dropped, except onCodecInitFail, which
			// is forwarded from any player.
			if(mediaplayer == mMediaPlayer && mInfoListener != null) {
				return mInfoListener.onInfo(MediaPlayer.this, what, extra);
			}
			return false;
		}

		@Override
		public void onBufferingStart(MediaPlayerBase mediaplayer) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onBufferingStart(MediaPlayer.this);
				}
			}
		}

		@Override
		public void onBufferingEnd(MediaPlayerBase mediaplayer) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onBufferingEnd(MediaPlayer.this);
				}
			}
		}

		@Override
		public void onFrameDrop(MediaPlayerBase mediaplayer) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onFrameDrop(MediaPlayer.this);
				}
			}
		}

		@Override
		public void onDownloadRate(MediaPlayerBase mediaplayer, int kbps) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onDownloadRate(MediaPlayer.this, kbps);
				}
			}
		}

		@Override
		public void onDetectBandwidthList(MediaPlayerBase mediaplayer, List<BandwidthItem> bandwidthList) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onDetectBandwidthList(MediaPlayer.this, bandwidthList);
				}
			}
		}
		
		@Override
		public void onChangedBandwidth(MediaPlayerBase mediaplayer, BandwidthItem bandwidthItem) {
			if(mediaplayer == mMediaPlayer) {
				if(mInfoListener != null) {
					mInfoListener.onChangedBandwidth(MediaPlayer.this, bandwidthItem);
				}
			}
		}
		
		@Override
		public void onCodecInitFail(String strError) {
			if(mInfoListener != null) {
				mInfoListener.onCodecInitFail(MediaPlayer.this, strError);
			}			
		}
	};

	private MediaPlayerBase.OnCencDrmListener mInnerCencDrmListener= new MediaPlayerBase.OnCencDrmListener() {
		@Override
		public void onProxyError(int nErrorCode, String strErrorMessage) {
			if(mOnCencDrmListener != null) {
				mOnCencDrmListener.onProxyError(nErrorCode, strErrorMessage);
			}			
		}
	};

	private MediaPlayerBase.OnTimedTextDetectListener mInnerTimedTextDetectListener = new MediaPlayerBase.OnTimedTextDetectListener() {
		@Override
		public void onTimedTextDetect(MediaPlayerBase mediaplayer, int trackIndex) {
			if(mediaplayer == mMediaPlayer) {
				if(mTimedTextDetectListener != null) {
					mTimedTextDetectListener.onTimedTextDetect(MediaPlayer.this, trackIndex);
				}
			}
		}
	};

	private MediaPlayerBase.OnTimedTextListener mInnerTimedTextListener = new MediaPlayerBase.OnTimedTextListener() {
		@Override
		public void onTimedText(MediaPlayerBase mediaplayer, String text) {
			if(mediaplayer == mMediaPlayer) {
				if(mTimedTextListener != null) {
					mTimedTextListener.onTimedText(MediaPlayer.this, text);
				}
			}
		}

		@Override
		public void onTimedImage(MediaPlayerBase mediaplayer, byte[] bmpSrc, int nWidth, int nHeight) {
			if(mediaplayer == mMediaPlayer) {
				if(mTimedTextListener != null) {
					mTimedTextListener.onTimedImage(MediaPlayer.this, bmpSrc, nWidth, nHeight);
				}
			}
		}
	};

	private MediaPlayerBase.OnVideoSizeChangedListener mInnerSizeChangedListener = new MediaPlayerBase.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayerBase mediaplayer, int nWidth, int nHeight) {
			if(mediaplayer == mMediaPlayer) {
				if(mVideoSizeChangedListener != null) {
					mVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, nWidth, nHeight);
				}
			}
			else {
				// A secondary player sizes its own display to its video instead of notifying the
				// app.
				mediaplayer.getDisplay().setFixedSize(nWidth, nHeight);
			}
		}
	};

	private MediaPlayerBase.OnSeekCompleteListener mInnerSeekCompleteListener = new MediaPlayerBase.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayerBase mediaplayer) {
			if(mediaplayer == mMediaPlayer) {
				// After the main player seeks, every secondary player is moved to the same
				// position.
				for(SubExoMediaPlayer subExoMediaPlayer : mSubMediaPlayer) {
					subExoMediaPlayer.seekToExact(mMediaPlayer.getCurrentPosition());
				}
				if(mSeekCompleteListener != null) {
					mSeekCompleteListener.onSeekComplete(MediaPlayer.this);
				}
			}
		}

	};

	private MediaPlayerBase.OnBufferingUpdateListener mInnerBufferingUpdateListener = new MediaPlayerBase.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayerBase mediaplayer, int percent) {
			if(mediaplayer == mMediaPlayer) {
				if(mBufferingUpdateListener != null) {
					mBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
				}
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();	
			Log.d(TAG, "BroadcastReceiver onReceive >>> " + action);
			if (action.equals("android.intent.action.HDMI_PLUGGED")) {
				boolean bState = intent.getBooleanExtra("state", false);
				Log.d(TAG, "BroadcastReceiver onReceive >>> ACTION_HDMI_STATTE : " + bState);
				
				if(mExternalDisplayDetectListener != null) {
					// Display type 1 is wired HDMI. Type 2, below, is wireless display.
					mExternalDisplayDetectListener.onExternalDisplayDetect(MediaPlayerBase.EXTERNAL_HDMI_DISPLAY, bState);
				}
			} else if (action.equals("com.sonyericsson.intent.action.HDMI_EVENT")) {
				String state = intent.getStringExtra("com.sonyericsson.intent.extra.HDMI_STATE");					
				Log.d(TAG, "BroadcastReceiver onReceive >>> ACTION_SONY_HDMI_STATE : " + state);
				boolean bConnected = "HDMI_IN_USE".compareTo(state) == 0;
				
				if(mExternalDisplayDetectListener != null) {
					mExternalDisplayDetectListener.onExternalDisplayDetect(MediaPlayerBase.EXTERNAL_HDMI_DISPLAY, bConnected);
				}									
			} else if (action.equals("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED")) {
				Parcelable extra = intent.getParcelableExtra("android.hardware.display.extra.WIFI_DISPLAY_STATUS");
				// Read by reflection. Only state 2 is reported as connected.
				int state = (Integer) Utils.invoke(extra, "getActiveDisplayState", null);
				Log.d(TAG, "BroadcastReceiver onReceive >>> EXTRA_WIFI_DISPLAY_STATUS : " + state);
				
				if(mExternalDisplayDetectListener != null) {
					mExternalDisplayDetectListener.onExternalDisplayDetect(MediaPlayerBase.EXTERNAL_WIFI_DISPLAY, state == MediaPlayerBase.DISPLAY_STATE_CONNECTED);
				}
			} else if (action.equalsIgnoreCase("com.dalvilia.mcm.receiver")) {
				// The default of 100 matches neither 101 nor 102, so an intent without the extra
				// is ignored.
				int nMessage = intent.getIntExtra("dalvilia.mcm.message", 100);
				Log.d(TAG, "BroadcastReceiver onReceive >>> TMCM : " + nMessage);
				
				if(nMessage == 101) {
					if(mEmulatorCheckerListener != null) {					
						mEmulatorCheckerListener.onDetectRooting();
					}
				}
				else if(nMessage == 102) {
					if(mEmulatorCheckerListener != null) {					
						mEmulatorCheckerListener.onRunningEmulator();
					}
				}
			}
		}
	};
	
	private class CreatorByURI implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "CreatorByURI >>> run");
			try {
				String strMediaInfo = mBratetixStorage.getMediaInfoJson(Uri.parse(mUri));
				Message msg = mHandler.obtainMessage(RECEIVED_MEDIA_INFO, 0, 0, strMediaInfo);
				mHandler.sendMessage(msg);				
			}
			catch(Exception e) {				
				if(mErrorListener != null) {
					// Called on the executor thread, not on the UI thread.
					mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, MediaPlayerBase.MEDIA_ERROR_MALFORMED);
				}	
			}
		}
	}
	
	private class CreatorByMCK implements Runnable {
		@Override
		public void run() {

			mBratetixStorage.getBratetixContent(mBratetixContent, mMediaContentKey);
			Log.d(TAG, String.format("CreatorByMCK >>> \n%s\n", mBratetixContent.toString()));

			// Downloaded content (type 2) needs API 19 or later.
			if(mBratetixContent.getContentType() == BratetixContent.EXT_DRM_CONTENT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if(mErrorListener != null) {
					mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, MediaPlayerBase.MEDIA_ERROR_UNSUPPORTED);
				}	
				return ;
			}
			
			mBratetixContent.getMediaUrl();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mMediaPlayer = new NativeMediaPlayer(mContext, null, mServerPort);
			}
			else if (mBratetixContent.hasAudioWaterMark() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !USE_EXO_PLAYER) {
				mMediaPlayer = new BratetixMediaPlayer(mContext, null);
			}
			else {
				mMediaPlayer = new ExoMediaPlayer(mContext, null, mServerPort);
				// ExoMediaPlayer gets the stored media info for downloaded content.
				if(mBratetixContent.getContentType() == BratetixContent.EXT_DRM_CONTENT) {
					String strMediaInfo = mDBHelper.getJsonString(mMediaContentKey);
					((ExoMediaPlayer)mMediaPlayer).setMediaInfo(strMediaInfo);
				}
			}
			initialPlayer(mMediaPlayer);	

			// Registered only for key sources. release() always unregisters.
			mBratetixStorage.registerBratetixPlayerLMSListener(mBratetixPlayerLMSListener);

			try {
				mMediaPlayer.setDataSourceByKey(mMediaContentKey, mExtraDrmParam);
				if(mSurfaceHolder != null) {
					mMediaPlayer.setDisplay(mSurfaceHolder);
				}	
				if(mSurface != null) {
					mMediaPlayer.setSurface(mSurface);
				}				
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
				if(mErrorListener != null) {
					mErrorListener.onError(MediaPlayer.this, MediaPlayerBase.MEDIA_ERROR_UNKNOWN, MediaPlayerBase.MEDIA_ERROR_MALFORMED);
				}
			}
		}
	}
}
