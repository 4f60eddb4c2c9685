/*
 * Lazily creates one process-wide VideoComLibrary from the first context given to getInstance and
 * caches it. destroy disconnects the library and clears the cache, so the next getInstance call
 * builds a fresh instance.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.Context;

import com.sec.android.mmapp.framework.video.VideoComLibrary;

public class VideoComLibHolder {
    private static VideoComLibrary mLibraryUniqueInstance;

    private VideoComLibHolder() {
    }

    public static VideoComLibrary getInstance(Context context) {
        if (mLibraryUniqueInstance == null)
            mLibraryUniqueInstance = VideoComLibrary.createInstance(context);
        return mLibraryUniqueInstance;
    }

    public static void destroy() {
        if (mLibraryUniqueInstance != null) {
            mLibraryUniqueInstance.disConnectVideoComLibrary();
            mLibraryUniqueInstance = null;
        }
    }
}
