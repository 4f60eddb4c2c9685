package com.samsung.android.sdk.samsunglink;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

/**
 * How a device is reached, as stored in the "transport_type" column of the device table.
 */
public enum SlinkDeviceTransportType {
    /** This phone. */
    LOCAL,
    /** Another device registered to the Samsung Link account. */
    SLINK,
    /** A cloud storage service. */
    WEB_STORAGE,
    /** No value, or a value this SDK does not know. */
    UNKNOWN;

    private static final String TAG = SlinkDeviceTransportType.class.getSimpleName();

    /** Throws if the cursor has no "transport_type" column. */
    public static SlinkDeviceTransportType getDeviceTransportType(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
        if (TextUtils.isEmpty(name)) {
            return UNKNOWN;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException exc) {
            Log.w(TAG, "Unrecognized value for transport type: " + name, exc);
            return UNKNOWN;
        }
    }
}
