package com.samsung.android.sdk.samsunglink;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsunglink.network.SlinkScsCoreConfig;

import java.lang.ref.WeakReference;

/**
 * <p>
 * A class to support low-level network operations of the Samsung Link platform:
 * refreshing network data, network wake locks, the core network configuration
 * and the initialization state.
 * </p>
 */
public final class SlinkNetworkManager {
	private static SlinkNetworkManager sInstance;
	private final Context mContext;
	
	/**
	 * Keeps only the application context, so the process-wide singleton never holds on to an
	 * Activity or Service.
	 */
	private SlinkNetworkManager(Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Synchronized so concurrent first calls share one instance. Only the first caller's context
	 * is used; later contexts are checked for null and then ignored.
	 */
	public static synchronized SlinkNetworkManager getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		if (sInstance == null) {
			sInstance = new SlinkNetworkManager(context);
		}
		return sInstance;
	}
	
	//---------------------------------------------------------------------------
	// Public Broadcast Actions
	//---------------------------------------------------------------------------
	
	/** 
	 * Intent broadcast to indicate the SDK's network/initialization state has changed.
	 * The state can be queried at any time by calling {@link #isInitialized}.
	 */
	public static final String BROADCAST_INITIALIZING_STATE_CHANGED = "com.samsung.android.sdk.samsunglink.SlinkNetworkManager.BROADCAST_INITIALIZING_STATE_CHANGED";
	public static final String EXTRA_INITIALIZING_STATE_CONNECTED = "SlinkNetworkManager.BROADCAST_INITIALIZING_STATE_CHANGED";
	public static final String EXTRA_INITIALIZING_STATE_FAILED = "com.samsung.android.sdk.samsunglink.SlinkNetworkManager.BROADCAST_INITIALIZING_STATE_FAILED";
	
	/**
	 * When this broadcast is received, held wake locks are released.
	 */
	public static final String BROADCAST_WAKE_LOCKS_REVOKED = "com.samsung.android.sdk.samsunglink.SlinkNetworkManager.BROADCAST_WAKE_LOCKS_REVOKED";
	private static final String NETWORK_LOCK_SERVICE = "com.samsung.android.sdk.samsunglink.SlinkNetworkManager.NETWORK_LOCK_SERVICE";
	
	/**
	 * Method to call to tell the Samsung Link platform that new network data may be available.
	 */
	public void requestRefresh() {
		// An IllegalArgumentException from the provider call is taken as "platform disabled": the
		// request is dropped and only logged, and the caller is not told.
		try {
			mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.RequestNetworkRefresh.NAME", null, null);
		} catch (IllegalArgumentException e) {
			Log.e("slinklib", "::requestRefresh maybe platform is disabled");
		}
	}
	
	/**
	 * Method to call to tell the Samsung Link platform that new network data may be available
	 * at the given device id (MediaDeviceId).
	 * @param deviceId
	 */
	public void requestRefresh(long deviceId) {
		// Sized for the single device-id argument. The id is passed as given, with no check
		// against known devices.
		Bundle args = new Bundle(1);
		args.putLong("com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.RequestNetworkRefresh.INTENT_ARG_DEVICE_ID", deviceId);
		try {
			mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.RequestNetworkRefresh.NAME", null, args);
		} catch (IllegalArgumentException e) {
			Log.e("slinklib", "::requestRefresh(long) maybe platform is disabled");
		}
	}
	
	/**
	 * Simple wake lock class that allows consumers to lock the network subsystem.
	 */
	public static final class SlinkWakeLock {
		private static final String TAG = "SlinkWakeLock";
		
		private final ServiceConnection serviceConnection;
		private final Context context;
		private final WakeLockRevokedReceiver mWakeLockRevokedListener;
		private final String tag;
		/**
		 * True only between a bind that succeeded in acquire() and the next release(). It keeps
		 * repeated acquire or release calls from binding, registering or unbinding twice.
		 */
		private boolean held = false;
		
