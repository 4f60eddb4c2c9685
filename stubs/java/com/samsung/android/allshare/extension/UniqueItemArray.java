// Stand-in for com.samsung.android.allshare.extension.UniqueItemArray of the Samsung AllShare SDK:
// a list of items that takes each item (by URI) only once.
package com.samsung.android.allshare.extension;

import com.samsung.android.allshare.Item;

import java.util.ArrayList;
import java.util.Collection;

public class UniqueItemArray extends ArrayList<Item> {
    @Override
    public boolean addAll(Collection<? extends Item> items) {
        boolean changed = false;
        for (Item item : items) {
            if (!containsUri(item)) {
                changed |= add(item);
            }
        }
        return changed;
    }

    private boolean containsUri(Item item) {
        for (Item held : this) {
            if (held == item || (held != null && item != null && held.getURI() != null
                    && held.getURI().equals(item.getURI()))) {
                return true;
            }
        }
        return false;
    }
}
