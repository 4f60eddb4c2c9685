package com.samsung.android.sdk.samsunglink.imageloader;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.util.LruCache;

import com.samsung.android.sdk.samsunglink.SlinkMediaStore;

import java.lang.ref.WeakReference;

/**
 * This class is a LRU cache for loaded images.
 */
public class SlinkLruImageCache implements SlinkImageCache {

	private static final String TAG = SlinkLruImageCache.class.getSimpleName();
	private final MyLruCache mCache;
	private final Context mContext;
	private final MyComponentCallbacks mComponentCallbacksListener;
	private final OnDatabaseValidityReceiver mDatabaseValidityReceiver;
	private final int mMinTrimMemoryLevel;

	/**
	 * Creates a new cache, calculating the max cache size according to the supplied parameters.
	 * Example: to create a cache for 15% of the memory that is only cleared when memory is really low, use (context, 0.15f, ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
	 * 
	 * @param context the application context
	 * @param maxPercentageOfMemory the max portion of memory to use for the cache
	 * @param minTrimMemoryLevel the min level to use for Android's onTrimMemory method
	 * 
	 * @exception IllegalArgumentException if maxPercentage is not between 0 and 1 (exclusive)
	 */
	public static SlinkLruImageCache create(Context context, float maxPercentageOfMemory, int minTrimMemoryLevel) {
		// Both ends are excluded, so 0 and 1 are rejected along with anything outside that range.
		if (maxPercentageOfMemory <= 0 || maxPercentageOfMemory >= 1) {
			throw new IllegalArgumentException("maxPercentageOfMemory must be between 0 and 1");
		}

		// See if this application is requesting a really large heap.
		boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Use the right max value based on whether the app has requested a large heap.
		int memClass = (largeHeap) ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();

		// Calculate what percentage of the specified amount of available memory we should use.
		int maxMemBytes = (int) (memClass * 1024 * 1024 * maxPercentageOfMemory);

		return new SlinkLruImageCache(context, maxMemBytes, minTrimMemoryLevel);
	}

	public SlinkLruImageCache(Context context, int maxMemBytes, int minTrimMemoryLevel) {
		// The application context is kept so that the cache and its registrations do not hold on
		// to an Activity.
		mContext = context.getApplicationContext();
		mCache = new MyLruCache(maxMemBytes);
		mMinTrimMemoryLevel = minTrimMemoryLevel;

		// Receive a onReceive() call when the database will change
		IntentFilter intentFilter = new IntentFilter("com.samsung.android.sdk.samsunglink.VersionChanged");
		// The receiver holds the cache only weakly, so this registration does not keep the cache
		// reachable.
		mDatabaseValidityReceiver = new OnDatabaseValidityReceiver(this);
		mContext.registerReceiver(mDatabaseValidityReceiver, intentFilter);

		// A negative value means don't listen.
		if (minTrimMemoryLevel >= 0) {
			mComponentCallbacksListener = new MyComponentCallbacks();
			mContext.registerComponentCallbacks(mComponentCallbacksListener);
		} else {
			mComponentCallbacksListener = null;
		}
	}

	@Override
	public SlinkBitmapInfo getBitmapInfo(String key) {
		return mCache.get(key);
	}

	@Override
	public void putBitmapInfo(String key, SlinkBitmapInfo bitmapInfo) {
		mCache.put(key, bitmapInfo);
	}

	/**
	 * Call when you are done with this cache, so that it can free its resources.
	 */
	public void destroy() {
		clearCache();
		mContext.unregisterReceiver(mDatabaseValidityReceiver);
		if (mComponentCallbacksListener != null) {
			mContext.unregisterComponentCallbacks(mComponentCallbacksListener);
		}
	}

	/**
	 * Clears the cache.
	 */
	public void clearCache() {
		mCache.evictAll();

		// Asks the VM to reclaim the memory of the bitmaps just evicted; the VM treats this only
		// as a hint.
		System.gc();
	}

	private class MyComponentCallbacks implements ComponentCallbacks2 {

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// no-op
		}

		@Override
		public void onLowMemory() {
			// no-op
		}

		@Override
		public void onTrimMemory(int level) {
			// Any level at or above the configured minimum empties the whole cache rather than
			// trimming part of it.
			if (level >= mMinTrimMemoryLevel) {
				if (SlinkMediaStore.ENABLE_LOGGING) {
					Log.d(TAG, "Clearing cache in onTrimMemory level=" + level);
				}
				clearCache();
			}
		}
	}

	private static class MyLruCache extends LruCache<String, SlinkBitmapInfo> {
		public MyLruCache(int maxMemBytes) {
			super(maxMemBytes);
		}

		@Override
		protected int sizeOf(String key, SlinkBitmapInfo value) {
			// Sizes are in bytes to match the maxMemBytes budget. An entry without a bitmap counts
			// as 0 and uses none of the budget.
			return value.getBitmap() != null ? value.getBitmap().getByteCount() : 0;
		}
	}
	
	private static final class OnDatabaseValidityReceiver extends BroadcastReceiver {
        private final WeakReference<SlinkLruImageCache> mRef;
        public OnDatabaseValidityReceiver(SlinkLruImageCache lruImageCache) {                   
                mRef = new WeakReference<SlinkLruImageCache>(lruImageCache);               
        }
       
        @Override
        public void onReceive(Context context, Intent intent) {
            SlinkLruImageCache lruImageCache = mRef.get();
            if (lruImageCache != null) {
                // A version-change broadcast means cached images may no longer match the database,
                // so everything is dropped.
                lruImageCache.mCache.evictAll();               
            } else {
                // The cache has already been collected, so the receiver unregisters itself instead
                // of lingering.
                context.unregisterReceiver(this);               
            }
        }
    }
}
