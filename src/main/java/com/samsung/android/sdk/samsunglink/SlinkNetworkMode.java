/*
 * Converts a device's network mode between the string stored in the "network_mode" column and
 * these constants, and gives short display labels for the mobile generations.
 */
package com.samsung.android.sdk.samsunglink;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

/**
 * Network mode of a device, as stored in the "network_mode" column.
 */
public enum SlinkNetworkMode {
	OFF, 
	WIFI,
	MOBILE_2G, 
	MOBILE_3G, 
	MOBILE_LTE, 
	/** 
	 * The network state is not known or the stored value is not recognized.
	 */
	UNKNOWN, 
	BLUETOOTH;
	
	private static final String TAG = SlinkNetworkMode.class.getSimpleName();

	public static SlinkNetworkMode getNetworkMode(Cursor cursor) {
		SlinkNetworkMode networkMode;
		final int networkModeCol = cursor.getColumnIndexOrThrow("network_mode");
		String networkModeName = cursor.getString(networkModeCol);
		// A null or empty stored value reads as OFF, not UNKNOWN.
		if (TextUtils.isEmpty(networkModeName)) {
			networkMode = OFF;
		} else {
			try {
				// valueOf matches constant names exactly, so "wifi" or "4G" land in the catch and
				// become UNKNOWN.
				networkMode = SlinkNetworkMode.valueOf(networkModeName);
			} catch (IllegalArgumentException exc) {
				Log.w(TAG, "Unrecognized value for network mode: " + networkModeName, exc);
				networkMode = SlinkNetworkMode.UNKNOWN;
			}
		}
		return networkMode;
	}
	
	public void toContentValues(ContentValues values) {
		// Stores name(), not toString(), so getNetworkMode can read it back; storing "4G" would
		// read back as UNKNOWN.
		values.put("network_mode", this.name());
	}
	
	@Override
	public String toString() {
		switch (this) {
			case MOBILE_2G:
				return "2G";
			case MOBILE_3G:
				return "3G";
			case MOBILE_LTE:
				return "4G";
			default:
				return super.toString();
		}
	}
}
