/*
 * Parses the "skin" object of a JSON string into player skin settings: control bar and thumbnail
 * enable flags, and ARGB colours for the progress, index, buffer and background bars, the title
 * bar and the thumbnail background, plus a logo path. All parsing happens once in the constructor,
 * and the getters only return the stored fields. The first missing or mistyped key stops parsing,
 * and the values read before it are kept.
 */
package com.bratetix.sdk.media.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinManager {
	private final static String TAG = SkinManager.class.getSimpleName();

	private String mCiUrl;
	private boolean mHasSkin;

	private boolean mControlbarEnable;

	private int mTitleBarBgColor;
	private boolean mScreenShotEnable;
	private int mScreenShotBgColor;

	private int mProgressBarColor;
	private int mIndexBarColor;
	private int mCachedBarColor;
	private int mProgressBarBgColor;

	public SkinManager(String skinString) {
		// Default that stays in place when parsing fails before the control bar's enable flag is
		// read, so the control bar shows without a skin.
		mControlbarEnable = true;

		try {
			JSONObject skinObject = new JSONObject(skinString).getJSONObject("skin");

			JSONObject controlbarObject = skinObject.getJSONObject("controlbar");
			mControlbarEnable = controlbarObject.getBoolean("enable");

			// alpha (0.0 ~ 1.0) goes into the top byte, RGB into the lower bytes
			mProgressBarColor = (int)(controlbarObject.getJSONObject("progressBar").getDouble("progressAlpha") * 255);
			// Example: progressAlpha 0.5 gives (int)127.5 = 127 = 0x7F, which shifts to 0x7F000000
			// and ORed with progressColor 0xFF0000 gives 0x7FFF0000. The colour must fit in the
			// low 24 bits, or its high bits merge into the alpha byte.
			mProgressBarColor = mProgressBarColor << 24 |
					controlbarObject.getJSONObject("progressBar").getInt("progressColor");

			mIndexBarColor = (int)(controlbarObject.getJSONObject("progressBar").getDouble("indexAlpha") * 255);
			mIndexBarColor = mIndexBarColor << 24 |
					controlbarObject.getJSONObject("progressBar").getInt("indexColor");

			mCachedBarColor = (int)(controlbarObject.getJSONObject("progressBar").getDouble("bufferAlpha") * 255);
			mCachedBarColor = mCachedBarColor << 24 |
					controlbarObject.getJSONObject("progressBar").getInt("bufferColor");

			mProgressBarBgColor = (int)(controlbarObject.getJSONObject("progressBar").getDouble("backgroundAlpha") * 255);
			mProgressBarBgColor = mProgressBarBgColor << 24 |
					controlbarObject.getJSONObject("progressBar").getInt("backgroundColor");

			mTitleBarBgColor = (int)(skinObject.getJSONObject("title").getDouble("backgroundAlpha") * 255);
			mTitleBarBgColor = mTitleBarBgColor << 24 |
					skinObject.getJSONObject("title").getInt("backgroundColor");

			mScreenShotEnable = skinObject.getJSONObject("thumbnail").getBoolean("enable");
			mScreenShotBgColor = (int)(skinObject.getJSONObject("thumbnail").getDouble("backgroundAlpha") * 255);
			mScreenShotBgColor = mScreenShotBgColor << 24 | skinObject.getJSONObject("thumbnail").getInt("backgroundColor");

			mCiUrl = skinObject.getJSONObject("header").getString("mobileLogoFilepath");

			// Set only after every key has been read, so a true hasSkin() means every colour, flag
			// and mCiUrl came from the JSON.
			mHasSkin = true;

			Log.d(TAG, String.format("TitleBarBgColor 0x%x ProgressBarColor 0x%x ProgressBarBgColor 0x%x",
					mTitleBarBgColor, mProgressBarColor, mProgressBarBgColor));

		} catch (JSONException e) {
			// A parse failure is only logged, and the object stays usable with hasSkin() false.
			e.printStackTrace();
		}
	}

	public boolean hasSkin() {
		return mHasSkin;
	}

	public boolean getControlbarEnable() {
		return mControlbarEnable;
	}

	public int getTitleBarBgColor() {
		return mTitleBarBgColor;
	}

	public boolean getScreenShotEnable() {
		return mScreenShotEnable;
	}

	public int getScreenShotBgColor() {
		return mScreenShotBgColor;
	}

	public int getProgressBarColor() {
		return mProgressBarColor;
	}

	public int getIndexBarColor() { return mIndexBarColor; }

	public int getCachedBarColor() { return mCachedBarColor; }

	public int getProgressBarBgColor() {
		return mProgressBarBgColor;
	}

	/**
	 * Null unless parsing succeeded, because the logo path is the last value read.
	 */
	public String getCiUri() {
		return mCiUrl;
	}
}
