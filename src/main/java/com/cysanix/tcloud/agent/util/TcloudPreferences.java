package com.cysanix.tcloud.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's settings and state: the sync switches ("sync_images", "sync_video", off until the
 * user turns them on), the time stamps of the newest video and image of the last video and image
 * syncs, the time of the last server-change request.
 */
public class TcloudPreferences {
	private static final TcloudPreferences instance = new TcloudPreferences();

	public static TcloudPreferences getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("tcloud_preferences", Context.MODE_PRIVATE);
	}

	public boolean loadTcloudPreferences(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public String getVideoSyncTime(Context context) {
		return prefs(context).getString("video_sync_time", "");
	}

	public void saveVideoSyncTime(Context context, String time) {
		prefs(context).edit().putString("video_sync_time", time).apply();
	}

	public String getImageSyncTime(Context context) {
		return prefs(context).getString("image_sync_time", "");
	}

	public void saveImageSyncTime(Context context, String time) {
		prefs(context).edit().putString("image_sync_time", time).apply();
	}

	public void saveLastRequsetTime(Context context, long time) {
		prefs(context).edit().putLong("last_request_time", time).apply();
	}
}
