/*
 * Declares the operations the video screens use for linked devices and their content: reading
 * device and file rows from cursors, thumbnail ids and icons, sign-in and account checks, share,
 * download, delete and send requests, and a wake lock held through acquireWakeLock and released by
 * releaseWakeLock. ImageCache uses isSLinkThumbId and getThumbId to route thumbnail keys.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public interface ISLinkUtil {
    public String getNetworkModeByCursor(Cursor cursor);

    public String getDeviceNameByCursor(Cursor cursor);

    public boolean deregisterDevice(int deviceId);

    public void requestRefresh();

    public String thumbIdToString(Cursor cursor);

    /**
     * ImageCache checks this only after the cloud and "http:" tests have failed; a true result
     * sends the key to getThumbId for a thumbnail lookup.
     */
    public boolean isSLinkThumbId(String sLinkThumbId);

    public long getThumbId(String sLinkThumbId);

    public Bitmap getDeviceIcon(long deviceId, Cursor cursor);

    public Cursor getFileCursorByDeviceId(int deviceId, String thumbId);

    public Cursor getDevicesCursor();

    public void callScsCoreInitServiceIfNeeded();

    public String getLocalDeviceName();

    public int getVideoCount(int deviceId);

    public boolean isSignedIn();

    public Intent getSignInActivityIntent();

    public Intent requestShareVia(ArrayList<Uri> uriList);

    public void requestDownload(ArrayList<Uri> uriList);

    public void deleteFile(Uri deleteTargetUri);

    public void setSyncPriority();

    public void acquireWakeLock(Context context);

    public void releaseWakeLock();

    public List<Uri> getLocalUrisFromSuccessfulModalDownloadResult(Intent data);

    public Intent getHowToUseViewIntent();

    public Intent sendToAnotherDevice(ArrayList<Uri> uriList);

    public boolean isSamsungAccountExists();

    public Uri getUriById(long id);
}
