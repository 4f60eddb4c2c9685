// Stand-in for com.sec.android.cloudagent.CloudStore, the client contract of the cloud agent app
// (package com.sec.android.cloudagent) that mirrors a cloud account's videos (Dropbox, Baidu) into
// its content provider. Every call goes to that provider: the videos table under AUTHORITY, the
// item thumbnails by their cloud_thumb_path column, and the actions through ContentResolver.call
// with the API method's name and the item uri as argument (getCloudVendorName reads the reply's
// "vendor" string). Where the agent is not installed, isCloudAvailable is false and the other
// calls fail as ContentResolver does for an unknown authority.
package com.sec.android.cloudagent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

public final class CloudStore {
    public static final String AUTHORITY = "com.sec.android.cloudagent";

    private CloudStore() {
    }

    public static final class Videos {
        private Videos() {
        }

        public static Uri getContentUri() {
            return Uri.parse("content://" + AUTHORITY + "/video");
        }
    }

    public static final class API {
        private API() {
        }

        public static boolean isCloudAvailable(Context context) {
            return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
        }

        public static String getCloudVendorName(Context context) {
            Bundle reply = call(context, "getCloudVendorName", null);
            return reply == null ? null : reply.getString("vendor");
        }

        /** The item's thumbnail file as the agent cached it, or null when it has none. */
        public static Bitmap getThumbnail(Context context, Uri uri) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] {"cloud_thumb_path"}, null,
                    null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return BitmapFactory.decodeFile(cursor.getString(0));
                }
                return null;
            } finally {
                cursor.close();
            }
        }

        public static void sync(Context context) {
            call(context, "sync", null);
        }

        public static void makeAvailableOffline(Context context, Uri uri) {
            call(context, "makeAvailableOffline", uri);
        }

        public static void revertAvailableOffline(Context context, Uri uri) {
            call(context, "revertAvailableOffline", uri);
        }

        public static void download(Context context, Uri uri) {
            call(context, "download", uri);
        }

        private static Bundle call(Context context, String method, Uri uri) {
            return context.getContentResolver().call(Videos.getContentUri(), method,
                    uri == null ? null : uri.toString(), null);
        }
    }
}
