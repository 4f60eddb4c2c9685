// Stand-in for com.samsung.android.allshare.DeviceFinder of the Samsung AllShare SDK: finds the
// nearby devices, here the ones in the stand-in's device file (see DataFile). refresh() reads the
// file again and reports the devices that came and went to the listener, on the main thread.
package com.samsung.android.allshare;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.allshare.media.Provider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class DeviceFinder {
    public interface IDeviceFinderEventListener {
        void onDeviceAdded(Device.DeviceType type, Device device, ERROR error);

        void onDeviceRemoved(Device.DeviceType type, Device device, ERROR error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ArrayList<Device> mDevices = new ArrayList<Device>();
    private IDeviceFinderEventListener mListener;

    DeviceFinder() {
        scan();
    }

    public void setDeviceFinderEventListener(Device.DeviceType type, IDeviceFinderEventListener listener) {
        mListener = listener;
    }

    public ArrayList<Device> getDevices(Device.DeviceType type) {
        return new ArrayList<Device>(mDevices);
    }

    public void refresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    /** A device that stays keeps its object, so callers may compare devices by reference. */
    private void scan() {
        ArrayList<Device> old = mDevices;
        ArrayList<Device> found = new ArrayList<Device>();
        ArrayList<Device> added = new ArrayList<Device>();
        JSONArray devices = DataFile.devices();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject json = devices.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Device device = find(old, json.optString("id"));
            if (device == null) {
                String icon = json.optString("icon", null);
                device = new Provider(json.optString("id"), json.optString("name"), json.optString("nic", null),
                        icon != null ? Uri.parse(icon) : null);
                added.add(device);
            }
            found.add(device);
        }
        mDevices = found;
        IDeviceFinderEventListener listener = mListener;
        if (listener == null) {
            return;
        }
        for (Device device : old) {
            if (!found.contains(device)) {
                listener.onDeviceRemoved(Device.DeviceType.DEVICE_PROVIDER, device, ERROR.SUCCESS);
            }
        }
        for (Device device : added) {
            listener.onDeviceAdded(Device.DeviceType.DEVICE_PROVIDER, device, ERROR.SUCCESS);
        }
    }

    private static Device find(ArrayList<Device> devices, String id) {
        for (Device device : devices) {
            if (device.getID().equals(id)) {
                return device;
            }
        }
        return null;
    }
}
