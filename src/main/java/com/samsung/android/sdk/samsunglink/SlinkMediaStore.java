package com.samsung.android.sdk.samsunglink;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contract of the Samsung Link platform's media provider: the registered devices, their videos,
 * the platform settings and the call methods (ContentResolver.call on {@link CallMethods#CONTENT_URI}).
 */
public final class SlinkMediaStore {
    /** Authority of the platform's provider. */
    public static final String AUTHORITY = "com.samsung.android.sdk.samsunglink.SLinkMediaStore";

    /** Verbose logging of the SDK classes. */
    public static final boolean ENABLE_LOGGING = false;

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private SlinkMediaStore() {
    }

    /** The provider's call interface: the method names are those the SDK classes pass. */
    public static final class CallMethods {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "call");

        private CallMethods() {
        }
    }

    /**
     * Registered devices. Columns: _id, display_name, transport_type
     * ({@link SlinkDeviceTransportType}), physical_type ({@link SlinkDevicePhysicalType}),
     * network_mode ({@link SlinkNetworkMode}).
     */
    public static final class Device {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "device");

        public enum IconSize {
            SMALL
        }

        public enum IconTheme {
            DARK, LIGHT
        }

        private Device() {
        }

        public static String getDisplayName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        }

        /**
         * The device's icon as the platform draws it for the size, theme and view state (an
         * enabled icon for a device that is on the network).
         *
         * @throws FileNotFoundException when the platform has no icon for the device
         */
        public static Bitmap getDeviceIcon(Context context, long deviceId, IconSize size, IconTheme theme,
                int[] stateSet) throws FileNotFoundException {
            boolean enabled = false;
            for (int state : stateSet) {
                enabled |= state == android.R.attr.state_enabled;
            }
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, deviceId).buildUpon().appendPath("icon")
                    .appendQueryParameter("size", size.name()).appendQueryParameter("theme", theme.name())
                    .appendQueryParameter("enabled", String.valueOf(enabled)).build();
            return decode(context.getContentResolver(), uri, null);
        }
    }

    /** Files of all devices, by row id. */
    public static final class Files {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "file");

        private Files() {
        }

        /** Deletes the file from its device; true when the platform removed it. */
        public static boolean deleteFile(Context context, long id) {
            return context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null) > 0;
        }
    }

    public static final class Video {
        private Video() {
        }

        /**
         * Videos of all devices. Columns: _id, device_id, title, _display_name, _data, mime_type,
         * _size, duration, date_added, date_modified, datetaken, isPlayed, resumePos.
         */
        public static final class Media {
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "video");

            private Media() {
            }

            /** The videos of one device. */
            public static Uri getContentUriForDevice(long deviceId) {
                return ContentUris.withAppendedId(Device.CONTENT_URI, deviceId).buildUpon().appendPath("video").build();
            }

            /** One video. */
            public static Uri getEntryUri(long id) {
                return ContentUris.withAppendedId(CONTENT_URI, id);
            }
        }

        public static final class Thumbnails {
            private Thumbnails() {
            }

            /**
             * The video's thumbnail for a view of width x height, decoded with the options; null
             * when the platform has none. groupId and the two flags go to the platform as given.
             */
            public static Bitmap getThumbnail(ContentResolver resolver, long fileId, long groupId, int width,
                    int height, boolean skipCache, boolean skipNetwork, BitmapFactory.Options options) {
                Uri uri = Media.getEntryUri(fileId).buildUpon().appendPath("thumbnail")
                        .appendQueryParameter("group", String.valueOf(groupId))
                        .appendQueryParameter("width", String.valueOf(width))
                        .appendQueryParameter("height", String.valueOf(height))
                        .appendQueryParameter("skip_cache", String.valueOf(skipCache))
                        .appendQueryParameter("skip_network", String.valueOf(skipNetwork)).build();
                try {
                    return decode(resolver, uri, options);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
    }

    /** The platform's user settings: rows of name and value ("1" on, "0" off). */
    public static final class Settings {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "settings");

        private Settings() {
        }

        public static boolean getBooleanSetting(ContentResolver resolver, String name) {
            Cursor cursor = resolver.query(CONTENT_URI, new String[] {"value"}, "name=?", new String[] {name}, null);
            if (cursor == null) {
                return false;
            }
            try {
                return cursor.moveToFirst() && "1".equals(cursor.getString(0));
            } finally {
                cursor.close();
            }
        }

        public static void setSetting(ContentResolver resolver, String name, boolean value) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value ? "1" : "0");
            resolver.insert(CONTENT_URI, values);
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was written
            }
        }
    }
}
