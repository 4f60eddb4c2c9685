/*
 * Plays a hub video, or handles it when it cannot be played. execute first fills shared fields
 * (context, path, URI, poster URL and database) from the arguments. It then checks availability,
 * which may broadcast a download request or a missing-content report instead of playing. A
 * playable item starts either the mini player service or the full-screen player. The path and
 * poster are saved as the last played item only when a player was actually started. Every helper
 * reads those fields, so loadVideoInfo must run first.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.io.File;

public class PlayHubVideoCmd implements ICommand {
	
	private Context context;
	private String path;
	private Uri uri;
	private DB db;
	private String posterUrl;

	@Override
	public void execute(Args args) {
		loadVideoInfo(args);

		if (!handleUnavailableContent()) {
			if (startPlayback(args)) {
				saveLastPlayedItem();
			}
		}
	}

	private void loadVideoInfo(Args args) {
		context = args.getActivity();
		path = args.getPath();
		db = DB.getInstance(context);

		Cursor cursor = args.getCursor();
		// A cursor row takes priority over any path argument: its path, poster URL and id-based
		// URI replace the argument values.
		if (cursor != null) {
			path = cursor.getString(cursor.getColumnIndex("_data"));
			posterUrl = cursor.getString(cursor.getColumnIndex("large_poster_url"));
			uri = ContentUris.withAppendedId(HubUtil.baseUri, cursor.getLong(cursor.getColumnIndex("_id")));
		} else if (path != null) {
			uri = HubUtil.getInstance(context).getHubUriByPath(path);
			posterUrl = db.fetchString(uri, "large_poster_url");
		}
	}
	
	private boolean startPlayback(Args args) {
		// The mini player is used only when it is running; otherwise the full-screen player starts,
		// and that path always reports success.
		if (Utils.isPopupPlayerRunning(context)) {
			return startMiniPlayer(args);
		}
		
		return startMoviePlayer();
	}

	private void saveLastPlayedItem() {
		Pref.get(context).saveState("lastPlayedItem", path);
		Pref.get(context).saveState("lastPlayedHubThumbPath", posterUrl);
	}
	
	private boolean handleUnavailableContent() {
		boolean isUnavailable = true;
		
		// An empty or missing path shows a toast and broadcasts a download request, and returning
		// true stops playback.
		if (path == null || path.length() <= 0) {
			Toast.makeText(context, R.string.start_download, Toast.LENGTH_SHORT).show();
			requestDownload();
		} else if (path != null && path.length() > 0 && !"Downloadable".equals(db.fetchString(uri, "file_status")) && !new File(path).exists()) {
			reportMissingContent();
		} else {
			isUnavailable = false;
		}
		
		return isUnavailable;
	}

	private void requestDownload() {
		Intent intent = new Intent("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST");
		intent.putExtra("download_action", 0);
		// The product id is sent as a string here, while the missing-content report sends it as an
		// int.
		intent.putExtra("downloading_product_id", Integer.toString(db.fetchInt(uri, "product_id")));
		intent.putExtra("downloading_video_attr_type_code", db.fetchString(uri, "video_attr_type_code"));
		context.sendBroadcast(intent);
	}
	
	private void reportMissingContent() {
		Intent intent = new Intent("com.samsung.everglades.video.ACTION_REPORT_NOT_EXIST_CONTENT");
		intent.putExtra("product_id", db.fetchInt(uri, "product_id"));
		intent.putExtra("video_attr_type_code", db.fetchString(uri, "video_attr_type_code"));
		context.sendBroadcast(intent);
	}

	private boolean startMoviePlayer() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.activity.MoviePlayer");
		intent.putExtra("ListType", 14);
		intent.putExtra("uri", path);
		intent.putExtra("autoplay", Pref.get(context).loadBoolean("autoPlay", false));
		// These DRM extras are read from the shared record on every play, not cached in fields.
		intent.putExtra("user_guid", db.fetchString(HubUtil.drmCustomDataUri, "user_guid"));
		intent.putExtra("imei", db.fetchString(HubUtil.drmCustomDataUri, "imei"));
		intent.putExtra("appId", db.fetchString(HubUtil.drmCustomDataUri, "app_Id"));
		intent.putExtra("mv_id", db.fetchString(HubUtil.drmCustomDataUri, "mv_id"));
		intent.putExtra("svr_id", db.fetchString(HubUtil.drmCustomDataUri, "svr_id"));
		// The order id is zero-padded to 11 digits, so 42 becomes 00000000042.
		intent.putExtra("order_id", String.format("%011d", db.fetchInt(uri, "order_id")));
		context.startActivity(intent);
		return true;
	}	
	
	private boolean startMiniPlayer(Args args) {
		boolean isPlayerInvoked = false;

		String currentPath = db.getLastPlayedPathFromVideoDB();
		// The service is started only when nothing is playing or a different path is playing.
		// Playing the same path again returns false, so the last played item is not saved again.
		if (currentPath == null || (path != null && !currentPath.equals(path))) {
			Context context3 = args.getActivity();
			DB db3 = DB.getInstance(context3);
			
			ComponentName serviceName = new ComponentName("com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.miniapp.MiniVideoPlayerService");
			Intent miniPlayerIntent = new Intent("com.samsung.action.MINI_MODE_SERVICE").setComponent(serviceName);																			
			miniPlayerIntent.putExtra("ListType", 14);
			miniPlayerIntent.putExtra("filePath", path);
			miniPlayerIntent.putExtra("currentID", db3.getFileId(uri));
			// The resume position is cast to int before it is sent.
			miniPlayerIntent.putExtra("resumePos", (int) db3.getResumePosition(uri));
			miniPlayerIntent.putExtra("uri", path);
			miniPlayerIntent.putExtra("startFromList", true);
			miniPlayerIntent.putExtra("autoplay", Pref.get(context3).loadBoolean("autoPlay", false));
			miniPlayerIntent.putExtra("user_guid", db.fetchString(HubUtil.drmCustomDataUri, "user_guid"));
			miniPlayerIntent.putExtra("imei", db.fetchString(HubUtil.drmCustomDataUri, "imei"));
			miniPlayerIntent.putExtra("appId", db.fetchString(HubUtil.drmCustomDataUri, "app_Id"));
			miniPlayerIntent.putExtra("mv_id", db.fetchString(HubUtil.drmCustomDataUri, "mv_id"));
			miniPlayerIntent.putExtra("svr_id", db.fetchString(HubUtil.drmCustomDataUri, "svr_id"));
			miniPlayerIntent.putExtra("order_id", String.format("%011d", db.fetchInt(uri, "order_id")));
			context3.startService(miniPlayerIntent);
			isPlayerInvoked = true;
		}
		
		return isPlayerInvoked;
	}

}