		// Releases the lock if it is garbage-collected while still held.
		private final Object finalizerGuardian = new Object() {
			@Override
			protected void finalize() throws Throwable {
				// Checking isHeld() keeps a lock that was already released from being released
				// again during finalization.
				if (isHeld()) {
					Log.w(TAG, "Wake lock finalized without being released!!! tag=" + tag);
					release();
				}
			}
		};
		
		/**
		 * A null or empty tag throws IllegalArgumentException. The connection and receiver are
		 * built before that check, but nothing is registered yet, so nothing is left behind.
		 */
		private SlinkWakeLock(Context context, String tag) {
			serviceConnection = new MyServiceConnection();
			// The receiver refers to this lock only weakly. While held, the receiver stays
			// registered on the application context, and a strong reference would keep an
			// abandoned lock reachable so its finalizer guardian could never run.
			mWakeLockRevokedListener = new WakeLockRevokedReceiver(this);
			if (TextUtils.isEmpty(tag)) {
				throw new IllegalArgumentException("tag must be non-empty");
			}
			this.tag = tag;
			this.context = context.getApplicationContext();
		}
		
		/**
		 * Acquires this wake lock.
		 */
		public void acquire() {
			// When an upgrade is available, the upgrade screen is launched and the lock is still
			// bound. The NEW_TASK flag is needed because the context here is the application
			// context, not an Activity.
			final SlinkSignInUtils siUtils = SlinkSignInUtils.getInstance(context);

			if (siUtils.isUpgradeAvailable()) {
				// Send the user to platform upgrade ui
				final Intent upgradeIntent = siUtils.getPlatformUpgradeIntent();
				upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(upgradeIntent);
			}
			
			// bind to the platform's network lock service
			Intent intent = new Intent(NETWORK_LOCK_SERVICE);
			intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", 
					"com.mfluent.asp.NTSLockService"));
			// Binds only if not already held, so bindings never stack. The receiver is registered
			// only after the bind succeeds, so release() always has both to undo. If bindService
			// returns false, held stays false and isHeld() reports the failure.
			if (!held && context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				final IntentFilter filter = new IntentFilter();
				filter.addAction(BROADCAST_WAKE_LOCKS_REVOKED);
				// Only broadcasters holding this permission can revoke the lock through this
				// receiver.
				context.registerReceiver(mWakeLockRevokedListener, filter, 
											"com.samsung.android.sdk.samsunglink.permission.BROADCAST_SAMSUNG_LINK", 
											null);
				held = true;
			}
			
			// The platform is told a lock was requested on every acquire(), even when the lock was
			// already held or the bind failed.
			try {
				context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.NetworkLockRequested.NAME", null, null);
			} 
			catch (IllegalArgumentException e) {
				Log.e("slinklib", "::acquire maybe platform is disabled");
			}

