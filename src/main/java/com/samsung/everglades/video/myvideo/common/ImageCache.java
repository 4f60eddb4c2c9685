/*
 * Loads video thumbnails in the background into a memory LRU cache keyed by path. getBitmap
 * returns a cached bitmap or null; on a miss it adds the path to a bounded pending queue and
 * submits the shared worker to a fixed thread pool. The worker drains the queue, picks a loader
 * for each key (cloud content, "http:" URL, linked-device thumbnail id or local video file),
 * caches the result and calls the registered listeners so screens can ask again. setContext must
 * run before the first miss, because the helpers, loaders and cache sizing use the static context.
 */
package com.samsung.everglades.video.myvideo.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;

import com.samsung.android.sdk.samsunglink.SlinkMediaStore;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.videowall.HandleVWLib;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
    /**
     * downScaler returns bitmaps of this many bytes or fewer unchanged: a 200x200 ARGB_8888 bitmap
     * (160000 bytes) is considered for scaling, while a 150x150 one (90000 bytes) is not.
     */
    private static final int LEAST_SIZE_OF_DOWN_SCALE = 122880;

    /**
     * Milliseconds, used as both the connect and the read timeout in downloadBitmap.
     */
    private static final int SOCKET_TIMEOUT = 5000;

    /**
     * For example, 4 available processors give a pool of 8 threads.
     */
    private static final int MAX_THREADS = Runtime.getRuntime().availableProcessors() * 2;

    private static ImageCache mUniqueInstance;

    /**
     * Target edge length in pixels. It starts at 256 and is set to 768 or 256 from
     * FLAG_SUPPORT_LARGE_THUMBNAIL when getInstance first creates the singleton.
     */
    private static int REFERENCE_LENGTH_OF_BITMAP = 256;

    private ExecutorService mThreadPool;

    /**
     * Set only by the first setContext call; later calls are ignored.
     */
    private static Context mContext;

    private static CloudUtil mCloudUtil;

    private static SLinkUtil mSLinkUtil;

    private static OnVideoListUpdatedListener mOnVideoListUpdatedListener;

    private static OnDeviceListUpdatedListener mOnDeviceListUpdatedListener;

    private static OnFolderListUpdatedListener mOnFolderListUpdatedListener;

    /**
     * One Runnable instance is submitted on every miss, so several pool threads can run it at
     * once; they all pull from the synchronized Queue, and each queue entry goes to one thread.
     */
    private Runnable mBitmapWorker = new Runnable() {
        @Override
        public void run() {

            if (!Queue.isEmpty()) {
                String path = null;
                Bitmap bitmap = null;

                // size and get take the lock separately, so another thread can take the last entry
                // in between and get returns null; the null check below covers that case.
                while (Queue.size() > 0) {
                    path = Queue.get();

                    // A path can be queued more than once, because getBitmap checks only the
                    // in-process list; this skips paths that another run has already cached.
                    if (path != null && MemCache.get(path) == null) {
                        bitmap = getBitmap(path);

                        // Removed whether or not loading succeeded, so a failed path is queued
                        // again on the next getBitmap call.
                        Queue.removeQueueInProcess(path);
                        if (bitmap != null) {
                        	MemCache.put(path, bitmap);
							// Listeners run on the pool thread, once for each newly cached bitmap.
							if(mOnVideoListUpdatedListener != null){
								mOnVideoListUpdatedListener.onUpdated();
							}
							if(mOnDeviceListUpdatedListener != null){
								mOnDeviceListUpdatedListener.onUpdated();
							}
							if(mOnFolderListUpdatedListener != null){
								mOnFolderListUpdatedListener.onFolderListUpdated();
							}							
                        }

                    }
                }

                // Runs once this worker finds the queue empty, and empties the whole in-process
                // list.
                Queue.clearQueueInProcess();
            }
        }

        // The order of the tests matters: cloud content first, then the "http:" prefix, then a
        // linked-device id, and otherwise a local file path. Cloud and HTTP bitmaps pass through
        // downScaler, linked thumbnails are requested at the reference size, and local frames are
        // sized by the retriever.
        private Bitmap getBitmap(String path) {
            Bitmap bitmap;
            if (mCloudUtil.isCloudTypeContent(path)) {
                bitmap = downScaler(mCloudUtil.requestThumbnail(path));
            } else if (path.startsWith("http:")) {
                bitmap = downScaler(downloadBitmap(path));
            } else if (mSLinkUtil.isSLinkThumbId(path)) {
                bitmap = getSLinkBitmap(mSLinkUtil.getThumbId(path));
            } else {
                bitmap = getLocalBitmap(path);
            }

            return bitmap;
        }
    };

    private ImageCache() {
    }

    /**
     * REFERENCE_LENGTH_OF_BITMAP is set only when the singleton is first created here.
     */
    private static ImageCache getInstance() {
        if (mUniqueInstance == null) {
            mUniqueInstance = new ImageCache();

            if (Features.FLAG_SUPPORT_LARGE_THUMBNAIL == true)
    			REFERENCE_LENGTH_OF_BITMAP = 768;
            else
            	REFERENCE_LENGTH_OF_BITMAP = 256;
        }

        return mUniqueInstance;
    }

    public static void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * shutdown lets tasks already submitted finish; clearing the field makes the next
     * startWorkerThread build a fresh pool.
     */
    public static void shutdownThreads() {
        if (getInstance().mThreadPool != null) {
            getInstance().mThreadPool.shutdown();
            getInstance().mThreadPool = null;
        }
    }

    /**
     * Returns null for a null path or a cache miss. A miss queues the path unless it is being
     * loaded now, so the caller gets null at first and the bitmap after a listener fires.
     */
    public static Bitmap getBitmap(String path) {
        Bitmap bitmap;

        if (path == null)
            bitmap = null;
        else {
            bitmap = MemCache.get(path);

            if (bitmap == null) {
                if (!Queue.QueueInProcessContain(path)) {
                    Queue.put(path);

                    getInstance().startWorkerThread();
                }
            }
        }

        return bitmap;
    }
    
    /**
     * Drops only the memory-cache entry; a copy already waiting in the queue is still loaded.
     */
    public static void remove(String path) {
		if (path != null)
			MemCache.remove(path);
	}

    /**
     * The helpers are created here on first use and need mContext. Each call submits another run
     * of the worker; runs that find the queue empty exit at once.
     */
    private void startWorkerThread() {
        if (mCloudUtil == null)
            mCloudUtil = CloudUtil.get(mContext);

        if (mSLinkUtil == null)
            mSLinkUtil = SLinkUtil.getInstance(mContext);

        if (mThreadPool == null) {
            Utils.log("MAX_THREADS:" + MAX_THREADS);

            mThreadPool = Executors.newFixedThreadPool(MAX_THREADS);

        }

        mThreadPool.execute(mBitmapWorker);
    }

    /**
     * Frame time in microseconds from the duration in milliseconds: 15000 ms or more picks 15 s
     * (15000000); 1000 to 14999 ms picks 1 s, so an 8000 ms clip gives 1000000; shorter clips keep
     * -1.
     */
    private Bitmap getLocalBitmap(String path) {
        Bitmap retVal = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            
        	// Get duration; the frame time is in microseconds
            int time = -1;
            // A missing duration makes parseLong throw NumberFormatException, a RuntimeException
            // caught below, so the method returns null.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if(duration >= 15000)
    			time = 15000000;
    		else if(duration >= 1000)
    			time = 1000000;

            if (HandleVWLib.Global_getSupportVW() == false)
                setVideoDownSizeWithoutVW(retriever);
            else
            	setVideoDownSize(retriever);

				retVal = retriever.getFrameAtTime(time);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
            // The retriever is released whether the frame was obtained or an exception was caught.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Uses the video-wall size, with width and height swapped for 90 or 270 degree rotation so the
     * frame fits the displayed orientation.
     */
    private void setVideoDownSize(MediaMetadataRetriever retriever) {
        int desiredWidth, desiredHeight;

        if (isRotatedMedia(retriever)) {
            desiredWidth = LiveThumbnail.mVideoWallHeight;
            desiredHeight = LiveThumbnail.mVideoWallWidth;
        } else {
            desiredWidth = LiveThumbnail.mVideoWallWidth;
            desiredHeight = LiveThumbnail.mVideoWallHeight;
        }

        PlatformCompat.setVideoSize(retriever, desiredWidth, desiredHeight, true, true);
    }

    /**
     * A landscape, unrotated video wider than the reference is scaled to the reference width with
     * the same aspect, e.g. 1920x1080 at 256 gives even 7.5 and 256x144. A narrower landscape
     * video keeps its size. Portrait, square and rotated videos get a fixed REFERENCE/3 by
     * REFERENCE size, e.g. 85x256. Missing width or height metadata throws NumberFormatException,
     * which getLocalBitmap catches.
     */
    private void setVideoDownSizeWithoutVW(MediaMetadataRetriever retriever) {
        int desiredWidth , desiredHeight;
        float even;

        desiredWidth = Integer.parseInt(retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        desiredHeight = Integer.parseInt(retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        if (isRotatedMedia(retriever)) {
            desiredWidth = REFERENCE_LENGTH_OF_BITMAP / 3;
            desiredHeight = REFERENCE_LENGTH_OF_BITMAP;
		} else if (desiredWidth > desiredHeight) {
            if (desiredWidth > REFERENCE_LENGTH_OF_BITMAP) {
                even = (float) desiredWidth / (float) REFERENCE_LENGTH_OF_BITMAP;
                desiredWidth = REFERENCE_LENGTH_OF_BITMAP;
                desiredHeight = (int) (((float) desiredHeight) / even);
            }
        } else {
            desiredWidth = REFERENCE_LENGTH_OF_BITMAP / 3;
            desiredHeight = REFERENCE_LENGTH_OF_BITMAP;
        }

        PlatformCompat.setVideoSize(retriever, desiredWidth, desiredHeight, true, true);
    }

    /**
     * A missing rotation is treated as 0; only 90 and 270 count as rotated.
     */
    private boolean isRotatedMedia(MediaMetadataRetriever retriever) {
        int metaRotation = Integer.valueOf(retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) == null ? "0" : retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        return (metaRotation == 90 || metaRotation == 270);
    }

    private Bitmap getSLinkBitmap(long fileId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return SlinkMediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), fileId,
                Thread.currentThread().getId(), REFERENCE_LENGTH_OF_BITMAP,
                REFERENCE_LENGTH_OF_BITMAP, false, false, options);
    }

    /**
     * Connect and read timeouts are set. Any failure returns null, and the stream is closed in
     * finally.
     */
    private Bitmap downloadBitmap(String uri) {
        if (uri == null)
            return null;

        InputStream is = null;

        try {
            URL url = new URL(uri);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setConnectTimeout(SOCKET_TIMEOUT);
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.connect();

            is = conn.getInputStream();

            // decodeStream yields null for data it cannot decode; downScaler then logs and returns
            // null.
            Bitmap retBitmap = BitmapFactory.decodeStream(is);

            return retBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Scales only bitmaps above the byte threshold whose longer edge exceeds the reference,
     * keeping the aspect: 1024x768 at 256 gives even 4 and 256x192; portrait 600x800 gives even
     * 3.125 and 192x256. When no scaling happens, even stays 0 and the original is returned.
     */
    private Bitmap downScaler(Bitmap bitmap) {
        Bitmap scaledBitmap = null;
        float even = 0;

        if (bitmap == null) {
            Utils.log("downScaler() bitmap is null");
        } else {
            if (bitmap.getByteCount() > LEAST_SIZE_OF_DOWN_SCALE) {
                int newWidth = bitmap.getWidth();
                int newHeight = bitmap.getHeight();

                if (newWidth > newHeight) {

                    if (newWidth > REFERENCE_LENGTH_OF_BITMAP) {
                        even = (float) newWidth / (float) REFERENCE_LENGTH_OF_BITMAP;
                        newWidth = REFERENCE_LENGTH_OF_BITMAP;
                        newHeight = (int) (((float) newHeight) / even);
                    }
                } else {
                    if (newHeight > REFERENCE_LENGTH_OF_BITMAP) {
                        even = (float) newHeight / (float) REFERENCE_LENGTH_OF_BITMAP;
                        newHeight = REFERENCE_LENGTH_OF_BITMAP;
                        newWidth = ((int) (((float) newWidth) / even));
                    }
                }

                if (even > 0) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                    int savedSize = bitmap.getByteCount() - scaledBitmap.getByteCount();
                    Utils.log(
                            "ImageCache - downScaler() SAVED SIZE:"
                                    + Utils.formatFileSize(mContext, savedSize));

                    // The source is recycled after scaling, so only the returned bitmap may be
                    // used.
                    bitmap.recycle();

                    return scaledBitmap;
                }
            }
        }

        return bitmap;
    }

    /**
     * Pending paths capped at QUEUE_SIZE, plus an in-process list of paths taken by workers. Every
     * access is synchronized on the Queue class.
     */
    private static class Queue {
        private static LinkedList<String> mQueue;
        private static final int QUEUE_SIZE = 30;

        private static LinkedList<String> mQueueInProcess;

        static {
            mQueue = new LinkedList<String>();
            mQueueInProcess = new LinkedList<String>();
        }

        public static synchronized void put(String path) {
            mQueue.add(path);

            // Adding a 31st path drops the oldest pending one, which is loaded only if requested
            // again.
            if (mQueue.size() > QUEUE_SIZE)
                mQueue.removeFirst();
        }

        public static synchronized String get() {
            if (mQueue.isEmpty())
                return null;
            else {
                // Moved to the in-process list before being returned, so getBitmap does not queue
                // it again while it loads.
                mQueueInProcess.add(mQueue.removeFirst());
                return mQueueInProcess.peekLast();
            }
        }

        public static synchronized int size() {
            return mQueue.size();
        }

        public static synchronized boolean isEmpty() {
            return mQueue.isEmpty();
        }

        public static synchronized boolean removeQueueInProcess(String desiredPath) {
            if (mQueueInProcess.contains(desiredPath)) {
                mQueueInProcess.remove(desiredPath);
            }

            // Always returns true, whether or not the path was present.
            return true;
        }

        public static synchronized boolean QueueInProcessContain(String desiredPath) {
            return mQueueInProcess.contains(desiredPath);
        }

        public static synchronized void clearQueueInProcess() {
            mQueueInProcess.clear();
        }
    }

    /**
     * The LruCache is created lazily from mContext's memory class on the first put, or on the
     * first get once a context is set.
     */
    private static class MemCache {
        private static LruCache<String, Bitmap> mLruCache;

        public static synchronized Bitmap get(String path) {
            if (mLruCache != null)
                return mLruCache.get(path);

            // Before any context is set, get returns null without creating the cache.
            return mContext == null ? null : getCache().get(path);
        }

        public static synchronized void put(String path, Bitmap bitmap) {
            if (mLruCache != null)
                mLruCache.put(path, bitmap);
            else
                getCache().put(path, bitmap);

            Utils.log("ImageCache - CURRENT CACHED SIZE:"
                    + Utils.formatFileSize(mContext, mLruCache.size()));
        }

		/**
		 * Not synchronized; does nothing until the cache exists.
		 */
		public static void remove(String path) {
			if (mLruCache != null)
				mLruCache.remove(path);
		}

        private static LruCache<String, Bitmap> getCache() {
            if (mLruCache == null)
                mLruCache = createLruCache();

            return mLruCache;
        }

        private static LruCache<String, Bitmap> createLruCache() {
            ActivityManager mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = mAm.getMemoryClass();
            // A quarter of the memory class in bytes: memClass 192 gives 50331648 bytes (48 MB).
            int cacheSize = 1024 * 1024 * memClass / 4;
            Utils.log("ImageCache - MemCache - cacheSize:"
                    + Utils.formatFileSize(mContext, cacheSize) + " memClass :" + memClass);

            return new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counting byte size makes the limit a memory budget instead of an entry
                    // count.
                    return bitmap.getByteCount();
                }

            };
        }
    }

    /**
     * Each setter below keeps one listener per kind and replaces the previous one; passing null
     * stops the calls.
     */
    public static interface OnVideoListUpdatedListener {
        public void onUpdated();
    }

    public static void setVideoListOnUpdatedListener(OnVideoListUpdatedListener listener) {
        mOnVideoListUpdatedListener = listener;
    }

    public static interface OnDeviceListUpdatedListener {
        public void onUpdated();
    }

    public static void setDeviceListOnUpdatedListener(OnDeviceListUpdatedListener listener) {
        mOnDeviceListUpdatedListener = listener;
    }

    public static interface OnFolderListUpdatedListener {
        public void onFolderListUpdated();
    }

    public static void setFolderListUpdatedListener(OnFolderListUpdatedListener listener) {
        mOnFolderListUpdatedListener = listener;
    }
}
