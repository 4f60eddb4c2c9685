/*
 * Plays a local or cloud video from a cursor row or a path. initVariables fills the shared fields,
 * resolving the path and uri. shouldStopPlay stops cloud content that is not ready and shows a
 * toast. callPlayer then either starts the mini player service or opens the full MoviePlayer
 * activity. A true result stores the path as "lastPlayedItem".
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;

public class PlayVideoCmd implements ICommand {

    /**
     * Per-call state, assigned in initVariables and read by the other private methods in the same
     * execute.
     */
    private ListType mListType;
    private Context mContext;
    private DB mDB;
    private String mPath;
    private Uri mUri;
    private CloudUtil mCloudUtil;

    @Override
    public void execute(Args args) {
        initVariables(args);

        if (shouldStopPlay()) {
            return;
        }

        // lastPlayedItem is saved only on a true result. The full player always returns true,
        // and the popup path hands DRM content to the full player.
        if (callPlayer(args)) {
            Pref.get(mContext).saveState("lastPlayedItem", mPath);
        }
    }

    private void initVariables(Args args) {

        mPath = args.getPath();
        mContext = args.getActivity();
        mListType = args.getListType();
        mDB = DB.getInstance(mContext);
        mCloudUtil = CloudUtil.get(mContext);
        final Cursor c = args.getCursor();

        // A null list type falls back to a GRID ListType for the player extras and DB.getUri.
        if (mListType == null) {
            mListType = new ListType(ListType.Type.GRID);
        }

        // A cursor takes priority: its "_data" column replaces any path from Args, and DB.getUri
        // builds the uri. Without a cursor, the uri is looked up from the Args path.
        if (c != null) {
            mPath = c.getString(c.getColumnIndex("_data"));
            mUri = DB.getUri(mContext, c, mListType);

        } else
            mUri = mDB.getUriByPath(mPath);
    }

    private boolean callPlayer(Args args) {
        // Knox mode always uses the full player, even when the popup player is already running.
        return (!KnoxUtil.isKnoxMode(mContext) && Utils.isPopupPlayerRunning(mContext)) ?
                openPopupPlayer(args) : openFullPlayer(args);
    }

    private boolean shouldStopPlay() {
        // Only cloud-type content that is not yet ready is blocked; local content and ready cloud
        // content play.
        if (mCloudUtil != null && mCloudUtil.isCloudTypeContent(mUri)
                && !mCloudUtil.isContentReady(mUri)) {
            // China models get a WLAN-worded message instead of the Wi-Fi one.
            if (!Utils.isChinaModel()) {
                Toast.makeText(mContext, mContext.getString(R.string.WiFi_connection_required), 0)
                        .show();
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.wlan_connection_required_for_chn), 0).show();
            }
            return true;
        }
        return false;
    }

    private boolean openFullPlayer(Args args) {

        Context context = args.getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("video/*");
        intent.setClassName("com.sec.android.app.videoplayer",
                "com.sec.android.app.videoplayer.activity.MoviePlayer");
        intent.putExtra("bucket", args.getBucketId());
        intent.putExtra("search", args.getSearchKey());
        intent.putExtra("ListType", mListType.getListType());

        intent.putExtra("filePath", mPath);
        // mUri must be non-null here, since toString is called on it directly.
        intent.putExtra("uri", mUri.toString());
        intent.putExtra("autoplay", Pref.get(context).loadBoolean("autoPlay", false));
        intent.putExtra("sortby", Pref.get(context).loadInt("sortorder", 0));
        intent.putExtra("cloud_option",
                Pref.get(context).loadInt("lastCloudViewOption", 0));
        intent.addFlags(4096);
        // A missing player activity shows a toast, and any other start failure is printed; neither
        // changes the true return.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            Utils.log("Activity Not found!!!");
            Toast.makeText(mContext, R.string.IDS_COM_BODY_NO_APPLICATIONS_CAN_PERFORM_THIS_ACTION,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean openPopupPlayer(Args args) {

        DRMUtil drmUtil = DRMUtil.getInstance(mContext);
        // DRM content is not started in the popup player; the full player is tried instead.
        if (mPath != null && drmUtil.isDrmFile(mPath)) {
            // DRM content isn't played in the popup player
            return openFullPlayer(args);
        }

        Context context = args.getActivity();
        DB db = DB.getInstance(context);

        final ComponentName cn = new ComponentName("com.sec.android.app.videoplayer",
                "com.sec.android.app.videoplayer.miniapp.MiniVideoPlayerService");
        // The explicit component makes the action go to MiniVideoPlayerService directly rather
        // than through intent resolution.
        Intent startIntent = new Intent("com.samsung.action.MINI_MODE_SERVICE").setComponent(cn);

        startIntent.putExtra("filePath", mPath);
        // The file id and resume position come from DB for the resolved uri, so the mini player
        // resumes where the item was left.
        startIntent.putExtra("currentID", db.getFileId(mUri));
        startIntent.putExtra("bucketid", args.getBucketId());
        startIntent.putExtra("resumePos", (int) db.getResumePosition(mUri));
        startIntent.putExtra("ListKey", 20);
        startIntent.putExtra("uri", mUri.toString());
        startIntent.putExtra("startFromList", true);
        startIntent.putExtra("subtitleActivation", false);
        startIntent.putExtra("search", args.getSearchKey());
        startIntent.putExtra("autoplay", Pref.get(context).loadBoolean("autoPlay", false));
        // The mini player runs as a service, so it is started with startService rather than
        // startActivity.
        context.startService(startIntent);

        return true;
    }
}
