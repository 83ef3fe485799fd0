/*
 * Describes one bookmark in a media item: its level, label, title, time and an optional thumbnail.
 * getBookmarkInfo builds a list of bookmarks from a JSON response that holds a
 * "bookmark_positions" array. setLevel is linked to the time, because NO_LEVEL also resets it.
 */
package com.bratetix.sdk.media.content;

import android.graphics.Bitmap;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BratetixBookmark implements Parcelable, Serializable {
	private static final String TAG = BratetixBookmark.class.getSimpleName();

	public static final int MAX_BOOKMARK = 1000;
	public static final int NO_LEVEL = -1;
	public static final int USER_LEVEL = 0;
	public static final int PROVIDER_LEVEL = 1;

	private int mLevel = USER_LEVEL;
	private String mLabel;
	private String mTitle;
	private int mTime;
	/**
	 * Because the field is transient, Java serialization skips the Bitmap, so a deserialized
	 * bookmark has a null thumbnail.
	 */
	private transient Bitmap mThumbnail;

	/**
	 * Returns null when "error" is non-zero or when any JSON read fails, such as an item without
	 * "value" or "position". Otherwise it returns the bookmarks in array order, and an empty array
	 * gives an empty list.
	 */
	public static ArrayList<BratetixBookmark> getBookmarkInfo(
			String responseString) {
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			int error = jsonObj.getInt("error");
			if (error == 0) {
				JSONObject jsonResult = jsonObj.getJSONObject("result");
				JSONArray jsonBookmarkInfo = jsonResult
						.getJSONArray("bookmark_positions");

				ArrayList<BratetixBookmark> myList = new ArrayList<BratetixBookmark>();
				for (int i = 0; i < jsonBookmarkInfo.length(); i++) {
					BratetixBookmark myBookmark = new BratetixBookmark();

					// A missing "kind" defaults to USER_LEVEL. A kind of -1 sets the time to -1
					// here, but the position assigned below then replaces it.
					if (jsonBookmarkInfo.getJSONObject(i).has("kind")) {
						myBookmark.setLevel(jsonBookmarkInfo.getJSONObject(i)
								.getInt("kind"));
					} else {
						myBookmark.setLevel(USER_LEVEL);
					}

					if (jsonBookmarkInfo.getJSONObject(i).has("label")) {
						myBookmark.setLabel(jsonBookmarkInfo.getJSONObject(i)
								.getString("label"));
					}

					myBookmark.mTitle = jsonBookmarkInfo.getJSONObject(i)
							.getString("value");
					// The position is multiplied by 1000, so a position of 12 is stored as a time
					// of 12000.
					myBookmark.mTime = jsonBookmarkInfo.getJSONObject(i)
							.getInt("position") * 1000;

					myList.add(myBookmark);
				}

				return myList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public int getLevel() {
		return mLevel;
	}

	/**
	 * Only NO_LEVEL touches the time. Other levels leave it unchanged.
	 */
	public void setLevel(int level) {
		mLevel = level;
		if (level == NO_LEVEL) {
			mTime = -1;
		}
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTime(int time) {
		mTime = time;
	}

	public int getTime() {
		return mTime;
	}

	public void setThumbnail(Bitmap bmap) {
		mThumbnail = bmap;
	}

	public Bitmap getThumbnail() {
		return mThumbnail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
