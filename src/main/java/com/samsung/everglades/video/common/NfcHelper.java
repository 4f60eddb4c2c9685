/*
 * Beams the product a store screen shows: the screen hands over a callback that builds the message
 * when a peer device is touched, and createMessage packs the product into one MIME record (a JSON
 * object of the product id, product type and store type) plus the app's application record. On a
 * device without NFC nothing is registered.
 */
package com.samsung.everglades.video.common;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcHelper {

    private final Activity activity;
    private final NfcAdapter nfcAdapter;

    public NfcHelper(Activity activity) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void setNdefMessageCallback(NfcAdapter.CreateNdefMessageCallback callback, Activity activity) {
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessageCallback(callback, activity);
        }
    }

    public NdefMessage createMessage(String mimeType, int productId, String productType, int storeType) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("productId", productId);
            payload.put("productType", productType);
            payload.put("storeType", storeType);
        } catch (JSONException e) {
            CommonUtils.logError("EGVideoNFC", e.getMessage());
        }
        NdefRecord record = NdefRecord.createMime(mimeType, payload.toString().getBytes());
        return new NdefMessage(record, NdefRecord.createApplicationRecord(activity.getPackageName()));
    }
}
