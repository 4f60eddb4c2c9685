/*
 * Opens the folder list screen for the folder at the cursor's current row. It reads the bucket id,
 * checks through CloudUtil whether that bucket is a Dropbox folder, and stores the answer in Pref,
 * where MenuPrepareOptionsMenuCmd reads it to hide delete. FolderItemList then gets the bucket id,
 * display name, list attribute (10 for Dropbox, otherwise -1) and the Dropbox flag as extras. A
 * null or empty cursor does nothing.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.Pref;

public class OpenFolderCmd implements ICommand {

    @Override
    public void execute(Args args) {

        Context context = args.getActivity();
        Cursor c = args.getCursor();
        int bucketId = -1;
        int listAttr = -1;

        // Columns are read from the cursor's current position, so the caller must have moved it to
        // the chosen folder row.
        if (c != null && c.getCount() > 0) {
            try {
                bucketId = c.getInt(c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            boolean isDropboxFolder = checkDropboxFolder(context, bucketId);
            if (isDropboxFolder) {
                // The flag is saved before the activity starts, so the folder screen's menu
                // already sees the current folder's value.
                Pref.get(context).saveState("is_dropbox_folder_contents", true);
                listAttr = 10;
            } else {
                Pref.get(context).saveState("is_dropbox_folder_contents", false);
            }

            Intent intent = new Intent(context, FolderItemList.class);
            intent.putExtra(MediaStore.Video.Media.BUCKET_ID, bucketId);
            intent.putExtra("list_attribute", listAttr);
            intent.putExtra("list_additional_infos", 1);
            intent.putExtra("dropbox_folder", isDropboxFolder);
            String bucketName = c.getString(c
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            intent.putExtra(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false when CloudUtil.get yields null, treating the folder as not Dropbox.
     */
    public boolean checkDropboxFolder(Context context, int bucketId) {
        return (CloudUtil.get(context) != null) ? CloudUtil.get(context).isDropboxFolder(bucketId)
                : false;
    }
}
