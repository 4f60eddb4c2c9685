/*
 * Fetches the images of one image request into the CacheManager folder, where the views read them
 * (CommonUtils.getCachedDrawable). ContentProviderClient hands over the urls under the request id
 * (addUrls) before the service starts the worker. Each image is fetched with a plain GET unless
 * its file is already cached. After each image the worker posts a progress message to the
 * service's handler, and a last one with "response_finish" true; a request without urls is
 * answered with what -1.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.cache.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ResponseWorker {

	private static final HashMap<Long, List<String>> pendingUrls = new HashMap<Long, List<String>>();

	private final long requestId;
	private final int requestType;
	private final Handler handler;
	private volatile boolean canceled = false;

	public ResponseWorker(long requestId, int requestType, Handler handler) {
		this.requestId = requestId;
		this.requestType = requestType;
		this.handler = handler;
	}

	static void addUrls(long requestId, List<String> urls) {
		synchronized (pendingUrls) {
			pendingUrls.put(requestId, urls);
		}
	}

	public void execute() {
		final List<String> urls;
		synchronized (pendingUrls) {
			urls = pendingUrls.remove(requestId);
		}
		if (urls == null || urls.isEmpty()) {
			post(-1, false);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					if (canceled) {
						return;
					}
					if (fetch(url)) {
						post(0, false);
					}
				}
				if (!canceled) {
					post(0, true);
				}
			}
		}, "ResponseWorker-" + requestId).start();
	}

	public void cancel() {
		canceled = true;
	}

	/**
	 * GETs url into its cache file (through a temporary file); true when the file is there.
	 */
	private boolean fetch(String url) {
		File file = CacheManager.getInstance().getCacheFile(url);
		if (file == null) {
			return false;
		}
		if (file.isFile()) {
			return true;
		}
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CommonUtils.logError("EGVideoAPP", "image " + requestType + " HTTP " + connection.getResponseCode() + " " + url);
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			CommonUtils.logError("EGVideoAPP", "image " + url + ": " + e.getMessage());
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void post(int what, boolean finished) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putLong("request_id", requestId);
		data.putBoolean("response_finish", finished);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
