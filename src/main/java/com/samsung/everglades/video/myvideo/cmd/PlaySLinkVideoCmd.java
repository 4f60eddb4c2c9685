/*
 * Starts SLink playback through the START_SLINK_PLAYBACK action. The intent carries the video and
 * device ids from the cursor's current row, plus the autoplay preference and the "sortorder"
 * preference (default 0). If no activity handles the action, the failure is only logged.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;

public class PlaySLinkVideoCmd implements ICommand {

    private final static String SLINK_VIDEO_PLAYBACK = "com.samsung.intent.action.START_SLINK_PLAYBACK";

    @Override
    public void execute(Args args) {
        Activity context = args.getActivity();
        Cursor cursor = args.getCursor();
        int sort_order = Pref.get(args.getActivity()).loadInt("sortorder", 0);

        Intent intent = new Intent(SLINK_VIDEO_PLAYBACK);
        // setDataAndType sets both values in one call; on Android, setData alone clears the type
        // and setType alone clears the data.
        intent.setDataAndType(Uri.parse("http://"), "video/mp4");
        // Both ids are read as longs from the current row, so the cursor must be non-null and
        // positioned.
        intent.putExtra("VIDEO_ID",
                cursor.getLong(cursor.getColumnIndex("_id")));
        intent.putExtra("DEVICE_ID",
                cursor.getLong(cursor.getColumnIndex("device_id")));
        intent.putExtra("autoplay", Pref.get(context).loadBoolean("autoPlay", false));
        intent.putExtra("sortby", sort_order);
        try {
            args.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.log("PlaySLinkVideoCmd - no activity founded");
        }
    }
}
