// Stand-in for com.samsung.android.allshare.Item of the Samsung AllShare SDK: a media item of a
// nearby device, backed by its entry in the stand-in's device file (see DataFile).
package com.samsung.android.allshare;

import android.net.Uri;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item {
    public enum MediaType {
        ITEM_VIDEO
    }

    final JSONObject mJson;

    Item(JSONObject json) {
        mJson = json;
    }

    public Uri getURI() {
        return uri("uri");
    }

    /** In seconds. */
    public long getDuration() {
        return mJson.optLong("duration");
    }

    public Uri getThumbnail() {
        return uri("thumbnail");
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    public long getFileSize() {
        return mJson.optLong("size");
    }

    public String getMimetype() {
        return mJson.optString("mimetype", null);
    }

    public String getResolution() {
        return mJson.optString("resolution", null);
    }

    public String getExtension() {
        return mJson.optString("extension", null);
    }

    public String getSeekMode() {
        return mJson.optString("seekmode", null);
    }

    /** Null when the item has no date or an unreadable one. */
    public Date getDate() {
        String date = mJson.optString("date", null);
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private Uri uri(String key) {
        String value = mJson.optString(key, null);
        return value != null ? Uri.parse(value) : null;
    }
}
