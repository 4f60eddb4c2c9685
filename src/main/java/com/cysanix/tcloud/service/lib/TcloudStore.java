package com.cysanix.tcloud.service.lib;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysanix.tcloud.oem.accountmanager.AccountManagerSync;
import com.cysanix.tcloud.service.ITcloudAgentService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The T cloud library for apps: the URIs of the agent's video list, and the calls to the agent
 * through the binder of its service (TcloudAgentService), bound by init. The calls wait for the
 * binding, so they are made off the main thread. An item is named to the agent by its server id
 * (column "tcloud_server_id" of its row).
 */
public final class TcloudStore {

	public static final class Videos {
		public static Uri getContentUri() {
			return Uri.parse("content://com.cysanix.tcloud/video");
		}

		public static Uri getVideoUri(long id) {
			return ContentUris.withAppendedId(getContentUri(), id);
		}
	}

	public static final class API {
		private static ITcloudAgentService agent;
		private static CountDownLatch bound;

		private static final ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				agent = ITcloudAgentService.Stub.asInterface(binder);
				bound.countDown();
			}

			public void onServiceDisconnected(ComponentName name) {
				agent = null;
			}
		};

		public static synchronized void init(Context context) {
			if (bound == null) {
				bound = new CountDownLatch(1);
				Intent intent = new Intent().setClassName(context, "com.cysanix.tcloud.service.TcloudAgentService");
				context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
			}
		}

		private static ITcloudAgentService agent(Context context) throws TcloudException {
			init(context);
			try {
				if (!bound.await(10, TimeUnit.SECONDS) || agent == null) {
					throw new TcloudException("T cloud agent not bound");
				}
			} catch (InterruptedException e) {
				throw new TcloudException("T cloud agent not bound");
			}
			return agent;
		}

		public static void sync(Context context) throws TcloudException {
			try {
				agent(context).sync();
			} catch (RemoteException e) {
				throw new TcloudException(e.toString());
			}
		}

		/** Whether the device has a T cloud account (what the agent answers; asked without binding, so also on the main thread). */
		public static boolean isCloudAvailable(Context context) {
			return AccountManagerSync.existsAccount(context);
		}

		public static void download(Context context, Uri uri) throws TcloudException {
			try {
				agent(context).download(serverId(context, uri));
			} catch (RemoteException e) {
				throw new TcloudException(e.toString());
			}
		}

		public static Bitmap getThumbnail(Context context, Uri uri) throws TcloudException {
			Bitmap bitmap;
			try {
				bitmap = agent(context).getThumbnail(serverId(context, uri));
			} catch (RemoteException e) {
				throw new TcloudException(e.toString());
			}
			if (bitmap == null) {
				throw new TcloudException("no thumbnail: " + uri);
			}
			return bitmap;
		}

		private static String serverId(Context context, Uri uri) throws TcloudException {
			Cursor c = context.getContentResolver().query(uri, new String[] { "tcloud_server_id" }, null, null, null);
			try {
				if (c == null || !c.moveToFirst()) {
					throw new TcloudException("no such item: " + uri);
				}
				return c.getString(0);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}
}
