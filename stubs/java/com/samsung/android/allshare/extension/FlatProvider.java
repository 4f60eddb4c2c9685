// Stand-in for com.samsung.android.allshare.extension.FlatProvider of the Samsung AllShare SDK:
// browses all items of a media server without folders. The items come from the device's entry in
// the stand-in's device file (see DataFile), in one batch, on the main thread; a device that is
// gone from the file reports an error.
package com.samsung.android.allshare.extension;

import android.os.Handler;
import android.os.Looper;

import com.samsung.android.allshare.DataFile;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.Item;
import com.samsung.android.allshare.media.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FlatProvider {
    public interface IFlatProviderConnection {
        void onStart();

        void onFinish();

        void onCancel();

        void onError(ERROR error);

        void onProgress(ArrayList<Item> items);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Provider mProvider;
    private Runnable mBrowse;

    public FlatProvider(Provider provider) {
        mProvider = provider;
    }

    public String getID() {
        return mProvider.getID();
    }

    public String getName() {
        return mProvider.getName();
    }

    public void startFlatBrowse(Item.MediaType type, final IFlatProviderConnection connection) {
        mBrowse = new Runnable() {
            @Override
            public void run() {
                mBrowse = null;
                browse(connection);
            }
        };
        mHandler.post(mBrowse);
    }

    public void cancelFlatBrowse(IFlatProviderConnection connection) {
        if (mBrowse != null) {
            mHandler.removeCallbacks(mBrowse);
            mBrowse = null;
            connection.onCancel();
        }
    }

    private void browse(IFlatProviderConnection connection) {
        connection.onStart();
        JSONObject device = DataFile.device(getID());
        if (device == null) {
            connection.onError(ERROR.FAIL);
            return;
        }
        ArrayList<Item> items = new ArrayList<Item>();
        JSONArray entries = device.optJSONArray("items");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            try {
                // The device id goes into the item, so that the same file on two devices gets two seeds.
                items.add(DataFile.toItem(new JSONObject(entry.toString()).put("device", getID())));
            } catch (JSONException e) {
                connection.onError(ERROR.FAIL);
                return;
            }
        }
        connection.onProgress(items);
        connection.onFinish();
    }
}
