// Stand-in for com.samsung.android.allshare.media.Provider of the Samsung AllShare SDK: a nearby
// media server (DMS); its items are browsed through extension.FlatProvider.
package com.samsung.android.allshare.media;

import android.net.Uri;

import com.samsung.android.allshare.Device;

public class Provider extends Device {
    public Provider(String id, String name, String nic, Uri icon) {
        super(id, name, nic, icon);
    }
}
