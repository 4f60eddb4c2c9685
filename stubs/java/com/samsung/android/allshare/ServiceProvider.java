// Stand-in for com.samsung.android.allshare.ServiceProvider of the Samsung AllShare SDK: the
// connected AllShare service with its device finder and downloader.
package com.samsung.android.allshare;

import android.content.Context;

import com.samsung.android.allshare.extension.SECDownloader;

public class ServiceProvider {
    private final DeviceFinder mDeviceFinder = new DeviceFinder();
    private final SECDownloader mDownloader;

    protected ServiceProvider(Context context) {
        mDownloader = new SECDownloader(context);
    }

    public DeviceFinder getDeviceFinder() {
        return mDeviceFinder;
    }

    public SECDownloader getDownloader() {
        return mDownloader;
    }
}
