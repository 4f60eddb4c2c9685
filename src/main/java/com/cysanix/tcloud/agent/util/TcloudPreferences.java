package com.cysanix.tcloud.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's settings and state: the sync switches ("sync_images", "sync_video", off until the
 * user turns them on), the time stamp of the newest video of the last video sync, the time of the
 * last server-change request.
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

	public void saveLastRequsetTime(Context context, long time) {
		prefs(context).edit().putLong("last_request_time", time).apply();
	}
}
