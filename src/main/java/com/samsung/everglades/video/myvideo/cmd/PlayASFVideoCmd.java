/*
 * Starts the external MoviePlayer activity for the item at the cursor's current row. The content
 * uri is DB.ALLSHARE_DB_URI with the row's _id appended. The intent also carries the file path,
 * provider name, NIC, device id, search key, the autoplay preference and the "allsharesortorder"
 * preference (default 2). If no matching activity exists, the exception is printed and nothing
 * else happens.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Pref;

public class PlayASFVideoCmd implements ICommand {

    @Override
    public void execute(Args args) {
        Context context = args.getActivity();
        Cursor item = args.getCursor();
        String providerName = args.getProviderName();

        String nic = args.getNIC();
        // The cursor must be non-null and already positioned on the chosen row, since both columns
        // are read without moving it.
        String filePath = item.getString(item.getColumnIndex(MediaStore.Video.Media.DATA));
        Uri uri = ContentUris.withAppendedId(DB.ALLSHARE_DB_URI,
                item.getLong(item.getColumnIndex(MediaStore.Video.Media._ID)));
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("video/*");
        intent.setClassName("com.sec.android.app.videoplayer",
                "com.sec.android.app.videoplayer.activity.MoviePlayer");
        intent.putExtra("CurrentProviderName", providerName);
        // ListType 11 is the same numeric list type for which MenuPrepareOptionsMenuCmd toggles
        // the asf_file_menu group.
        intent.putExtra("ListType", 11);
        intent.putExtra("filePath", filePath);
        intent.putExtra("uri", uri.toString());
        intent.putExtra("autoplay", Pref.get(context).loadBoolean("autoPlay", false));
        intent.putExtra("NIC", nic);
        intent.putExtra("search", args.getSearchKey());

        String deviceID = args.getDeviceID();
        intent.putExtra("asf_device_id", deviceID);
        intent.addFlags(4096);
        int sort_order = Pref.get(context).loadInt("allsharesortorder", 2);

        intent.putExtra("sortby", sort_order);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
        }
    }
}
