/*
 * Binds a list of DeviceListItem objects to rows that show each device's name and icon. For each
 * row, getView reuses or inflates the row layout, sets the title, and picks the icon from the
 * item's icon URI. A null URI shows the unknown-device drawable. Otherwise the bitmap is looked up
 * in ImageCache by the URI string, and a cache miss shows a transparent drawable.
 */
package com.samsung.everglades.video.myvideo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.util.ArrayList;

public class DevicesListAdapter extends ArrayAdapter<DeviceListItem>{

    private LayoutInflater vi;

    /**
     * These views are looked up again on every getView call, so they only ever refer to the row
     * bound most recently.
     */
    private ImageView deviceIcon;
    private TextView deviceTitle;

    public DevicesListAdapter(Context context, ArrayList<DeviceListItem> list){
        // The resource id is 0 because getView inflates its own row layout and never uses the
        // default one.
        super(context, 0, list);

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View v = convertView;

        // Recycled rows arrive through convertView, so inflation only happens when no view is
        // offered for reuse.
        if(v == null){
            v = vi.inflate(R.layout.device_row_dlna, null);
        }

        deviceIcon = (ImageView)v.findViewById(R.id.nearby_device_icon);
        deviceTitle = (TextView)v.findViewById(R.id.nearby_title_text);

        DeviceListItem deviceItem = getItem(position);

        if(deviceItem != null){
            if(deviceTitle != null){
                deviceTitle.setText(deviceItem.getDeviceName());
            }

            if(deviceItem.getDeviceIconUri() == null) {
                Utils.log("DeviceArrayAdapter no thumbnail");
                deviceIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.unknown_nearbydevice_icon));
            } else {
                // The cache is keyed by the URI's string form, so the same URI always maps to the
                // same cached bitmap.
                Bitmap bitmap = ImageCache.getBitmap(deviceItem.getDeviceIconUri().toString());
                if(bitmap == null){
                    Utils.log("DeviceArrayAdapter downloader == null");
                    // Setting a drawable here instead of leaving the view alone keeps a recycled
                    // row from still showing the previous device's icon.
                    deviceIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    deviceIcon.setImageBitmap(bitmap);
                }
            }
        }

        return v;
    }
}