			if (SlinkMediaStore.ENABLE_LOGGING) {
				Log.d(TAG, "::acquire success = " + held + " tag = " + tag);
			}
		}
		
		/**
		 * Releases this wake lock if it is held.
		 */
		public void release() {
			if (held) {
				// Cleared before unregistering, so a second release from the revoke broadcast or
				// the finalizer does nothing. If unregisterReceiver throws, unbindService is
				// skipped.
				held = false;
				try {
					context.unregisterReceiver(mWakeLockRevokedListener);
					context.unbindService(serviceConnection);
				} catch (IllegalArgumentException exc) {
					Log.d(TAG, "::receiver/service already unregistered/unbind:" + exc.getMessage());
				}
				
				if (SlinkMediaStore.ENABLE_LOGGING) {
					Log.d(TAG, "::release tag = " + tag);
				}
			}
		}
		
		/**
		 * @return Whether the lock is currently held.
		 */
		public boolean isHeld() {
			return held;
		}
		
		/**
		 * Releases the owning lock when the platform revokes all wake locks. If the lock has
		 * already been collected, the broadcast is ignored.
		 */
		private static final class WakeLockRevokedReceiver extends BroadcastReceiver {
			WeakReference<SlinkWakeLock> mOwner;
			
			private WakeLockRevokedReceiver(SlinkWakeLock owner) {
				mOwner = new WeakReference<SlinkWakeLock>(owner);
			}
			
			@Override
			public void onReceive(Context context, Intent intent) {
				SlinkWakeLock lock = mOwner.get();
				if (lock != null 
						&& TextUtils.equals(intent.getAction(), SlinkNetworkManager.BROADCAST_WAKE_LOCKS_REVOKED) ) {
					if (SlinkMediaStore.ENABLE_LOGGING) {
						Log.d(TAG, "::mWakeLockRevokedListener.onReceive: Releasing wake lock tag= " + lock.tag + ". Received BROADCAST_WAKE_LOCKS_REVOKED");
					}						
					lock.release();
				}
			}
		}
		
		/**
		 * The binder is never used. The live binding alone is what holds the network lock.
		 */
		private static final class MyServiceConnection implements ServiceConnection {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}
	}
	
	/**
	 * Create a wake lock with the given "tag".
	 * 
	 * NOTE: Callers will generally want to:
	 * 
	 * 1) Acquire their wake lock upon beginning a significant operation that might take some time.
	 * 
	 * 2) Make note of whether their wake lock was acquired.  To check if the lock was 
	 * acquired, call wakeLock.isHeld().  Release the lock when the work is done.
	 *
	 * @param tag Name of the wake lock.
	 * @return Wake lock instance that you can use to lock the network until you're ready to release it 
	 * (e.g. all your network commands are done!)
	 */
	public SlinkWakeLock createWakeLock(String tag) {
		// The returned lock is not yet acquired; the caller must call acquire() and later
		// release().
		return new SlinkWakeLock(mContext, tag);
	}
	
	/**
	 * Gets values relevant to the device's Samsung Link "core" network services at present.
	 *
	 * @return The core config object, or null if there has been an error.
	 */
	public SlinkScsCoreConfig getScsCoreConfig() {
		Bundle result = null;
		try {
			result = mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.GetScsCoreConfig.NAME", null, null);
		} catch (IllegalArgumentException e) {
			Log.e("slinklib", "::getScsCoreConfig maybe platform is disabled");
		}
		SlinkScsCoreConfig scsCoreConfig = null;
		if (result != null) {
			// Without the SDK's class loader, the Bundle could not unmarshal the
			// SlinkScsCoreConfig parcelable. Returns null when the platform is disabled, the call
			// returns nothing, or the key is absent.
			result.setClassLoader(SlinkScsCoreConfig.class.getClassLoader());
			scsCoreConfig = (SlinkScsCoreConfig) result.getParcelable("method_result");
		}
		return scsCoreConfig;
	}
	
	/**
	 * @return Whether the platform is enabled and initialized and ready to handle consumer requests.
	 */
	public boolean isInitialized() {
		Bundle result = null;
		try {
			result = mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.IsInitialized.NAME", null, null);
		} catch (IllegalArgumentException e) {
			Log.e("slinklib", "::isInitialized maybe platform is disabled");
		}
		// A disabled platform and a null reply both return false, the same as "not initialized".
		boolean retVal = false;
		if (result == null) {
			Log.e("slinklib", "::isInitialized result is null");
		}
		else {
			retVal = result.getBoolean("method_result");
		}
		return retVal;
	}
	
	/**
	 * Asks the platform to give priority to syncing one media type. The value is forwarded
	 * unchecked, and failures are only logged.
	 */
	public void setSyncMediaPriority(int mediaType) {
		final Bundle args = new Bundle();
		args.putInt("com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.SetSyncMediaTypePriority.INTENT_ARG_MEDIA_TYPE", mediaType);
		try {
			mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.SetSyncMediaTypePriority.NAME", null, args);
		} catch (IllegalArgumentException e) {
			Log.e("slinklib", "::setSyncMediaPriority maybe platform is disabled");
		}
	}
}
