// Stand-in for com.samsung.android.allshare.extension.SECDownloader of the Samsung AllShare SDK:
// hands items to the AllShare service, which downloads them on a device. Here no such service
// runs: the request is only logged.
package com.samsung.android.allshare.extension;

import android.util.Log;

import com.samsung.android.allshare.Item;

import java.util.ArrayList;

public class SECDownloader {
    public void Download(String deviceName, ArrayList<Item> items) {
        Log.i("AllShare", "download of " + items.size() + " item(s) from " + deviceName + " requested");
    }
}
