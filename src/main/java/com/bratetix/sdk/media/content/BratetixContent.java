/*
 * Holds one media content entry for the player SDK: catalogue text such as company, course,
 * teacher and synopsis, plus content keys, playback window, download progress, expiry limits,
 * license data, watermark settings, subtitles and chat settings. Most members are plain getters
 * and setters over private fields with no cross-checks, so callers may fill fields in any order.
 * An entry is created in one of three ways: empty and then filled by setters, read from a Parcel
 * that supplies a fixed sequence of fields, or as a section header holding only a company name. A
 * few methods combine fields to reach an answer: isDrm, the two watermark presence checks,
 * isThumbnailDownloadSync and toString.
 */
package com.bratetix.sdk.media.content;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;
import com.bratetix.sdk.media.util.Log;

import java.util.Iterator;
import java.util.Vector;

/**
 * Mutable object with no locking of its own apart from the Vector's per-call locking, so an
 * instance shared across threads needs outside synchronization. Only the media content key and
 * upload file key accessors reject null; every other setter stores whatever it is given.
 */
public class BratetixContent {
    /**
     * Tag for the debug lines that the Parcel constructor writes; its value is the simple class
     * name.
     */
    private static final String TAG = BratetixContent.class.getSimpleName();

    /**
     * Factory in the Parcelable.Creator shape: createFromParcel passes the Parcel straight to the
     * Parcel constructor, so all reading rules live there.
     */
    public static final Parcelable.Creator<BratetixContent> CREATOR = new Parcelable.Creator<BratetixContent>() {
        public BratetixContent createFromParcel(Parcel in) {
            return new BratetixContent(in);
        }

        // Returns an array of the requested size with every slot null; no entries are created.
        public BratetixContent[] newArray(int size) {
            return new BratetixContent[size];
        }
    };

    /**
     * Marker annotation with no members and default class retention. Nothing checks at compile or
     * run time that a value is BRATETIX_CONTENT or EXT_DRM_CONTENT, so setContentType accepts any
     * int.
     */
    public @interface ContentType {}
    /**
     * Values for mContentType. The no-argument and Parcel constructors both start at
     * BRATETIX_CONTENT, and only setContentType can switch an entry to EXT_DRM_CONTENT.
     */
    public static final int BRATETIX_CONTENT      = 1;
    public static final int EXT_DRM_CONTENT     = 2;

    /**
     * Set to true only by the package-private company constructor. No setter exists, so an entry's
     * section status is fixed when it is built.
     */
    private boolean         mSection            = false;
    private String          mCompany;
    private String          mCourse;
    private String          mSubCourse;
    private String          mTeacher;
    private String          mThumbnailPath;
    private String          mScreenshotPath;
    /**
     * Stored as given with no null check. Nothing here computes it from mMediaContentKey.
     */
    private String          mMediaContentKeyMD5;
    /**
     * Its setter, its getter and the Parcel constructor all check it for null. getMediaContentKey
     * throws NullPointerException while it is unset, which includes a freshly built default or
     * section entry.
     */
    private String          mMediaContentKey;
    /**
     * Null until setUploadFileKey is called on a default or section entry, so getUploadFileKey
     * throws on those until then. The Parcel constructor fills it from the parcel.
     */
    private String          mUploadFileKey;
    private String          mSynopsis;
    private String          mDetailInfoUrl;
    private int             mUriIndex;
    private int             mPlaytime;
    private int             mStartAt;
    private int             mDuration;
    /**
     * Two byte counters are kept separately. The Parcel constructor copies a single parcel value
     * into both. After that, setReceivingSize and setReceivedSize each change only one, so the two
     * can differ. toString prints only mReceivedSize.
     */
    private long            mReceivingSize;
    private long            mReceivedSize;
    private long            mFileSize;
    /**
     * Written by setDownloadPercent and read by getDownloadPercent. Nothing clamps it, so any int
     * is stored as given.
     */
    private int             mPercent;
    private boolean         mDownloadComplete;
    /**
     * Expiry limits. The three totals feed isDrm; the remaining count and remaining playtime are
     * only stored, read back and printed.
     */
    private int             mExpirationDate;
    private int             mTotalExpirationCount;
    private int             mExpirationCount;
    private int             mTotalExpirationPlaytime;
    private int             mExpirationPlaytime;
    private boolean         mExpirationRefreshPopup;
    private boolean         mContentExpired;
    private String          mMediaUrl;
    private String          mLocalMediaUrl;
    /**
     * Protected rather than private, so subclasses can read or write it directly without going
     * through setInvalidFileSize.
     */
    protected boolean       mInvalidFileSize;
    private String         mSubtitlePath;
    private String          mServiceProviderMessage;

