// Stand-in for com.samsung.android.allshare.extension.ItemExtractor of the Samsung AllShare SDK:
// turns an item into a seed string that can be stored and back into the item. Here the seed is
// the item's JSON entry (with its device id).
package com.samsung.android.allshare.extension;

import com.samsung.android.allshare.DataFile;
import com.samsung.android.allshare.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemExtractor {
    public static class Seed {
        private final String mSeed;

        Seed(String seed) {
            mSeed = seed;
        }

        public String getSeedString() {
            return mSeed;
        }
    }

    public static Seed extract(Item item) {
        return item != null ? new Seed(DataFile.toJson(item).toString()) : null;
    }

    /** Null when the seed is no item's seed. */
    public static Item create(String seed) {
        try {
            return DataFile.toItem(new JSONObject(seed));
        } catch (JSONException e) {
            return null;
        }
    }
}
