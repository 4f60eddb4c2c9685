// Stand-in helper for the Samsung AllShare SDK (no class of the SDK): reads the data file that
// plays the nearby DLNA devices and their items. Path: system property "allshare.devices",
// default stubs/allshare/devices.json. No file (or an unreadable one) means no devices.
// Format (JSON): {"devices": [{"id", "name", "nic", "icon", "local", "items": [{"title", "uri",
// "duration" (seconds), "thumbnail", "size", "mimetype", "resolution", "extension", "seekmode",
// "date" (yyyy-MM-dd)}]}]}; "local": true marks this phone's own media server.
package com.samsung.android.allshare;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DataFile {
    public static final String PROPERTY = "allshare.devices";
    private static final String DEFAULT_PATH = "stubs/allshare/devices.json";

    private DataFile() {
    }

    /** The devices of the file, in file order; empty when there is no readable file. */
    public static JSONArray devices() {
        File file = new File(System.getProperty(PROPERTY, DEFAULT_PATH));
        if (!file.isFile()) {
            return new JSONArray();
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONArray devices = new JSONObject(text).optJSONArray("devices");
            return devices != null ? devices : new JSONArray();
        } catch (IOException | JSONException e) {
            Log.w("AllShare", "unreadable device file " + file + ": " + e);
            return new JSONArray();
        }
    }

    /** The device with this id, or null. */
    public static JSONObject device(String id) {
        JSONArray devices = devices();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null && device.optString("id").equals(id)) {
                return device;
            }
        }
        return null;
    }

    public static Item toItem(JSONObject json) {
        return new Item(json);
    }

    public static JSONObject toJson(Item item) {
        return item.mJson;
    }
}
