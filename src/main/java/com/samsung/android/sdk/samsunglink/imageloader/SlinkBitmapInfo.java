package com.samsung.android.sdk.samsunglink.imageloader;

import android.graphics.Bitmap;

/**
 * A loaded image as a cache holds it.
 */
public class SlinkBitmapInfo {
    private final Bitmap mBitmap;

    public SlinkBitmapInfo(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** May be null (an image that could not be loaded). */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
