package com.samsung.everglades.video.service.download;

import android.os.Binder;

/**
 * Calls a client makes on DownloadService once bound to it (in-process: the service's binder is a
 * Stub and the client casts the IBinder it gets in onServiceConnected).
 */
public interface DownloadServiceCallback {

    long requestDownload(DownloadInfo info, boolean isWifiOnly);

    /** cause: 0 preempted, 1 pause / network, 2 delete, 4 error, 5 expired. */
    void cancelDownload(DownloadInfo info, int cause);

    void stopAllThreads();

    boolean isDownloading();

    boolean hasPendingInfo(int productID, String videoType);

    boolean hasPendingProduct(int productID);

    String getAttrTypeForProduct(int productID);

    DownloadInfo getFirstPendingInfo();

    int getFirstProductId();

    String getFirstAttrType();

    long getProgress();

    /** result: 0 cancel, 1 go on. */
    void onChargeDialogResult(int result);

    void cancelAllForUnmount();

    boolean isChargesDialogShown();

    abstract class Stub extends Binder implements DownloadServiceCallback {
    }
}
