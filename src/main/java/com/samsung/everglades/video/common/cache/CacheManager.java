/*
 * Folder of the downloaded store images. The content provider service sets the folder (its cache
 * dir) when it starts; the image worker stores each image under getCacheFile(url) and the views
 * read it from there (CommonUtils.getCachedDrawable). Screens clear the folder when the store
 * closes.
 */
package com.samsung.everglades.video.common.cache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
	private static CacheManager sInstance;
	private File mCacheDir;

	private CacheManager() {
	}

	public static synchronized CacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new CacheManager();
		}
		return sInstance;
	}

	public synchronized void setCacheDir(File dir) {
		mCacheDir = new File(dir, "images");
		mCacheDir.mkdirs();
	}

	/**
	 * The file that holds (or will hold) the image of url; null before a folder is set.
	 */
	public synchronized File getCacheFile(String url) {
		if (mCacheDir == null || url == null) {
			return null;
		}
		return new File(mCacheDir, hash(url));
	}

	/**
	 * Deletes every cached image.
	 */
	public synchronized void clear() {
		if (mCacheDir == null) {
			return;
		}
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
