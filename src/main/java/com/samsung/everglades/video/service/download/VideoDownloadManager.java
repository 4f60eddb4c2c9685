package com.samsung.everglades.video.service.download;

import android.content.Context;

/**
 * DownloadService as the hub's download requests (EvergladesVideoDownload) use it: start a
 * download, pause (1) or delete (2) one, and look at what is queued. It goes through the binding
 * DownloadManager holds.
 */
public class VideoDownloadManager {

    private static VideoDownloadManager instance;

    private final DownloadManager manager;

    private VideoDownloadManager(DownloadManager manager) {
        this.manager = manager;
    }

    /** The manager, bound to DownloadService. */
    public static synchronized VideoDownloadManager getInstance(Context context) {
        DownloadManager manager = DownloadManager.getInstance(context);
        if (instance == null) {
            instance = new VideoDownloadManager(manager);
        }
        return instance;
    }

    /** replace: the request replaces an existing download of the product. */
    public void startDownload(DownloadInfo info, boolean replace) {
        manager.enqueue(info, false);
    }

    /** action 1 pauses the download, 2 deletes it (files and DB row). */
    public void controlDownload(DownloadInfo info, int action) {
        DownloadServiceCallback service = manager.getService();
        if (service != null) {
            service.cancelDownload(info, action);
        }
    }

    public DownloadInfo getCurrentDownload() {
        return manager.getPending();
    }

    public boolean hasPendingDownload(int productId) {
        DownloadServiceCallback service = manager.getService();
        return service != null && service.hasPendingProduct(productId);
    }

    /** Quality queued for the product; "99" when both HD and SD are. */
    public String getDownloadAttrType(int productId) {
        DownloadServiceCallback service = manager.getService();
        return service == null ? null : service.getAttrTypeForProduct(productId);
    }

    public boolean hasDownloadEntry(int productId, String attrType) {
        return manager.isInQueue(productId, attrType);
    }
}
