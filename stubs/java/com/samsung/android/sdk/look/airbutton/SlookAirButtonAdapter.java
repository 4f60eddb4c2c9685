// Stand-in for com.samsung.android.sdk.look.airbutton.SlookAirButtonAdapter of the Samsung Look
// SDK: the items of an Air Button, each an icon with its description; shown one per row.
package com.samsung.android.sdk.look.airbutton;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SlookAirButtonAdapter extends BaseAdapter {
    public static class AirButtonItem {
        private final Drawable mImage;
        private final String mDescription;
        private final Object mData;

        public AirButtonItem(Drawable image, String description, Object data) {
            mImage = image;
            mDescription = description;
            mData = data;
        }
    }

    private final ArrayList<AirButtonItem> mItems;

    public SlookAirButtonAdapter(ArrayList<AirButtonItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AirButtonItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The data object the item was made with; it goes to the select listener. */
    Object getData(int position) {
        return mItems.get(position).mData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        AirButtonItem item = mItems.get(position);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.mImage, null, null, null);
        row.setText(item.mDescription);
        return row;
    }
}