    private @ContentType
    int                     mContentType;
    /**
     * License URL, key and token are plain storage. The Parcel constructor does not read any of
     * them, and toString prints all three.
     */
    private String          mLicenseUrl;
    private String          mLicenseKey;
    private String          mLicenseToken;

    private int             mVideoWidth;
    private int             mVideoHeight;
    private int             mBitrate;

    /**
     * Starts false and is forced back to false by the Parcel constructor, so an entry built from a
     * parcel reports no ongoing download until setDownloading(true) is called.
     */
    private boolean         mDownloading        = false;
    /**
     * Only setDownloadCanceled writes it, and only ever to true; nothing in the class clears it
     * once it is set.
     */
    private boolean         mDownloadCanceled;
    private boolean         mIntro;

    /**
     * Start and end of the play section are independent ints; nothing checks that start comes
     * before end.
     */
    private int             mPlaySectionStart;
    private int             mPlaySectionEnd;
    private boolean         mDisablePlayRate;
    private int             mSeekableEnd;
    private boolean         mAudioFile;
    private String          mCaptionStyle       = "";
    private boolean         mVmCheck;

    private boolean         mDownloadError      = false;
    private boolean         mLoaded;

    private boolean         mForceNSCreen;
    /**
     * Starts at 2 for every entry, whichever constructor runs. setMaxPlaybackRate replaces it
     * without any bounds check.
     */
    private int             mMaxPlaybackRate    = 2;
    private boolean         mBlockEmulator;
    private boolean         mMute;
    private boolean         mDisableTvOut;

    private boolean         mThumbnailEnable;
    /**
     * Read back inverted by isThumbnailDownloadSync: the default false makes that method return
     * true.
     */
    private boolean         mThumbnailThread;

    private boolean         mSeekable;

    private boolean         mVr;

    /**
     * Video watermark settings are stored exactly as given, with no range checks. Only the audio
     * and forensic marks have presence tests.
     */
    private String          mVideoWaterMarkCode;
    private int             mVideoWaterMarkAlpha;
    private int             mVideoWaterMarkFontSize;
    private int             mVideoWaterMarkFontColor;
    private int             mVideoWaterMarkShowTime;
    private int             mVideoWaterMarkHideTime;
    private int             mVideoWaterMarkSpace;
    private boolean         mVideoWaterMarkRandom;
    private String          mAudioWaterMark;
    private String          mForensicWaterMark;
    private int             mSkipSec;

    private boolean         mLive;

    private String          mSkin;

    /**
     * Inner, non-static class, so every instance needs an enclosing BratetixContent.
     * makeChattingInfo creates one bound to this object.
     */
    public class ChattingInfo {
        public String   kind;
        public String   position;
        public boolean  isVisible;
        public boolean  isAdmin;
        public boolean  isAnonymous;
        public boolean  bDisableDefaultProfilePhoto;
        public String   roomId;
        public String   chatServer;
        public String   helloMessage;
        public String   userName;
        public String   userId;
        public String   photoUrl;
        public String   mainUrl;
    }

    /**
     * Inner and non-static like ChattingInfo, so each instance needs an enclosing entry.
     * addSubtitleInfo is the only place in this class that builds one.
     */
    public class SubtitleInfo {
        public String name;
        public String languageCode;
        public String url;
    }

    // 채팅메시지
    private ChattingInfo        mChattingInfo;

    // 자막
    private Vector<SubtitleInfo>      mSubtitles = new Vector<SubtitleInfo>();

    /**
     * A default entry has type BRATETIX_CONTENT; every other field keeps its declared default.
     */
    public BratetixContent() {
        mContentType = BRATETIX_CONTENT;
    }

