/*
 * Drives a native watermark pattern generator and turns its output into Bitmaps. The calls must
 * come in a fixed order: setDisplaySize, then initialize, which creates the native instance, sizes
 * the pattern and fetches the shared pixel buffer, then repeated getBitmap calls, then release.
 * Nonzero native error codes are returned to the caller shifted by -11000; for example a native 5
 * becomes -10995. mVMInstance equal to 0 means no native instance exists.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ForensicVideoWatermark
{
	private final String TAG = ForensicVideoWatermark.class.getSimpleName();
	/**
	 * Passed unchanged to the native init and cache-check calls.
	 */
	final static protected int ALPHA = 2;
	final static protected float FRAME_RATE = 10.0f;
	private long mVMInstance;
	private ByteBuffer mBuffer;
	private int[] mIntArray;
	private int mDisplayWidth, mDisplayHeight;
	private int mWatermarkWidth, mWatermarkHeight;
	private Context mContext;
    private BratetixStorage mBratetixStorage;
	private String mKey;
	private String mExpireDate;

	protected ForensicVideoWatermark(Context context, BratetixStorage storage, String key, String expireDate)
	{
		System.loadLibrary("BratetixMedia_VWM");

		mContext = context;
        mBratetixStorage = storage;
		mKey = key;
		mExpireDate = expireDate;
	}

	protected int downloadPattern(long message)
	{
		// The new handle is kept, so a later initialize call reuses it instead of calling
		// vwm_initialize again.
		mVMInstance = vwm_initialize(mContext, mBratetixStorage.getNativeInstance(), mKey, mExpireDate, mContext.getPackageName());
		// The values -1 and -2 are error codes returned straight to the caller, not instance
		// handles, so none is kept.
		if (mVMInstance == -2 || mVMInstance == -1)
		{
			int nError = (int) mVMInstance;
			mVMInstance = 0;
			return nError;
		}

		int nErrorCode = vwm_ins_init_download(mVMInstance, ALPHA, FRAME_RATE, message);
		if (nErrorCode != 0) {
			return (nErrorCode - 11000);
		}

		return 0;

	}

	/**
	 * Returns 0 on success, -1 or -2 from vwm_initialize, or a native error shifted by -11000.
	 */
	protected int initialize(boolean mDownload, long message)
	{
		if (mVMInstance == 0) {
			mVMInstance = vwm_initialize(mContext, mBratetixStorage.getNativeInstance(), mKey, mExpireDate, mContext.getPackageName());
		}

		if (mVMInstance == -2 || mVMInstance == -1)
		{
			int nError = (int) mVMInstance;
			mVMInstance = 0;
			return nError;
		}

		int nErrorCode;

		//다운로드 워터마크 처리
		if(mDownload) {
			// A cache check returning -110, which is -11110 after the shift, makes the code run
			// the download init and then check the cache again. Any other cache result goes
			// straight to the error check below.
			nErrorCode = vwm_cache_check(mVMInstance, ALPHA, message);
			int errorCode = nErrorCode - 11000;

			if(errorCode == -11110) {
				nErrorCode = vwm_ins_init_download(mVMInstance, ALPHA, FRAME_RATE, message);
				if (nErrorCode != 0) {

					return (nErrorCode - 11000);
				}

				nErrorCode = vwm_cache_check(mVMInstance, ALPHA, message);
			}
		}
		else {
			nErrorCode = vwm_ins_init(mVMInstance, ALPHA, FRAME_RATE, message);
		}

		if (nErrorCode != 0) {

			return (nErrorCode - 11000);
		}

		// The native call packs both dimensions into one int, width in the high 16 bits and height
		// in the low 16. For example 0x00400020 gives a width of 64 and a height of 32.
		int nResult = vwm_get_pattern_size(mVMInstance, mDisplayWidth, mDisplayHeight);
		mWatermarkWidth = ((nResult >> 16) & 0xFFFF);
		mWatermarkHeight = (nResult & 0xFFFF);

		mBuffer = (ByteBuffer) vwm_get_byte_buffer(mVMInstance);

		// Sized to exactly one pattern, so getBitmap's bulk read fills the whole array.
		mIntArray = new int[mWatermarkWidth * mWatermarkHeight];

		return 0;
	}

	/**
	 * Safe to call repeatedly: the zero check skips vwm_free once the instance is cleared.
	 */
	protected void release()
	{
		if (mVMInstance == 0)
			return;

		vwm_free(mVMInstance);
		mVMInstance = 0;

	}

	protected void setDisplaySize(int width, int height)
	{
		mDisplayWidth = width;
		mDisplayHeight = height;
	}

	/**
	 * Requires a successful initialize first, since mBuffer and mIntArray are only set there. The
	 * native generator writes the pattern into the shared buffer, and the ints are read in the
	 * buffer's byte order; if fewer than width*height ints remain, get throws
	 * BufferUnderflowException.
	 */
	protected Bitmap getBitmap(boolean mDownload, int nPatternIndex)
	{
		if (mDownload)
		{
			vwm_pattern_generator_download(mVMInstance, nPatternIndex);
		}
		else
		{
			vwm_pattern_generator(mVMInstance, nPatternIndex);
		}
		IntBuffer dst = mBuffer.asIntBuffer();
		dst.get(mIntArray);
		Bitmap bitmap = Bitmap.createBitmap(mIntArray, mWatermarkWidth, mWatermarkHeight, Bitmap.Config.ARGB_8888);

		return bitmap;
	}

	private native long vwm_initialize(Object context, long storageInstance, String key, String expire_date, String packageName);
	private native int vwm_get_pattern_size(long vm_instance, int width, int height);
    private native int vwm_ins_init(long vm_instance, int alpha, float frame_rate, long expire_date);
	private native int vwm_ins_init_download(long vm_instance, int alpha, float frame_rate, long expire_date);
	private native int vwm_pattern_generator(long vm_instance, int pattern_index);
	private native int vwm_cache_check(long vm_instance, int alpha, long expire_date);
	private native int vwm_pattern_generator_download(long vm_instance, int PatternIndex);
	private native Object vwm_get_byte_buffer(long vm_instance);
	private native void vwm_free(long vm_instance);

}
