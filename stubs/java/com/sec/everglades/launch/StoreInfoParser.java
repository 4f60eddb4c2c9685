// Stand-in for StoreInfoParser of the Everglades hub library: reads the store info that the hub app
// returns in the result extra "intent_result_storeinfo", and loads the fonts the store screens use
// from the app's assets.
//
// Store info format (this stand-in's choice; a test or the start example plays the hub and writes
// it): a JSON object with the string keys
//   "server_url"    the store server, e.g. "http://127.0.0.1:8080"
//   "shop_id", "channel_id", "country_code", "language_code".
// A missing key gives null for that value.
package com.sec.everglades.launch;

import android.content.Context;
import android.graphics.Typeface;

import com.sec.everglades.datastructure.HubStoreDataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreInfoParser {
    private StoreInfoParser() {
    }

    /** The store info, or null when there is none or it is not a JSON object. */
    public static HubStoreDataInfo parse(String storeInfo) {
        if (storeInfo == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(storeInfo);
            return new HubStoreDataInfo(json.optString("server_url", null), json.optString("shop_id", null),
                    json.optString("channel_id", null), json.optString("country_code", null),
                    json.optString("language_code", null));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The font file of that name at the root of the app's assets. */
    public static Typeface getTypeface(Context context, String assetFont) {
        return Typeface.createFromAsset(context.getAssets(), assetFont);
    }
}
