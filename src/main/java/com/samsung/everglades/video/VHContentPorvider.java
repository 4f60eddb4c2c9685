/*
 * Exposes the account database through a content provider under a fixed authority. Each request is
 * routed by the integer code from a static UriMatcher to an AccountStore overload. The codes are:
 * 1 for the bare authority, 2 for a numeric id, 3 for a library list with id and item type, 4 for
 * first play, 5 for last played, 6 for a library list with id, 7 for data with a product id and 8
 * for DRM custom data. Delete, insert, query and update each fetch the AccountStore instance again
 * and keep it in a field before use. A code an operation does not handle gives null or zero
 * instead of an exception.
 */
package com.samsung.everglades.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;

public class VHContentPorvider extends ContentProvider {
    /**
     * Reassigned on every delete, insert, query and update call, so it only holds the instance
     * fetched by the latest call.
     */
    private  AccountStore dbController;
    /**
     * Public so the broadcast receivers can build the base URI they notify after writing to the
     * store.
     */
    public static String authority = "com.samsung.videohub";
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, null, 1);
        uriMatcher.addURI(authority, "#", 2);

        uriMatcher.addURI(authority, "tb_mediahub_data/*", 7);
        uriMatcher.addURI(authority, "tb_drm_custom_data_table", 8);
        uriMatcher.addURI(authority, "tb_mediahub_library_list/#", 6);
        // Segment 1 carries the product id and segment 2 the item type. Segment 0 is the table
        // name.
        uriMatcher.addURI(authority, "tb_mediahub_library_list/#/*", 3);
        uriMatcher.addURI(authority, "tb_mediahub_first_play", 4);
        uriMatcher.addURI(authority, "tb_last_played", 5);

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete = 0;
        if (uri != null) {
            if (uri.getPathSegments() == null)
                return delete;
            int matchUri = uriMatcher.match(uri);
            dbController = AccountStore.getInstance(getContext());
            if (dbController == null)
                CommonUtils.logDebug("EGVideoContentTag", "ContentProvider Delete DBController Null");
            else {
                // Only code 2 deletes anything. Other codes delete nothing but still notify
                // observers of the given URI.
                if (matchUri == 2) {
                    String id = uri.getPathSegments().get(0);
                    delete = dbController.delete(getContext(), id);
                }
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID = -1;
        int matchUri = uriMatcher.match(uri);
        dbController = AccountStore.getInstance(getContext());
        if (dbController == null) {
            CommonUtils.logDebug("EGVideoContentTag", "ContentProvider Insert DBController Null");
            return null;
        } else {
            if (matchUri == 4) {
                // Only code 4 inserts. A row id of 0 or less, or any other code, returns null.
                // Success returns the request URI itself, not a URI for the new row.
                rowID = (int) dbController.insert(values);
            }
            if (rowID <= 0)
                return null;
        }
        return uri;

    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here. Each operation obtains the store lazily through
        // AccountStore.getInstance.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (uri != null) {
            if (uri.getPathSegments() == null)
                return null;
            dbController = AccountStore.getInstance(getContext());
            if (dbController == null)
                CommonUtils.logDebug("EGVideoContentTag", "ContentProvider Query DBController Null");
            else {
                Cursor cursor = null;
                int matchUri = uriMatcher.match(uri);
                // Codes 3, 4 and 6 are not handled by query and return null, as does a URI that
                // matches nothing.
                if (matchUri == 1) {
                    cursor = dbController.query(getContext(), projection, selection, selectionArgs,
                            sortOrder);
                } else if (matchUri == 2) {
                    String id = uri.getPathSegments().get(0);
                    cursor = dbController.query(getContext(), projection, selection, selectionArgs,
                            sortOrder, id);
                }else if (matchUri == 5) {
                    cursor = dbController.query(getContext(), projection, selection);
                }
                else if (matchUri == 7) {
                    // Segment 0 is the table name, so the product id is taken from segment 1.
                    String proId = uri.getPathSegments().get(1);
                    cursor = dbController.query(proId, projection, selection, selectionArgs, sortOrder);
                }else if(matchUri == 8) {
                    cursor = dbController.query(projection, selection, selectionArgs, sortOrder);
                }else
                    return null;
                // Only code-1 cursors get a notification URI. Those are the cursors the receivers'
                // base-URI notifyChange calls refresh.
                if (matchUri == 1 && cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(),
                            uri);
                }
                return cursor;
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowUpdate = 0;
        if (uri != null) {
            if (uri.getPathSegments() == null)
                return rowUpdate;
            int matchedUri = uriMatcher.match(uri);
            dbController = AccountStore.getInstance(getContext());
            if (dbController == null)
                CommonUtils.logDebug("EGVideoContentTag", "ContentProvider Update DBController Null");
            else {
                if (matchedUri == 3) {
                    String proId = uri.getPathSegments().get(1);
                    String itemType = uri.getPathSegments().get(2);
                    // Codes 3 and 6 read the id from segment 1 because segment 0 is the table
                    // name. Code 2 reads it from segment 0.
                    rowUpdate = (int)dbController.update(proId,itemType,values);
                } else if (matchedUri == 2) {
                    String id = uri.getPathSegments().get(0);
                    rowUpdate = (int)dbController.update(values, id);
                }else if (matchedUri == 5) {
                    rowUpdate = (int)dbController.update(values);
                } else if (matchedUri == 6) {
                    String id = uri.getPathSegments().get(1);
                    rowUpdate = (int)dbController.update(values, id);
                }else
                    rowUpdate = 0;
                // Negative counts are clamped to zero.
                if (rowUpdate <= 0)
                    rowUpdate = 0;
                // Only updates through codes 3 and 2 notify observers. Updates through codes 5 and
                // 6 send no change notification.
                if(matchedUri == 3 || matchedUri == 2){
                    if(uri!=null)
                        getContext().getContentResolver().notifyChange(uri, null);
                }
                return rowUpdate;
            }
        }
        return rowUpdate;
    }
}
