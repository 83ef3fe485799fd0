/*
 * Holds a bandwidth value and its display name, both set once by the constructor and only read
 * afterwards.
 */
package com.bratetix.sdk.media.content;

public class BandwidthItem {
	private int mBandwidth;
	private String mBandwidthName;
	
	public BandwidthItem(int bandwidth, String name) {
		mBandwidth = bandwidth;
		mBandwidthName = name;
	}

	public int getBandwidth() {
		return mBandwidth;
	}
	
	public String getBandwidthName() {
		return mBandwidthName;
	}
}
