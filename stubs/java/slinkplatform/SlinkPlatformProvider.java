/*
 * Stand-in for the Samsung Link platform app's media provider (authority
 * com.samsung.android.sdk.samsunglink.SLinkMediaStore), which this machine lacks. It serves the
 * account state, the registered devices and their videos from a data file: system property
 * "slink.platform", default stubs/slink/platform.json (no file: signed out, no devices). Format:
 * {"signed_in": bool, "devices": [{"id", "name", "transport_type" (LOCAL / SLINK / WEB_STORAGE),
 * "physical_type", "network_mode" (OFF / WIFI / MOBILE_3G / ...), "icon" (PNG file),
 * "videos": [{"id", "title", "path" (on the device), "mime_type", "size", "duration" (ms), "date_added",
 * "thumbnail" (PNG file)}]}]}.
 * Paths: device, device/#/video, device/#/icon, video, video/#, video/#/thumbnail, file/# (delete),
 * call (the SDK's ContentResolver.call methods). A network refresh reads the file again; a
 * deregistered device stays gone.
 */
package slinkplatform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;

import standin.ProviderData;

/**
 * Keeps the data file's contents in an in-memory SQLite database with a device table and a video
 * table. load() empties both tables and refills them, skipping any device whose id is in
 * mDeregistered; that set only grows, so a refresh cannot bring a deregistered device back. query
 * and openFile read the tables, while call and delete change them under the same lock and then
 * notify the device and video uris. A method name that call does not know gets null.
 */
