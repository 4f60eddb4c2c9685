package com.samsung.android.sdk.samsunglink.imageloader;

/**
 * A cache of loaded images by key.
 */
public interface SlinkImageCache {
    /** The cached image, or null. */
    SlinkBitmapInfo getBitmapInfo(String key);

    void putBitmapInfo(String key, SlinkBitmapInfo bitmapInfo);
}
