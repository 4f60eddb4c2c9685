// Stand-in for com.samsung.android.allshare.extension.SECDownloader of the Samsung AllShare SDK:
// hands items to the AllShare service, which downloads them from their device into the folder of
// the setting Settings.System "NearbyDownloadTo". Here the items' URIs are read (file: or http:)
// on a worker thread and written there under the last segment of the URI; a failure is logged.
package com.samsung.android.allshare.extension;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.allshare.Item;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class SECDownloader {
    private final Context mContext;

    public SECDownloader(Context context) {
        mContext = context;
    }

    public void Download(final String deviceName, final ArrayList<Item> items) {
        final String folder = Settings.System.getString(mContext.getContentResolver(), "NearbyDownloadTo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    if (folder == null || item == null || item.getURI() == null) {
                        Log.w("AllShare", "download from " + deviceName + " skipped: no folder or no item");
                        continue;
                    }
                    File target = new File(folder, item.getURI().getLastPathSegment());
                    try (InputStream in = new URL(item.getURI().toString()).openStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        Log.w("AllShare", "download of " + item.getURI() + " from " + deviceName + " failed: " + e);
                    }
                }
            }
        }).start();
    }
}