public class SlinkPlatformProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.sdk.samsunglink.SLinkMediaStore";
    public static final String PROPERTY = "slink.platform";
    private static final String DEFAULT_PATH = "stubs/slink/platform.json";
    private static final String TAG = "SlinkPlatform";

    private static final String METHOD = "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.";
    private static final String SIGN_IN_STATUS = "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.GetSignInStatus.NAME";
    private static final String REFRESH = METHOD + "RequestNetworkRefresh.NAME";
    private static final String DEREGISTER = METHOD + "DeregisterDevice.NAME";
    private static final String DEREGISTER_ID = METHOD + "DeregisterDevice.INTENT_ARG_DEVICE_ID";
    private static final String SYNC_PRIORITY = METHOD + "SetSyncMediaTypePriority.NAME";
    private static final String SYNC_PRIORITY_TYPE = METHOD + "SetSyncMediaTypePriority.INTENT_ARG_MEDIA_TYPE";
    private static final String UPGRADE_AVAILABLE = METHOD + "IsUpgradeAvailable.NAME";
    private static final String NETWORK_LOCK = METHOD + "NetworkLockRequested.NAME";

    private static final int DEVICES = 1, DEVICE_VIDEOS = 2, DEVICE_ICON = 3, VIDEOS = 4, VIDEO = 5,
            VIDEO_THUMBNAIL = 6, FILE = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "device", DEVICES);
        MATCHER.addURI(AUTHORITY, "device/#/video", DEVICE_VIDEOS);
        MATCHER.addURI(AUTHORITY, "device/#/icon", DEVICE_ICON);
        MATCHER.addURI(AUTHORITY, "video", VIDEOS);
        MATCHER.addURI(AUTHORITY, "video/#", VIDEO);
        MATCHER.addURI(AUTHORITY, "video/#/thumbnail", VIDEO_THUMBNAIL);
        MATCHER.addURI(AUTHORITY, "file/#", FILE);
    }

    private SQLiteDatabase mDb;
    private boolean mSignedIn;
    private final HashSet<Long> mDeregistered = new HashSet<Long>();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY, display_name TEXT, transport_type TEXT,"
                + " physical_type TEXT, network_mode TEXT, icon TEXT)");
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, device_id INTEGER, title TEXT,"
                + " _display_name TEXT, _data TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, isPlayed INTEGER DEFAULT 0,"
                + " resumePos INTEGER DEFAULT 0, thumbnail TEXT)");
        load();
        return true;
    }

    private synchronized void load() {
        JSONObject data = ProviderData.read(PROPERTY, DEFAULT_PATH, TAG);
        mSignedIn = data.optBoolean("signed_in");
        mDb.delete("device", null, null);
        mDb.delete("video", null, null);
        JSONArray devices = data.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device == null || mDeregistered.contains(device.optLong("id"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_id", device.optLong("id"));
            values.put("display_name", device.optString("name"));
            values.put("transport_type", device.optString("transport_type", "SLINK"));
            values.put("physical_type", device.optString("physical_type", "PHONE"));
            values.put("network_mode", device.optString("network_mode", "OFF"));
            values.put("icon", device.optString("icon", null));
            mDb.insert("device", null, values);
            JSONArray videos = device.optJSONArray("videos");
            for (int j = 0; videos != null && j < videos.length(); j++) {
                JSONObject video = videos.optJSONObject(j);
                if (video == null) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put("_id", video.optLong("id"));
                row.put("device_id", device.optLong("id"));
                row.put("title", video.optString("title"));
                row.put("_display_name", video.optString("title"));
                row.put("_data", video.optString("path", "/" + device.optString("name") + "/" + video.optString("title")));
                row.put("mime_type", video.optString("mime_type", "video/mp4"));
                row.put("_size", video.optLong("size"));
                row.put("duration", video.optLong("duration"));
                row.put("date_added", video.optLong("date_added"));
                row.put("date_modified", video.optLong("date_added"));
                row.put("datetaken", video.optLong("date_added"));
                row.put("thumbnail", video.optString("thumbnail", null));
                mDb.insert("video", null, row);
            }
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (SIGN_IN_STATUS.equals(method)) {
            result.putBoolean("method_result", mSignedIn);
        } else if (REFRESH.equals(method)) {
            load();
            notifyDevicesChanged();
        } else if (DEREGISTER.equals(method)) {
            long id = extras.getLong(DEREGISTER_ID);
            boolean removed;
            synchronized (this) {
                removed = mDb.delete("device", "_id=?", new String[] {String.valueOf(id)}) > 0;
                mDb.delete("video", "device_id=?", new String[] {String.valueOf(id)});
                mDeregistered.add(id);
            }
            result.putBoolean("method_result", removed);
            notifyDevicesChanged();
        } else if (SYNC_PRIORITY.equals(method)) {
            Log.i(TAG, "sync priority: media type " + extras.getInt(SYNC_PRIORITY_TYPE));
        } else if (UPGRADE_AVAILABLE.equals(method)) {
            result.putBoolean("method_result", false);
        } else if (NETWORK_LOCK.equals(method)) {
            result.putBoolean("method_result", true);
        } else {
            return null;
        }
        return result;
    }

    private void notifyDevicesChanged() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/device"), null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/video"), null);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case DEVICES:
                return mDb.query("device", projection, selection, selectionArgs, null, null, sortOrder);
            case DEVICE_VIDEOS:
                return mDb.query("video", projection, ProviderData.and(selection, "device_id=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(1)}), null, null, sortOrder);
            case VIDEOS:
                return mDb.query("video", projection, selection, selectionArgs, null, null, sortOrder);
            case VIDEO:
                return mDb.query("video", projection, ProviderData.and(selection, "_id=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}), null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        switch (MATCHER.match(uri)) {
            case DEVICE_ICON:
                path = column("device", "icon", uri.getPathSegments().get(1));
                break;
            case VIDEO_THUMBNAIL:
                path = column("video", "thumbnail", uri.getPathSegments().get(1));
                break;
            default:
                path = null;
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private synchronized String column(String table, String column, String id) {
        Cursor c = mDb.query(table, new String[] {column}, "_id=?", new String[] {id}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != FILE) {
            return 0;
        }
        int count;
        synchronized (this) {
            count = mDb.delete("video", "_id=?", new String[] {uri.getLastPathSegment()});
        }
        if (count > 0) {
            notifyDevicesChanged();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