    /**
     * Reads fields strictly in sequence. First come eleven byte arrays turned into Strings, then
     * ints and longs for times and sizes, with flags carried as ints. Whatever wrote the parcel
     * must have used the same order and types, because one misplaced item shifts every later read.
     * Fields not read here, such as license data, URLs, watermarks, subtitles and chat, keep their
     * declared defaults.
     */
    public BratetixContent(Parcel in) {
        mContentType = BRATETIX_CONTENT;
        // new String(byte[]) decodes with the platform default charset, so text written in a
        // different encoding can come back altered. The same holds for the ten strings that
        // follow.
        mCompany = new String(in.createByteArray());
        mCourse = new String(in.createByteArray());
        mSubCourse = new String(in.createByteArray());
        mTeacher = new String(in.createByteArray());
        mThumbnailPath = new String(in.createByteArray());
        mScreenshotPath = new String(in.createByteArray());
        mMediaContentKeyMD5 = new String(in.createByteArray());
        mMediaContentKey = new String(in.createByteArray());
        mUploadFileKey = new String(in.createByteArray());
        mSynopsis = new String(in.createByteArray());
        mDetailInfoUrl = new String(in.createByteArray());
        mUriIndex = in.readInt();
        mPlaytime = in.readInt();
        mStartAt = in.readInt();
        mDuration = in.readInt();
        mReceivingSize = in.readLong();
        // One long feeds both counters: mReceivedSize mirrors the value just read into
        // mReceivingSize.
        mReceivedSize	= mReceivingSize;

        mFileSize = in.readLong();
        mPercent = in.readInt();
        // Only an int of exactly 1 gives true; 0, 2 or -1 all give false. The same rule applies to
        // the three flags read further down.
        mDownloadComplete = (in.readInt() == 1) ? true : false;
        mExpirationDate = in.readInt();
        mTotalExpirationCount = in.readInt();
        mExpirationCount = in.readInt();
        mTotalExpirationPlaytime = in.readInt();
        mExpirationPlaytime = in.readInt();
        mExpirationRefreshPopup = (in.readInt() == 1) ? true : false;
        mContentExpired = (in.readInt() == 1) ? true : false;
        mAudioFile = (in.readInt() == 1) ? true : false;
        mVideoWidth = in.readInt();
        mVideoHeight = in.readInt();
        mBitrate = in.readInt();
        // Cleared no matter what the parcel holds, since the parcel carries no value for it.
        mDownloading = false;

        if (mMediaContentKey == null) {
            throw new NullPointerException("mediaContentKey is null");
        }

        // Writes the loaded values at debug level between two separator lines. The MD5 key, upload
        // file key, URI index, start, duration, sizes and completion flag are not logged.
        Log.d(TAG, "------------------------------------");
        Log.d(TAG, "company:" + mCompany);
        Log.d(TAG, "course:" + mCourse);
        Log.d(TAG, "subcourse:" + mSubCourse);
        Log.d(TAG, "teacher:" + mTeacher);
        Log.d(TAG, "thumbnailpath:"+ mThumbnailPath);
        Log.d(TAG, "screenshotpath:"+ mScreenshotPath);
        Log.d(TAG, "mediaConatentKey:" + mMediaContentKey);
        Log.d(TAG, "synopsis:" + mSynopsis);
        Log.d(TAG, "detailInfoUrl:" + mDetailInfoUrl);

        Log.d(TAG, "playtime:"+ mPlaytime);
        Log.d(TAG, "percent:"+ mPercent);

        Log.d(TAG, "expirationDate:" + mExpirationDate);
        Log.d(TAG, "totalExpirationCount:"+ mTotalExpirationCount);
        Log.d(TAG, "expirationCount:"+ mExpirationCount);

        Log.d(TAG, "totalExpirationPlaytime:" + mTotalExpirationPlaytime);
        Log.d(TAG, "expirationPlaytime:"+ mExpirationPlaytime);

        Log.d(TAG, "expirationRefreshPopup:" + mExpirationRefreshPopup);
        Log.d(TAG, "bContentExpired:" + mContentExpired);

        Log.d(TAG, "mAudioFile:" + mAudioFile);

        Log.d(TAG, "mVideoWidth:" + mVideoWidth);
        Log.d(TAG, "mVideoHeight:" + mVideoHeight);
        Log.d(TAG, "mBitrate:" + mBitrate);
        Log.d(TAG, "------------------------------------");
    }

    /**
     * Package-private constructor for a section entry that carries only a company name. isSection
     * returns true only for objects built here. The content type is left at 0, which matches
     * neither BRATETIX_CONTENT nor EXT_DRM_CONTENT.
     */
    BratetixContent(String company) {
        // Field initializers still run here, so mSubtitles gets its empty Vector and
        // mMaxPlaybackRate stays 2.
        mSection = true;
        mCompany = company;
    }

    public boolean isSection() {
        return mSection;
    }

    public void setMediaContentKeyMD5(String mediaContentKeyMd5) {
        this.mMediaContentKeyMD5 = mediaContentKeyMd5;
    }

    public String getMediaContentKeyMD5() {
        return mMediaContentKeyMD5;
    }

    /**
     * Stores first and checks second. A null argument leaves the field null and then throws
     * NullPointerException, so a later getMediaContentKey call throws as well.
     */
    public void setMediaContentKey(String mediaContentKey) {
        this.mMediaContentKey = mediaContentKey;

        if (mMediaContentKey == null) {
            throw new NullPointerException("mediaContentKey is null");
        }
    }

