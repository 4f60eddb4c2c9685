/*
 * The store screens' and the download service's handle on ContentProviderService. One instance
 * for the process: getInstance(Context) starts and binds the service, and the instance forwards
 * requests to the service's binder; requests sent before the bind are kept and handed over once it
 * is connected. isReady tells the store screens that the store data is loaded (request 201).
 *
 * A request's answer comes back as the broadcast "com.samsung.everglades.video.contentProvider.RESPONSE"
 * (RESPONSE_INIT for the store-data request 201). Its extras hold the RequestMessage under
 * "req_message" (parseMessage takes it out), "response_msg" (true when the store answered) and,
 * for a failure, "error_code" and "error_msg". A receiver matches the message against the id that
 * sendRequest returned (matchesRequest) and then takes the parsed reply from
 * ResponseParser.parse(requestId).
 */
package com.samsung.everglades.video.service.contentprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentProviderClient {

	private static ContentProviderClient instance;

	private final Context context;
	private ContentProviderInterface.ServiceBinder binder;

	/**
	 * Requests sent before the bind ({id, type, arguments}), and the service's ids of those handed
	 * over, by the id sendRequest returned (counted from KEPT_IDS, far above the service's ids).
	 */
	private final ArrayList<Object[]> keptRequests = new ArrayList<Object[]>();
	private final HashMap<Long, Long> keptIds = new HashMap<Long, Long>();
	private static final long KEPT_IDS = 1L << 40;
	private long nextKeptId = KEPT_IDS;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (ContentProviderClient.this) {
				binder = (ContentProviderInterface.ServiceBinder) service;
				for (Object[] kept : keptRequests) {
					keptIds.put((Long) kept[0], binder.sendRequest((Integer) kept[1], (Bundle) kept[2]));
				}
				keptRequests.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	/** Set by release; a released client that is still sent a request binds again. */
	private boolean released = false;

	private ContentProviderClient(Context context) {
		this.context = context.getApplicationContext();
		bind();
	}

	private void bind() {
		Intent intent = new Intent(context, ContentProviderService.class);
		context.startService(intent);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The client, created (and the service started and bound) on the first call.
	 */
	public static synchronized ContentProviderClient getInstance(Context context) {
		if (instance == null) {
			instance = new ContentProviderClient(context);
		}
		return instance;
	}

	/**
	 * The client if one was created and not released, else null.
	 */
	public static synchronized ContentProviderClient getInstance() {
		return instance;
	}

	/**
	 * True once the store data is loaded and its answer (request 201) handed to the screens
	 * (BaseActivity2.appState 5, set on the main thread with onStoreDataReceived); until then a
	 * screen keeps its request for onLoadComplete / onStoreDataReceived.
	 */
	public static synchronized boolean isReady() {
		return instance != null && BaseActivity2.appState == 5;
	}

	public static synchronized boolean isRunning() {
		return instance != null;
	}

	/**
	 * Called by the service when it is destroyed: releases the client, so the next getInstance
	 * starts and binds the service again.
	 */
	public static synchronized void stop() {
		if (instance != null) {
			instance.release();
		}
		ResponseParser.clear();
	}

	/**
	 * Unbinds from the service and drops the client.
	 */
	public void release() {
		synchronized (ContentProviderClient.class) {
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			binder = null;
			released = true;
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				// not bound (any more)
				CommonUtils.logError("EGVideoAPP", "ContentProviderClient release: " + e.getMessage());
			}
		}
	}

	/**
	 * Queues the request in the service, or keeps it until the client is bound; returns its id. The
	 * download service holds on to its client after the store screens released it: such a request
	 * binds the service again.
	 */
	public synchronized long sendRequest(int requestType, Bundle arguments) {
		if (released) {
			released = false;
			bind();
		}
		if (binder == null) {
			keptRequests.add(new Object[] { nextKeptId, requestType, arguments });
			return nextKeptId++;
		}
		return binder.sendRequest(requestType, arguments);
	}

	public synchronized void cancelRequest(long requestId) {
		Long sent = keptIds.remove(requestId);
		if (binder != null) {
			binder.cancel(sent != null ? sent : requestId);
		}
		for (int i = 0; i < keptRequests.size(); i++) {
			if ((Long) keptRequests.get(i)[0] == requestId) {
				keptRequests.remove(i);
				break;
			}
		}
	}

	/**
	 * The RequestMessage of a RESPONSE broadcast's extras, null when there is none.
	 */
	public RequestMessage parseMessage(Bundle extras) {
		if (extras == null) {
			return null;
		}
		extras.setClassLoader(RequestMessage.class.getClassLoader());
		return (RequestMessage) extras.getParcelable("req_message");
	}

	/**
	 * True when the broadcast answers the request with this id. The reply of a kept request is
	 * then moved to the id the caller holds, so that ResponseParser.parse(requestId) finds it.
	 */
	public synchronized boolean matchesRequest(RequestMessage message, long requestId) {
		Long sent = keptIds.get(requestId);
		if (message == null || message.requestId != (sent != null ? sent : requestId)) {
			return false;
		}
		Object reply = sent != null ? ResponseParser.parse(sent) : null;
		if (reply != null) {
			ResponseParser.store(requestId, reply);
		}
		return true;
	}

	/**
	 * Fetches into the image cache the images of the items (type 1 thumbnails, 2 rating icons);
	 * returns the id under which RESPONSE_IMAGE_UPDATED reports them, -1 while not bound.
	 */
	public long requestImages(ArrayList items, int type) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Object item : items) {
			String url = imageUrl(item, type);
			if (url != null && url.length() > 0) {
				urls.add(url);
			}
		}
		return requestUrls(urls, type);
	}

	/**
	 * The same for the thumbnail of one item.
	 */
	public long requestImage(CommonStructure.Labelled item, int type) {
		ArrayList<String> urls = new ArrayList<String>();
		String url = imageUrl(item, type);
		if (url != null && url.length() > 0) {
			urls.add(url);
		}
		return requestUrls(urls, type);
	}

	private long requestUrls(ArrayList<String> urls, int type) {
		ContentProviderInterface.ServiceBinder service = binder;
		if (service == null) {
			return -1;
		}
		long requestId = service.generateRequestId();
		ResponseWorker.addUrls(requestId, urls);
		return service.requestResponse(requestId, type);
	}

	/**
	 * The url the views read back from the cache for this item: a product's rating icon for type
	 * 2, otherwise its thumbnail.
	 */
	private static String imageUrl(Object item, int type) {
		if (type == 2 && item instanceof CommonStructure.Product) {
			return ((CommonStructure.Product) item).ratingImageUrl;
		}
		if (item instanceof CommonStructure.Labelled) {
			return ((CommonStructure.Labelled) item).getThumbnail();
		}
		return null;
	}
}
