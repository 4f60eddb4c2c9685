// Stand-in for com.samsung.android.allshare.extension.DeviceChecker of the Samsung AllShare SDK:
// tells this phone's own media server ("local": true in the stand-in's device file) and cleans
// the device list.
package com.samsung.android.allshare.extension;

import android.content.Context;

import com.samsung.android.allshare.DataFile;
import com.samsung.android.allshare.Device;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

public class DeviceChecker {
    public static boolean isMyLocalProvider(Context context, String deviceId) {
        JSONObject device = DataFile.device(deviceId);
        return device != null && device.optBoolean("local");
    }

    /** The devices without nulls and without a second device of the same id. */
    public static ArrayList<Device> getDeviceCheckedList(ArrayList<Device> devices) {
        ArrayList<Device> checked = new ArrayList<Device>();
        HashSet<String> ids = new HashSet<String>();
        for (Device device : devices) {
            if (device != null && ids.add(device.getID())) {
                checked.add(device);
            }
        }
        return checked;
    }
}
