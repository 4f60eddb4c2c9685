/*
 * Loads a list cursor off the main thread for a list type, mode and filter, following the usual
 * cursor-loader pattern. loadInBackground builds the cursor from local, cloud and hub sources. It
 * reads the count so the query runs on the worker thread, and it registers a content observer so
 * later data changes trigger a reload. deliverCursor keeps the latest cursor, hands it on only
 * while the loader is started, and closes the cursor it replaces. The reset and cancel paths close
 * cursors that are no longer handed out.
 */
package com.samsung.everglades.video.myvideo.list;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;

public class CustomCursorLoader extends AsyncTaskLoader {
    String filter;
    ListType listType;
    CloudUtil cloudUtil;
    DB db;
    /**
     * Passed through to the video queries as the bucket id; types 11 to 14 do not use it.
     */
    int queryMode = 0;
    /**
     * The Samsung Link device (types 12 and 14) and the nearby device (types 11 and 13) whose
     * files are listed.
     */
    int sLinkDeviceId;
    String allshareDeviceId;
    Cursor cursor;
    CancellationSignal cancellationSignal;
    /**
     * On a data change it calls back into the loader, which either forces a new load or sets the
     * content-changed flag.
     */
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public CustomCursorLoader(Context context, ListType listType, int mode, String filter, int sLinkDeviceId,
            String allshareDeviceId) {
        super(context);
        this.cloudUtil = CloudUtil.get(context);
        this.db = DB.getInstance(context);
        this.filter = filter;
        this.listType = listType;
        this.queryMode = mode;
        this.sLinkDeviceId = sLinkDeviceId;
        this.allshareDeviceId = allshareDeviceId;
    }

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }

    @Override
    public Object loadInBackground() {
        return queryCursor();
    }

    public Cursor queryCursor() {
        synchronized (this) {
            // Checked under the lock, so a cancel issued before the query starts ends the load
            // with OperationCanceledException instead of running it.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }

        Cursor cursor;
        try {
            cursor = buildCursorByType();
            if (cursor != null) {
                // Reading the count makes the cursor run its query now, on this background thread,
                // instead of when the list first reads it on the main thread.
                cursor.getCount();
                registerObserver(cursor, observer);
            }
        } finally {
            synchronized (this) {
                // Cleared in finally, so cancelLoadInBackground signals only while a query is in
                // progress, even if building the cursor throws.
                cancellationSignal = null;
            }
        }
        return cursor;
    }

    @Override
    public void onCanceled(Object data) {
        // A result that finishes after a cancel is not delivered, so it is closed here.
        closeCursor((Cursor) data);
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(this.observer);
    }

    public void deliverCursor(Cursor cursor) {
        if (isReset()) {
            // After a reset nothing will own the cursor, so it is closed instead of stored.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one has been delivered, and never when the
        // same cursor is delivered again, as onStartLoading does.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverCursor(cursor);
        }
        // A cached cursor is shown at once, and a fresh query still runs if data changed while
        // stopped or nothing has been loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    private Cursor buildCursorByType() {
        Cursor cursor = null;
        HubUtil hubUtil = HubUtil.getInstance(getContext());
        // A branch may leave the cursor null, for example type 0 in a Dropbox-only view of the
        // delete list; types outside the listed cases also return null.
        switch (listType.getListType()) {
            case 0:
            case 1:
            case 6:
                if (useCloudSource()) {
                    cursor = db.getVideoCursor(queryMode, filter, true, listType);
                } else if (cloudUtil.isContentInTcloud()) {
                    cursor = cloudUtil.getMergedCursor(null, filter, queryMode, listType.isSearch());
                } else if (cloudUtil.isContentInDropbox()) {
                    if (!listType.isDeleteAttr()) {
                        cursor = cloudUtil.getMergedCursor(null, filter, queryMode, listType.isSearch());
                    }
                } else {
                    // In the cloud download list the local query is skipped, and the cloud
                    // helpers receive null as the base cursor.
                    if (!listType.isCloudDownloadAttr()) {
                        cursor = db.getVideoCursor(queryMode, filter, false);
                    }
                    if (listType.isDeleteAttr()) {
                        cursor = cloudUtil.getMergedCursorDropboxOnly(cursor, filter, queryMode);
                    } else {
                        cursor = cloudUtil.getMergedCursor(cursor, filter, queryMode, listType.isSearch());
                    }
                }

                // Among these types only type 6 has hub rows merged on top.
                if (listType.isSearch()) {
                    cursor = hubUtil.mergeHubCursor(cursor, filter);
                }
                break;

            case 2:
                if (useCloudSource()) {
                    cursor = db.getVideoCursorFolder(listType);
                } else if (cloudUtil.isContentInTcloud()) {
                    cursor = cloudUtil.getMergedCursorFolder(null);
                } else if (cloudUtil.isContentInDropbox()) {
                    if (!listType.isDeleteAttr()) {
                        cursor = cloudUtil.getMergedCursorFolder(null);
                    }
                } else {
                    if (!listType.isCloudDownloadAttr()) {
                        cursor = db.getVideoCursorFolder(listType);
                    }
                    if (listType.isDeleteAttr()) {
                        cursor = cloudUtil.getMergedCursorFolderDropboxOnly(cursor);
                    } else {
                        cursor = cloudUtil.getMergedCursorFolder(cursor);
                    }
                }
                break;
            case 11:
            case 13:
                cursor = db.getAllshareListVideoCursor(filter, listType, allshareDeviceId);
                break;
            case 12:
            case 14:
                cursor = SLinkUtil.getInstance(getContext()).getFileCursorByDeviceId(sLinkDeviceId, filter);
                break;
            case 15:
                cursor = hubUtil.mergeHubCursor(null, null);
                break;
            default:
                break;
        }
        return cursor;
    }

    private boolean useCloudSource() {
        // True for the lists of local files only or when the phone-only view is selected; those
        // branches query the database with the third argument set to true.
        return listType.isLocalOnly() || cloudUtil.isContentInPhone();
    }
}
