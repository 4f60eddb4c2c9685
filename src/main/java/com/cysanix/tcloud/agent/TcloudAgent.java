package com.cysanix.tcloud.agent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysanix.tcloud.agent.assist.Trace;
import com.cysanix.tcloud.agent.network.protocol.ProtocolMetaGetTagMapList;
import com.cysanix.tcloud.agent.network.protocol.ResponseBase;
import com.cysanix.tcloud.agent.network.protocol.data.MediaMetaType;
import com.cysanix.tcloud.agent.util.MethodCaller;
import com.cysanix.tcloud.agent.util.TcloudPreferences;
import com.cysanix.tcloud.agent.util.Util;
import com.cysanix.tcloud.oem.accountmanager.AccountManagerSync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The T cloud agent's work against the server (logging in first when it has no session): syncing
 * the lists of the member's photos and videos into the agent directory (meta_PHOTO.txt,
 * meta_VIDEO.txt: mc key, name, modified), downloads, image and streaming URLs, thumbnails (kept in
 * the image cache), and whether the server holds something newer than a date.
 */
public class TcloudAgent {
	private static TcloudAgent instance;

	public static TcloudAgent getInstance() {
		return instance;
	}

	public static TcloudAgent newInstance() {
		instance = new TcloudAgent();
		return instance;
	}

	private boolean login() {
		return MethodCaller.hasSession() || AccountManagerSync.requestLogin().isSuccess();
	}

	private ResponseBase call(String method, String mcKey) {
		if (!login()) {
			return new ResponseBase(401, null);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mc_key", mcKey);
		return MethodCaller.call(method, params);
	}

	/** Syncs the photo list; unless the server is known to have changed, only when it has. */
	public void imageSync(boolean serverChanged) {
		syncType(MediaMetaType.PHOTO, 3, serverChanged);
	}

	/** Syncs the video list; unless the server is known to have changed, only when it has. */
	public void videoSync(boolean serverChanged) {
		syncType(MediaMetaType.VIDEO, 2, serverChanged);
	}

	public void sync() {
		imageSync(false);
		videoSync(false);
	}

	private void syncType(MediaMetaType type, int code, boolean serverChanged) {
		Context context = MainApplication.getContext();
		TcloudPreferences preferences = TcloudPreferences.getInstance();
		String lastDate = type == MediaMetaType.VIDEO ? preferences.getVideoSyncTime(context) : preferences.getImageSyncTime(context);
		if (!serverChanged && !requestServerChanged(context, code, lastDate)) {
			return;
		}
		StringBuilder list = new StringBuilder();
		String newest = lastDate;
		int total = 1;
		for (int page = 1; (page - 1) * 50 < total; page++) {
			ProtocolMetaGetTagMapList protocol = new ProtocolMetaGetTagMapList();
			protocol.setParamMemberNumber(AccountManagerSync.getMemberNumber(context));
			protocol.setParamMediaType(type);
			protocol.setParamChannelType(ProtocolMetaGetTagMapList.ChannelType.TCLOUD);
			protocol.setParamDeviceType("0");
			protocol.setParamRequestPage(page);
			protocol.setParamReqeustCount(50);
			protocol.request();
			if (!protocol.getResponse().isSuccess()) {
				Trace.Debug("sync " + type + " failed: " + protocol.getResponse().getResponseCode());
				return;
			}
			ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList info =
					(ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList) protocol.getResponse().getInfoObject();
			total = info.getTotalCount();
			JSONArray items = info.items;
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				String modified = item.optString("modified");
				list.append(item.optString("mc_key")).append('\t').append(item.optString("name")).append('\t').append(modified).append('\n');
				if (modified.compareTo(newest) > 0) {
					newest = modified;
				}
			}
		}
		if (write(new File(Util.getAgentDirectory(context), "meta_" + type.name() + ".txt"), list.toString().getBytes())) {
			if (type == MediaMetaType.VIDEO) {
				preferences.saveVideoSyncTime(context, newest);
			} else {
				preferences.saveImageSyncTime(context, newest);
			}
		}
	}

	/** Downloads an item into the agent's download directory; true when it is there. */
	public boolean download(String mcKey) {
		ResponseBase response = call("content/download", mcKey);
		if (!response.isSuccess()) {
			return false;
		}
		byte[] data = MethodCaller.get(response.getReply().optString("url"));
		return data != null && write(new File(new File(Util.getAgentDirectory(MainApplication.getContext()), "download"), mcKey), data);
	}

	public String getImage(String mcKey) {
		ResponseBase response = call("content/image", mcKey);
		return response.isSuccess() ? response.getReply().optString("url") : null;
	}

	public String getStreamingUrl(String mcKey) {
		ResponseBase response = call("content/streaming", mcKey);
		return response.isSuccess() ? response.getReply().optString("url") : null;
	}

	/** An item's thumbnail, from the image cache or else from the server (then cached); null if none. */
	public Bitmap getThumbnail(String mcKey) {
		Context context = MainApplication.getContext();
		File cached = new File(new File(Util.getAgentDirectory(context), "cache"), mcKey + ".png");
		if (!cached.exists()) {
			ResponseBase response = call("content/thumbnail", mcKey);
			byte[] data = response.isSuccess() ? MethodCaller.get(response.getReply().optString("url")) : null;
			if (data == null || !write(cached, data)) {
				return null;
			}
		}
		return BitmapFactory.decodeFile(cached.getPath());
	}

	/** True when the server holds media of the type (MUSIC 1, VIDEO 2, IMAGE 3) newer than lastDate. */
	public boolean requestServerChanged(Context context, int type, String lastDate) {
		TcloudPreferences.getInstance().saveLastRequsetTime(context, System.currentTimeMillis());
		if (!login()) {
			return false;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("media_type", type == 1 ? MediaMetaType.MUSIC.name() : type == 3 ? MediaMetaType.PHOTO.name() : MediaMetaType.VIDEO.name());
		params.put("last_date", lastDate);
		ResponseBase response = MethodCaller.call("meta/changed", params);
		return response.isSuccess() && response.getReply().optBoolean("changed");
	}

	private static boolean write(File file, byte[] data) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			Trace.Debug("write " + file + " failed: " + e);
			return false;
		}
	}
}