    /**
     * Throws instead of returning null, so callers get either a usable key or an exception. On a
     * default or section entry it throws until a key has been set.
     */
    public String getMediaContentKey() {
        if (mMediaContentKey == null) {
            throw new NullPointerException("mediaContentKey is null");
        }
        return mMediaContentKey;
    }

    /**
     * Same store-then-check order as setMediaContentKey: a null argument is kept in the field and
     * then rejected with NullPointerException.
     */
    public void setUploadFileKey(String uploadFileKey) {
        this.mUploadFileKey = uploadFileKey;

        if (mUploadFileKey == null) {
            throw new NullPointerException("uploadFileKey is null");
        }
    }

    /**
     * Throws NullPointerException while the key is unset, for example on an entry made by the
     * no-argument constructor.
     */
    public String getUploadFileKey() {
        if (mUploadFileKey == null) {
            throw new NullPointerException("uploadFileKey is null");
        }

        return mUploadFileKey;
    }
    /**
     * 컨텐츠 종류 확인 (basic bratetix content, ext series), Is the contents of type (basic bratetix content, ext series).
     */
    public void setContentType(@ContentType int contentType) {
        mContentType = contentType;
    }

    /**
     * 컨텐츠 종류 확인 (basic bratetix content, ext series), Is the contents of type (basic bratetix content, ext series).
     */
    public @ContentType int getContentType() {
        return mContentType;
    }
    /**
     * 라이선스 Url 설정/확인 , Set the license Url will be confirmed.
     */
    public void setLicenseUrl(String licenseUrl) {
        this.mLicenseUrl = licenseUrl;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }

