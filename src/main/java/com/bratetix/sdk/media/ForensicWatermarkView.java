/*
 * A layout holding one full-size ImageView that shows a tiled, changing watermark. start
 * initializes a ForensicVideoWatermark at the current view size and posts a runnable on the view's
 * Handler. The runnable shows the next pattern every 100 ms and reschedules itself until stop
 * removes it and releases the native instance. onLayout restarts everything when the size changes
 * after a message has been set. mLocker serializes start, stop and the runnable, so a frame is
 * never drawn while the native instance is being freed or rebuilt.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.sdk.media.util.Log;

public class ForensicWatermarkView extends RelativeLayout
{

	private final String TAG = ForensicWatermarkView.class.getSimpleName();

	public ForensicWatermarkView(Context context, BratetixStorage storage, String key, String expire_date, boolean download)
	{
		super(context);

		mContext = context;
		mDownload = download;
		mWaterMark = new ForensicVideoWatermark(context, storage, key, expire_date);
		mWatermarkImage = new ImageView(context);
		addView(mWatermarkImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		int nWidth = r - l;
		int nHeight = b - t;

		// Returns early when the size is unchanged.
		if (mDisplayWidth == nWidth && mDisplayHeight == nHeight)
			return;

		Log.d(TAG, String.format("onLayout (%d-%d) -> (%d-%d)", mDisplayWidth, mDisplayHeight, nWidth, nHeight));

		mDisplayWidth = nWidth;
		mDisplayHeight = nHeight;

		// mMessage stays 0 until start is called, so a layout that happens before start only
		// records the size.
		if (mMessage != 0)
		{
			stop();
			start(mMessage);
		}
	}

	protected int start(long message)
	{
		synchronized (mLocker)
		{
			mMessage = message;
			Log.d(TAG, String.format("setDisplaySize %d-%d", mDisplayWidth, mDisplayHeight));
			mWaterMark.setDisplaySize(mDisplayWidth, mDisplayHeight);
			int nErrorCode = 0;
			nErrorCode = mWaterMark.initialize(mDownload, message);
			// On failure the runnable is not posted, so no frames are shown.
			if (nErrorCode != 0)
				return nErrorCode;
			mHandler.post(mWatermarkRunnable);
			return 0;
		}
	}

	protected void stop()
	{
		synchronized (mLocker)
		{
			// Removing the pending runnable before release stops the next frame from using the
			// freed native instance.
			mHandler.removeCallbacks(mWatermarkRunnable);
			mWaterMark.release();
			mPatternIndex = 0;
			mWatermarkStartTime = 0;
		}
	}

	private ForensicVideoWatermark mWaterMark;
	private ImageView mWatermarkImage;
	private int mDisplayWidth, mDisplayHeight;
	private long mMessage;

	private Context mContext;
	private boolean mDownload;
	private long mWatermarkStartTime;
	private int mPatternIndex;

	private final int INTERVAL = 100;			//주기 :100ms

	private Object mLocker = new Object();

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * view, and the runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mWatermarkRunnable = new Runnable() {
		public void run() {
			synchronized (mLocker)
			{
				Bitmap bitmap = mWaterMark.getBitmap(mDownload, mPatternIndex);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
				bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mWatermarkImage.setBackgroundDrawable(bitmapDrawable);

				mPatternIndex++;
				long nRunAt;
				if (mWatermarkStartTime == 0)
				{
					// The first frame only records the start time after drawing, and the second
					// frame follows 100 ms later.
					nRunAt = 100;
					mWatermarkStartTime = System.currentTimeMillis();
				}
				else
				{
					// Each frame is scheduled against the fixed start time rather than the
					// previous frame, so delays do not add up. For example, with start time T,
					// frame index 5 is due at T+500, and the delay is T+500 minus now. If that
					// time has passed, the delay is negative and the frame runs as soon as
					// possible.
					nRunAt = (mPatternIndex * INTERVAL) + mWatermarkStartTime - System.currentTimeMillis();
				}
				mHandler.postDelayed(mWatermarkRunnable, nRunAt);
			}
		}
	};
}
