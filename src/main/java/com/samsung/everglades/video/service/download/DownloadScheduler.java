package com.samsung.everglades.video.service.download;

import android.content.Context;

import com.samsung.everglades.video.common.CommonUtils;

/**
 * Tells DownloadService whether an interrupted download may be retried now.
 */
public class DownloadScheduler {

    /** True when the network is up and the user has not paused downloading. */
    public static boolean canRetry() {
        Context context = DownloadManager.getInstance().getContext();
        return context != null && CommonUtils.isNetworkAvailable(context) && !CommonUtils.isDownloadPaused(context);
    }
}
