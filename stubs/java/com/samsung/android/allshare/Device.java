// Stand-in for com.samsung.android.allshare.Device of the Samsung AllShare SDK: a nearby DLNA
// device as read from the stand-in's device file (see DataFile).
package com.samsung.android.allshare;

import android.net.Uri;

public class Device {
    public enum DeviceType {
        DEVICE_PROVIDER
    }

    private final String mId;
    private final String mName;
    private final String mNic;
    private final Uri mIcon;

    protected Device(String id, String name, String nic, Uri icon) {
        mId = id;
        mName = name;
        mNic = nic;
        mIcon = icon;
    }

    public String getID() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNIC() {
        return mNic;
    }

    public Uri getIcon() {
        return mIcon;
    }
}
