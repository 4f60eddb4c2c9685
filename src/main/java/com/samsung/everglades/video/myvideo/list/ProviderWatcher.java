/*
 * Tracks whether any video exists across three content providers and tells one listener when that
 * answer changes. requestCheckContents counts all three on the calling thread and reports the
 * result. After that, each change a registered observer sees starts a CountChecker, which counts
 * that one URI in the background and posts the result to the handler. The handler stores the count
 * and reports only when the total crosses zero. The counts and the flag are static, so they
 * outlive reset() and any instance.
 */
package com.samsung.everglades.video.myvideo.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.Utils;

public class ProviderWatcher {
	private Context context;
	private static ProviderWatcher instance;
	/**
	 * The array order fixes each provider's slot in counts: 0 external media, 1 video hub, 2
	 * cloud. updateCounts uses the same indices.
	 */
	private final static Uri[] URIS = { DB.EXTERNAL_MEDIA_DB_URI, HubUtil.baseUri, DB.CLOUD_DB_URI };
	private static int[] counts = new int[URIS.length];
	/**
	 * The last state seen; checkChanges compares each new total against it, so only crossings
	 * between zero and non-zero notify.
	 */
	private static boolean hasContent = false;
	private OnHasContentListener onHasContentListener;
	
	private ProviderWatcher(Context context) {
		this.context = context;
	}
	
	public static ProviderWatcher getInstance(Context context) {
		if (instance == null) {
			instance = new ProviderWatcher(context);
		}

		return instance;
	}

	public interface OnHasContentListener {
		public void onContentChanged(boolean hasContent);

	}

	public void registerObservers() {
		context.getContentResolver().registerContentObserver(DB.EXTERNAL_MEDIA_DB_URI, true, mediaObserver);
		context.getContentResolver().registerContentObserver(HubUtil.baseUri, true, videoHubObserver);
		context.getContentResolver().registerContentObserver(DB.CLOUD_DB_URI, true, cloudObserver);
	}
	
	public void unregisterObservers() {
		context.getContentResolver().unregisterContentObserver(mediaObserver);
		context.getContentResolver().unregisterContentObserver(videoHubObserver);
		context.getContentResolver().unregisterContentObserver(cloudObserver);
	}

	/**
	 * Drops only the singleton; the static counts and hasContent survive, so a new instance starts
	 * from the last known totals.
	 */
	public static void reset() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Replaces one provider's slot by matching the URI. A URI that matches none leaves counts
	 * unchanged but still runs the check.
	 */
	private void updateCounts(int count, Uri uri) {
		
		if (uri.equals(DB.EXTERNAL_MEDIA_DB_URI)) {
			counts[0] = count;
			Utils.log("ProviderWatcher - updateCounts() EXTERNAL_MEDIA_DB - count:" + count); 
		}else if(uri.equals(DB.CLOUD_DB_URI)){
			counts[2] = count;
			Utils.log("ProviderWatcher - updateCounts() CLOUD_DB - count:" + count);
		}else if(uri.equals(HubUtil.baseUri)){
			counts[1] = count;
			Utils.log("ProviderWatcher - updateCounts() VIDEO_HUB_DB - count:" + count);
		}
		checkChanges();
	}

	/**
	 * Example: with hasContent false, counts going from {0,0,0} to {0,3,0} give a total of 3 and
	 * report true. A later cloud count of 2 keeps hasContent true and reports nothing.
	 */
	private void checkChanges(){

		int total = counts[0] + counts[2] + counts[1];
		
		Utils.log("ProviderWatcher - checkChanges() total :" + total);
		
		if (hasContent) {
			if (total < 1) {
				hasContent = false;
			
				counts[0] = counts[2] = counts[1] = 0;
				if (onHasContentListener != null) {
					onHasContentListener.onContentChanged(false);
				}
			}
		}else{
			if (total > 0) {
				hasContent = true;
				
				if (onHasContentListener != null) {
					onHasContentListener.onContentChanged(true);
				}
			}
		}
	}

	/**
	 * Receives results posted from CountChecker's background thread, so updateCounts runs on this
	 * handler's looper.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			if (null != bundle) {
				int count = bundle.getInt("count");
				Uri uri = Uri.parse(bundle.getString("uri_string"));
				updateCounts(count, uri);
			} 
		}
	};
	
	/**
	 * Passing the handler makes onChange run on its looper; the counting itself still happens off
	 * that thread in CountChecker.
	 */
	private ContentObserver mediaObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			new CountChecker().execute(new Uri[] { DB.EXTERNAL_MEDIA_DB_URI });
		}
	};

	private ContentObserver videoHubObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			new CountChecker().execute(new Uri[] { HubUtil.baseUri });
		}
	};
	
	private ContentObserver cloudObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			new CountChecker().execute(new Uri[] { DB.CLOUD_DB_URI });
		}
	};

	/**
	 * Counts one URI in the background. The result travels by handler message rather than through
	 * onPostExecute.
	 */
	private class CountChecker extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... uris) {
			return queryCount((Uri[]) uris);
		}

		protected Void queryCount(Uri... uris) {
			// count(*) makes the provider return one row holding the number of matching rows. A
			// null cursor sends no message.
			final String projection[] = { "count(*) AS count" };

			Cursor c = context.getContentResolver().query(uris[0], projection, null, null, null);
			if (c != null) {
				c.moveToFirst();
				
				int count = c.getInt(0);
				c.close();
				
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("uri_string", uris[0].toString());
				bundle.putInt("count", count);				
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			
			return null;
		}

	};

	/**
	 * Blocks while it queries all three providers on the calling thread. A null cursor leaves that
	 * slot's old value and adds nothing to total. hasContent is updated only when a listener is
	 * set, so calling this before setListener refreshes counts but not the flag.
	 */
	public void requestCheckContents() {
		int total = 0;
		
		final String projection[] = { "count(*) AS count" };
		Uri[] uris = URIS;

		for (int i = 0; i < uris.length; i++) {
			Cursor c = context.getContentResolver().query(uris[i], projection, null, null, null);

			if (c != null) {
				c.moveToFirst();
				counts[i] = c.getInt(0);
				total += c.getInt(0);
				
				c.close();
				Utils.log("ProviderWatcher - requestCheckContents() uri :" +  uris[i] + "  count :" + total);
			}
		}
		
		if (onHasContentListener != null) {
			onHasContentListener.onContentChanged(total > 0);
			hasContent = (total > 0);
		}
	}

	public void setListener(OnHasContentListener listener) {
		onHasContentListener = listener;
	}
	
}