    /**
     * 라이선스 Key 설정/확인 , Set the license key will be confirmed.
     */
    public void setLicenseKey(String key) {
        this.mLicenseKey = key;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    /**
     * 라이선스 Token 설정/확인 , Set the license token will be confirmed.
     */
    public void setLicenseToken(String token) {
        this.mLicenseToken = token;
    }

    public String getLicenseToken() {
        return mLicenseToken;
    }
    /**
     * 회사를 설정/확인, Company set / determine
     */
    public void setCompany(String company) {
        this.mCompany = company;
    }

    public String getCompany() {
        return mCompany;
    }

    /**
     * 섬네일 경로를 설정/확인, Thumbnail path set / Check
     */
    public void setThumbnailPath(String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    /**
     * 스크린샷 경로를 설정/확인, Screen shot path set / Check
     */
    public void setScreenShotPath(String screenShotPath) {
        this.mScreenshotPath = screenShotPath;
    }

    public String getScreenShotPath() {
        return mScreenshotPath;
    }

    /**
     * 코스 설정/확인, Course set / Make sure
     */
    public void setCourse(String course) {
        this.mCourse = course;
    }

    public String getCourse() {
        return mCourse;
    }

    /**
     * sub course 설정/확인 , Sub course set / Make sure
     */
    public void setSubCourse(String subCourse) {
        this.mSubCourse = subCourse;
    }

    public String getSubCourse() {
        return mSubCourse;
    }

    /**
     * 강사 설정/확인 , Teacher set / will determine
     */
    public void setTeacher(String teacher) {
        this.mTeacher = teacher;
    }

    /**
     * Returns mTeacher. The getter's name differs from setTeacher, but both use the same field.
     */
    public String getTeachar() {
        return mTeacher;
    }

    /**
     * 개요 설정/확인 , Overview settings / check
     */
    public void setSynopsis(String synopsis) {
        this.mSynopsis = synopsis;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    /**
     * 상세 정보의 Url 설정/확인 , It is detailed information Url settings / check
     */
    public void setDetailInfoUrl(String detailInfoUrl) {
        this.mDetailInfoUrl = detailInfoUrl;
    }

    public String getDetailInfoUrl() {
        return mDetailInfoUrl;
    }

    /**
     * 스트리밍 서비스 선택에 필요한 인덱스 설정 / 확인, Streaming necessary to select a service index settings / check
     */
    public int getUriIndex() {
        return mUriIndex;
    }

    public void setUriIndex(int uriIndex) {
        this.mUriIndex = uriIndex;
    }

    /**
     * 재생할 시간, Time to play back
     */
    public int getPlaytime() {
        return mPlaytime;
    }

    public void setPlaytime(int playtime) {
        this.mPlaytime = playtime;
    }

    /**
     * 재생시간, The playing time
     */
    public int getStartAt() {
        return mStartAt;
    }

    public void setStartAt(int startAt) {
        this.mStartAt = startAt;
    }

    /**
     * 파일 재생 시간, File playback time
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * 수신된 사이즈 설정/확인, Received size set / Make sure
     */
    public void setReceivedSize(long receivedSize) {
        this.mReceivedSize = receivedSize;
    }

    public long getReceivedSize() {
        return mReceivedSize;
    }

    /**
     * 수신된 사이즈 설정/확인, Received size set / Make sure
     */
    public void setReceivingSize(long receivingSize) {
        this.mReceivingSize = receivingSize;
    }

    public long getReceivingSize() {
        return mReceivingSize;
    }

    /**
     * 파일 사이즈 설정/확인, File Size Setting / Make sure
     */
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setInvalidFileSize(boolean invalidFileSize) {
        this.mInvalidFileSize = invalidFileSize;
    }

    public boolean IsInvalidFileSize() {
        return mInvalidFileSize;
    }
    /**
     * (다운로드 중일 경우) 미디어 URL, (If downloads) media URL
     */
    public void setMediaUrl(String mediaUrl) {
        this.mMediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setLocalMediaUrl(String localMediaUrl) {
        this.mLocalMediaUrl = localMediaUrl;
    }

    public String getLocalMediaUrl() {
        return mLocalMediaUrl;
    }

    public void setPlaySectionStart(int sectionStart) {
        this.mPlaySectionStart = sectionStart;
    }

    public int getPlaySectionStart() {
        return mPlaySectionStart;
    }

    public void setPlaySectionEnd(int sectionEnd) {
        this.mPlaySectionEnd = sectionEnd;
    }

    public int getPlaySectionEnd() {
        return mPlaySectionEnd;
    }

    public void setDisablePlayRate(boolean disablePlayRate) {
        this.mDisablePlayRate = disablePlayRate;
    }

    public boolean getDisablePlayRate() {
        return mDisablePlayRate;
    }

    public void setSeekableEnd(int seekableEnd) {
        this.mSeekableEnd = seekableEnd;
    }

    public int getSeekableEnd() {
        return mSeekableEnd;
    }

    public void setCaptionStyle(String captionStyle) {
        this.mCaptionStyle = captionStyle;
    }

    public String getCaptionStyle() {
        return mCaptionStyle;
    }

    public void setVmCheck(boolean bVmCheck) {
        mVmCheck = bVmCheck;
    }

    public boolean isVmCheck() {
        return mVmCheck;
    }

    /**
     * Stores the value as given. Completion is tracked separately, so passing 100 here does not
     * make isCompleted return true.
     */
    public void setDownloadPercent(int percent) {
        mPercent = percent;
    }

    public int getDownloadPercent() {
        return mPercent;
    }

    /**
     * setDownloadCompleted and isCompleted share mDownloadComplete even though their names differ.
     */
    public void setDownloadCompleted(boolean downloadComplete) {
        mDownloadComplete = downloadComplete;
    }

    public boolean isCompleted() {
        return mDownloadComplete;
    }

    public void setDownloadError(boolean bDownloadError) {
        this.mDownloadError = bDownloadError;
    }

    public boolean getDownloadError() {
        return mDownloadError;
    }

    public void setLoaded(boolean bLoaded) {
        this.mLoaded = bLoaded;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setForceNScreen(boolean forceNSCreen) {
        this.mForceNSCreen = forceNSCreen;
    }

    public boolean getForceNScreen() {
        return mForceNSCreen;
    }

    public void setMaxPlaybackRate(int maxPlaybackRate) {
        this.mMaxPlaybackRate = maxPlaybackRate;
    }

    public int getMaxPlaybackRate() {
        return mMaxPlaybackRate;
    }

    public void setBlockEmulator(boolean blockEmulator) {
        mBlockEmulator = blockEmulator;
    }

    /**
     * Only reports the stored flag; no check of any kind is made here.
     */
    public boolean useBlockEmulator() {
        return mBlockEmulator;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean getMute() {
        return mMute;
    }

    public void setDisableTvOut(boolean disableTvOut) {
        mDisableTvOut = disableTvOut;
    }

    public boolean getDisableTvOut() {
        return mDisableTvOut;
    }

    public void setAudioFile(boolean bAudioFile) {
        mAudioFile = bAudioFile;
    }

    public boolean isAudioFile() {
        return mAudioFile;
    }

    public void setIntro(boolean intro) {
        mIntro = intro;
    }

    public boolean isIntro() {
        return mIntro;
    }

    public void setSeekable(boolean seekable) {
        mSeekable = seekable;
    }

    public boolean getSeekable() {
        return mSeekable;
    }

    public void setSkipSec(int skipSec) {
        mSkipSec = skipSec;
    }

    public int getSkipSec() {
        return mSkipSec;
    }

    public void setAudioWaterMark(String audioWaterMark) {
        mAudioWaterMark = audioWaterMark;
    }

    public String getAudioWaterMark() {
        return mAudioWaterMark;
    }

    public void setForensicWaterMark(String waterMark) {
        mForensicWaterMark = waterMark;
    }

    public String getForensicWaterMark() {
        return mForensicWaterMark;
    }

    /**
     * True only for a value that is non-null, non-empty and not the text "null" in any letter
     * case. For example, null, "" and "NULL" all give false, while "ab12" gives true, so the
     * string "null" is treated like a missing value.
     */
    public boolean hasAudioWaterMark() {
        if (null != mAudioWaterMark && mAudioWaterMark.compareToIgnoreCase("null") != 0 && mAudioWaterMark.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same three checks as hasAudioWaterMark to mForensicWaterMark; for instance
     * "Null" gives false and "x" gives true.
     */
    public boolean hasForensicWaterMark() {
        if (null != mForensicWaterMark && mForensicWaterMark.compareToIgnoreCase("null") != 0 && mForensicWaterMark.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setThumbnailEnable(boolean thumbnailEnable) {
        this.mThumbnailEnable	= thumbnailEnable;
    }

    public boolean isThumbnailEnable() {
        return mThumbnailEnable;
    }

    /**
     * The flag is stored as given here and read back inverted by isThumbnailDownloadSync.
     */
    public void setThumbnailThread(boolean bThumbnailThread) {
        mThumbnailThread = bThumbnailThread;
    }

    /**
     * Returns the negation of mThumbnailThread: setThumbnailThread(true) makes this false, and the
     * default false makes this true. toString prints the raw flag, not this result.
     */
    public boolean isThumbnailDownloadSync() {
        return (mThumbnailThread == true ? false : true);
    }

    public void setVideoWaterMarkCode(String videoWaterMarkCode) {
        mVideoWaterMarkCode = videoWaterMarkCode;
    }

    public String getVideoWaterMarkCode() {
        return mVideoWaterMarkCode;
    }

    public void setVideoWaterMarkAlpha(int videoWaterMarkAlpha) {
        mVideoWaterMarkAlpha = videoWaterMarkAlpha;
    }

    public int getVideoWaterMarkAlpha() {
        return mVideoWaterMarkAlpha;
    }

    public void setVideoWaterMarkFontSize(int videoWaterMarkFontSize) {
        mVideoWaterMarkFontSize = videoWaterMarkFontSize;
    }

    public int getVideoWaterMarkFontSize() {
        return mVideoWaterMarkFontSize;
    }

    public void setVideoWaterMarkFontColor(int videoWaterMarkFontColor) {
        mVideoWaterMarkFontColor = videoWaterMarkFontColor;
    }

    public int getVideoWaterMarkFontColor() {
        return mVideoWaterMarkFontColor;
    }

    public void setVideoWaterMarkShowTime(int videoWaterMarkShowTime) {
        mVideoWaterMarkShowTime = videoWaterMarkShowTime;
    }

    public int getVideoWaterMarkShowTime() {
        return mVideoWaterMarkShowTime;
    }

    public void setVideoWaterMarkHideTime(int videoWaterMarkHideTime) {
        mVideoWaterMarkHideTime = videoWaterMarkHideTime;
    }

    public int getVideoWaterMarkHideTime() {
        return mVideoWaterMarkHideTime;
    }

    public void setVideoWaterMarkSpace(int videoWaterMarkSpace) {
        mVideoWaterMarkSpace = videoWaterMarkSpace;
    }

    public int getVideoWaterMarkSpace() {
        return mVideoWaterMarkSpace;
    }

    public void setVideoWaterMarkRandom(boolean videoWaterMarkRandom) {
        mVideoWaterMarkRandom = videoWaterMarkRandom;
    }

    public boolean isVideoWaterMarkRandom() {
        return mVideoWaterMarkRandom;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setVr(boolean vr) {
        mVr = vr;
    }

    public boolean isVr() {
        return mVr;
    }

    public void setExpirationDate(int expirationDate) {
        mExpirationDate = expirationDate;
    }

    public int getExpirationDate() {
        return mExpirationDate;
    }

    public void setTotalExpirationCount(int totalExpirationCount) {
        mTotalExpirationCount = totalExpirationCount;
    }

    public int getTotalExpirationCount() {
        return mTotalExpirationCount;
    }

    public void setExpirationCount(int expirationCount)	{
        mExpirationCount = expirationCount;
    }

    public int getExpirationCount() {
        return mExpirationCount;
    }

    public void setTotalExpirationPlaytime(int totalExpirationPlaytime) {
        mTotalExpirationPlaytime = totalExpirationPlaytime;
    }

    public int getTotalExpirationPlaytime() {
        return mTotalExpirationPlaytime;
    }

    public void setExpirationPlaytime(int expirationPlaytime) {
        mExpirationPlaytime = expirationPlaytime;
    }

    public int getExpirationPlaytime() {
        return mExpirationPlaytime;
    }

    public void setExpirationRefreshPopup(boolean bExpirationRefreshPopup) {
        mExpirationRefreshPopup = bExpirationRefreshPopup;
    }

    public boolean getExpirationRefreshPopup() {
        return mExpirationRefreshPopup;
    }

    public void setContentExpired(boolean bIsContentExpired) {
        mContentExpired = bIsContentExpired;
    }

    /**
     * Reports mContentExpired as stored. It is not derived from the expiration date, count or
     * playtime fields.
     */
    public boolean isContentExpirated() {
        return mContentExpired;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public int getBitrate() {
        return mBitrate;
    }

    /**
     * True when at least one of three totals is positive: expiration date, total count or total
     * playtime. For example, date 0, total count 3 and total playtime 0 gives true, while all
     * three at 0 or below gives false. The remaining count, remaining playtime and mContentExpired
     * play no part.
     */
    public boolean isDrm() {
        return (mExpirationDate > 0 || mTotalExpirationCount > 0 || mTotalExpirationPlaytime > 0);
    }

    public void setDownloading(boolean downloading) {
        this.mDownloading = downloading;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    /**
     * Takes no argument and only ever sets the flag to true.
     */
    public void setDownloadCanceled() {
        this.mDownloadCanceled = true;
    }

    public boolean isDownloadCanceled() {
        return mDownloadCanceled;
    }

    public String getSkinString() {
        return mSkin;
    }

    public void setSkinString(String skin) {
        mSkin = skin;
    }

    /**
     * Appends a new entry on every call, keeping call order. Nothing checks for duplicates or
     * nulls, so adding the same language twice yields two entries.
     */
    public void addSubtitleInfo(String name, String url, String languageCode) {
        SubtitleInfo subtitleInfo = new SubtitleInfo();
        subtitleInfo.name = name;
        subtitleInfo.url = url;
        subtitleInfo.languageCode = languageCode;

        mSubtitles.add(subtitleInfo);
    }

    public void setChattingInfo(ChattingInfo chattingInfo) {
        mChattingInfo = chattingInfo;
    }

    /**
     * Returns a fresh, empty ChattingInfo bound to this entry but does not store it. Call
     * setChattingInfo so that getChattingInfo and toString can see it.
     */
    public ChattingInfo makeChattingInfo() {
        return new ChattingInfo();
    }

    public ChattingInfo getChattingInfo() {
        return mChattingInfo;
    }

    /**
     * Returns the field itself, not a copy, so callers that add or remove items change this
     * entry's list. Vector locks each single call but not a whole iteration.
     */
    public Vector<SubtitleInfo> getSubtitleInfo() {
        return mSubtitles;
    }

    public String getServiceProviderMessage() {
    	return mServiceProviderMessage;
    }
    
    public void setServiceProviderMessage(String serviceProviderMessage) {
    	mServiceProviderMessage = serviceProviderMessage;
    }
    
    @Override
    public String toString() {
        // Builds the text by repeated concatenation, so each += creates a new String.
        String info = new String();

        info += "ContentType (" + mContentType + ")\n";

        // Labelled Title, but the value printed is mSubCourse.
        info += "Title (" + mSubCourse + ")\n";

        info += "MediaContentKey (" + mMediaContentKey + ")\n";
        info += "MediaContentKeyMD5 (" + mMediaContentKeyMD5 +")\n";
        info += "UploadFileKey (" + mUploadFileKey + ")\n";
        info += "ThumbnailPath (" + mThumbnailPath + ")\n";
        info += "ScreenshotPath (" + mScreenshotPath + ")\n";
        info += "DetailInfoUrl (" + mDetailInfoUrl + ")\n";
        info += "UriIndex (" + mUriIndex + ")\n";
        info += "Playtime (" + mPlaytime +")\n";
        info += "StartAt (" + mStartAt +")\n";
        info += "Duration (" + mDuration + ")\n";
        info += "Received Size (" + mReceivedSize + ")\n";
        info += "File Size (" + mFileSize + ")\n";
        info += "Download Percent (" + mPercent + ")\n";
        info += "Download Complete (" + mDownloadComplete + ")\n";
        info += "Vm Check (" + mVmCheck + ")\n";
        info += "Media Url (" + mMediaUrl + ")\n";
        info += "Local Media Url (" + mLocalMediaUrl + ")\n";
        info += "Play Section Start (" + mPlaySectionStart + ")\n";
        info += "Play Section End (" + mPlaySectionEnd + ")\n";
        info += "Expiration Date (" + mExpirationDate + ")\n";
        info += "Total Expiration Count (" + mTotalExpirationCount + ")\n";
        info += "Expiration Count (" + mExpirationCount + ")\n";
        info += "Total Expiration Playtime (" + mTotalExpirationPlaytime + ")\n";
        info += "Expiration Playtime (" + mExpirationPlaytime + ")\n";
        info += "Expiration Refresh Popup (" + mExpirationRefreshPopup + ")\n";
        info += "Content Expired (" + mContentExpired + ")\n";
        info += "Video Width (" + mVideoWidth + ")\n";
        info += "Video Height (" + mVideoHeight + ")\n";
        info += "Bitrate (" + mBitrate + ")\n";
        info += "Thumbnail Enable (" + mThumbnailEnable + ")\n";
        info += "Thumbnail Thread (" + mThumbnailThread + ")\n";
        info += "Subtitle Path (" + mSubtitlePath + ")\n";
        info += "Force NSCreen (" + mForceNSCreen + ")\n";
        info += "Max Playback Rate (" + mMaxPlaybackRate + ")\n";
        info += "Block Emulator (" + mBlockEmulator + ")\n";
        info += "Mute (" + mMute + ")\n";
        info += "Disable TvOut (" + mDisableTvOut + ")\n";
        info += "AudioFile (" + mAudioFile + ")\n";
        info += "Intro (" + mIntro + ")\n";
        info += "Seekable (" + mSeekable + ")\n";
        info += "Live (" + mLive + ")\n";
        info += "VR (" + mVr + ")\n";
        info += "Skip Sec (" + mSkipSec + ")\n";
        info += "AudioWaterMark (" + mAudioWaterMark + ")\n";
        info += "ForensicWaterMark (" + mForensicWaterMark + ")\n";
        info += "LicenseUrl (" + mLicenseUrl + ")\n";
        info += "LicenseKey (" + mLicenseKey + ")\n";
        info += "LicenseToken (" + mLicenseToken + ")\n";
        // Prints only language codes, separated by a comma and a space; with no subtitles the
        // whole line is left out. For example, entries ko then en give "Subtitle (ko, en)".
        if (mSubtitles != null && mSubtitles.size() > 0) {
            info += "Subtitle (";
            Iterator<SubtitleInfo> itr = mSubtitles.iterator();
            while (itr.hasNext()) {
                SubtitleInfo subtitleInfo = itr.next();
                info += subtitleInfo.languageCode;
                // The separator is added only when another entry follows, so no trailing comma
                // appears.
                if (itr.hasNext()) {
                    info += ", ";
                }
            }
            info += ")\n";
        }

        // Printed only after setChattingInfo has stored an object. The closing parenthesis comes
        // at the end of the mainUrl line.
        if (mChattingInfo != null) {
            info += "Chatting (\n";
            info += "           kind:" + mChattingInfo.kind +"\n";
            info += "           position:" + mChattingInfo.position +"\n";
            info += "           isVisible:" + mChattingInfo.isVisible +"\n";
            info += "           isAdmin:" + mChattingInfo.isAdmin +"\n";
            info += "           isAnonymous:" + mChattingInfo.isAnonymous +"\n";
            info += "           bDisableDefaultProfilePhoto:" + mChattingInfo.bDisableDefaultProfilePhoto +"\n";
            info += "           roomId:" + mChattingInfo.roomId +"\n";
            info += "           chatServer:" + mChattingInfo.chatServer +"\n";
            info += "           helloMessage:" + mChattingInfo.helloMessage +"\n";
            info += "           userName:" + mChattingInfo.userName +"\n";
            info += "           userId:" + mChattingInfo.userId +"\n";
            info += "           photoUrl:" + mChattingInfo.photoUrl +"\n";
            info += "           mainUrl:" + mChattingInfo.mainUrl +")\n";
        }

        return info;
    }
}
