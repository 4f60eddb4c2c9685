/*
 * Builds a long-press menu for one list row. The constructor resolves the row's Uri from the
 * cursor and list type. updateMenuType picks a string-array resource by checking folder, device,
 * hub, DLNA, cloud and DRM state, and the click listener routes the chosen index to a per-menu
 * handler. Each handler's index mapping must match the order of entries in its string array. The
 * handlers delegate to MultiSelector, CloudUtil, DetailsDialog, a broadcast or an Executor
 * command. Dismissing the dialog drops the context, cursor, Uri and some helpers, so an instance
 * serves a single showing.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ListType;

public class ContextualMenuDialog {
    /**
     * Holds the string-array resource id chosen by updateMenuType; it also serves as the key for
     * picking the click handler.
     */
    private int menuType;
    private Context context;
    private Cursor cursor;
    private ListType listType;
    private Uri uri;
    private DB db;
    private CloudUtil cloudUtil;
    private DRMUtil drmUtil;
    private HubUtil hubUtil;

    private static final String ACTION_MORE_CONTENT = "com.samsung.everglades.video.ACTION_MORE_CONTENT";

    public ContextualMenuDialog(Context context, Cursor cursor, ListType type) {
        this.context = context;
        this.cursor = cursor;
        this.listType = type;
        this.hubUtil = HubUtil.getInstance(context);
        this.cloudUtil = CloudUtil.getInstance(context);
        // Computed once here and reused by every menu check and action, instead of being read from
        // the cursor again later.
        uri = DB.fromCursor(this.context, cursor, listType);
        db = DB.getInstance(context);
        drmUtil = DRMUtil.getInstance(context);
    }

    public void show() {
        // getItems is evaluated while the dialog is built and sets menuType through
        // updateMenuType, so menuType is valid before any click arrives.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(getItems(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuType == R.array.normal_contextual_menu) {
                            handleNormalMenu(which);
                        } else if (menuType == R.array.drm_contextual_menu) {
                            handleDrmMenu(which);
                        } else if (menuType == R.array.cloud_contextual_menu) {
                            handleCloudMenu(which);
                        } else if (menuType == R.array.tcloud_contextual_menu) {
                            handleTCloudMenu(which);
                        } else if (menuType == R.array.folder_contextual_menu) {
                            handleFolderMenu(which);
                        } else if (menuType == R.array.cloud_folder_contextual_menu) {
                            handleCloudFolderMenu(which);
                        } else if (menuType == R.array.hub_contextual_menu) {
                            handleHubMenu(which);
                        } else if (menuType == R.array.hub_cancel_contextual_menu) {
                            handleHubCancelMenu(which);
                        } else if (menuType == R.array.dlna_contextual_menu) {
                            // For DTCP content the shown list has lost its first entry, so any
                            // remaining entry opens details instead of being mapped by index.
                            if (isDtcpContent()) {
                                showDetails();
                            } else {
                                handleDlnaMenu(which);
                            }
                        }
                    }
                }).setTitle(getTitle()).create();
        dialog.setOnDismissListener(dismissListener);
        // Touching outside closes the dialog, and that also runs dismissListener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private String[] getItems() {
        String[] items;
        updateMenuType();

        // For DTCP content on a DLNA list the first string is skipped; a three-entry array gives a
        // two-entry result copied from positions 1 and 2.
        if (menuType == R.array.dlna_contextual_menu && isDtcpContent()) {
            int i, j;
            String[] allItems = context.getResources().getStringArray(menuType);
            items = new String[allItems.length - 1];
            for (i = 0, j = 0; i < allItems.length; i++) {
                if (i == 0) {
                    continue;
                }
                items[j++] = allItems[i];
            }
        } else {
            items = context.getResources().getStringArray(menuType);
        }
        return items;
    }

    private void updateMenuType() {
        menuType = -1;

        // The order of checks decides the menu: folders come first, then device lists or rows with
        // pricing info, then DLNA, SKT, Dropbox or Baidu, and a local file last.
        if (listType.isFolder()) { // folder
            if (cloudUtil.isCloudCursor(cursor)) {
                menuType = R.array.cloud_folder_contextual_menu;
            } else {
                menuType = R.array.folder_contextual_menu;
            }
        } else if (listType.isDevice() || hubUtil.hasPricingInfo(cursor)) { // device or hub
            // Only a file_status of exactly Downloading selects the variant with a cancel entry;
            // any other value, or none, gives the plain hub menu.
            if ("Downloading".equals(db.getStringValue(uri, "file_status"))) {
                menuType = R.array.hub_cancel_contextual_menu;
            } else {
                menuType = R.array.hub_contextual_menu;
            }
        } else if (listType.isType11()) { // dlna
            menuType = R.array.dlna_contextual_menu;
        } else if (cloudUtil.isSktUri(uri)) { // sk-telecom
            menuType = R.array.tcloud_contextual_menu;
        } else if (cloudUtil.isDropboxUri(uri) || cloudUtil.isBaiduUri(uri)) { // dropbox, baidu
            menuType = R.array.cloud_contextual_menu;
        } else { // local
            String filePath = db.getPath(uri);
            // A local file whose path cannot be read is treated like a DRM file, so it gets the
            // DRM menu, which has no select entry.
            if (filePath == null || !drmUtil.isNotDrmFile(filePath)) {
                menuType = R.array.drm_contextual_menu;
            } else {
                menuType = R.array.normal_contextual_menu;
            }
        }
    }

    /**
     * Indices follow the order of entries in the normal menu's string array; if that array
     * changes, these cases must change with it.
     */
    private void handleNormalMenu(int which) {
        switch (which) {
            case 0: // select
                selectItem();
                break;
            case 1: // deselect
                deselectItem();
                break;
            case 2: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void handleDrmMenu(int which) {
        switch (which) {
            case 0: // deselect
                deselectItem();
                break;
            case 1: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void handleCloudMenu(int which) {
        switch (which) {
            case 0: // deselect
                deselectItem();
                break;
            case 1: // Download
                startDownload();
                break;
            case 2: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void handleTCloudMenu(int which) {
        switch (which) {
            case 0: // Download
                startDownload();
                break;
            case 1: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void handleFolderMenu(int which) {
        switch (which) {
            case 0: // select
                selectItem();
                break;
            case 1: // deselect
                deselectItem();
                break;
            default:
                break;
        }
    }

    private void handleCloudFolderMenu(int which) {
        switch (which) {
            case 0: // deselect
                deselectItem();
                break;
            default:
                break;
        }
    }

    private void handleHubMenu(int which) {
        switch (which) {
            case 0: // More Content
                sendMoreContentBroadcast();
                break;
            case 1: // Delete
                startSelection();
                break;
            case 2: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    /**
     * The extra cancel entry at index 1 shifts Delete and details down by one compared with
     * handleHubMenu.
     */
    private void handleHubCancelMenu(int which) {
        switch (which) {
            case 0: // More Content
                sendMoreContentBroadcast();
                break;
            case 1: // Cancel Download
                runCommand();
                break;
            case 2: // Delete
                startSelection();
                break;
            case 3: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void handleDlnaMenu(int which) {
        switch (which) {
            case 0: // to server
                stopSelection();
                break;
            case 1: // details
                showDetails();
                break;
            default:
                break;
        }
    }

    private void selectItem() {
        MultiSelector.setAppContext(context).shareOne(uri, listType);
    }

    private void deselectItem() {
        MultiSelector.setAppContext(context).deleteOne(uri, listType);
    }

    private void startSelection() {
        MultiSelector.setAppContext(context).deleteFromCloudOne(uri);
    }

    private void stopSelection() {
        MultiSelector.setAppContext(context).updateAsfInfoOne(uri);
    }

    /**
     * The toast only reports that the download was handed to CloudUtil, not its outcome.
     */
    private void startDownload() {
        cloudUtil.downloadCloudFile(uri);
        Toast.makeText(context, R.string.start_download, 0).show();
    }

    private void showDetails() {
        DetailsDialog details = new DetailsDialog(context, uri, listType);
        details.show();
    }

    private void sendMoreContentBroadcast() {
        Intent intent = new Intent(ACTION_MORE_CONTENT);

        // Product id and type code are read from the row's database entry and sent as extras to
        // whoever receives the broadcast.
        String typeCode = db.getStringValue(uri, "product_type_code");

        intent.putExtra("product_id", db.getValue(uri, "product_id"));
        intent.putExtra("product_type_code", typeCode);
        context.sendBroadcast(intent);
    }

    private void runCommand() {
        // The command id is the last numeric path segment of the Uri, and the context must be an
        // Activity for the cast to succeed.
        long id = ContentUris.parseId(uri);
        Args args = new Args();
        args.setActivity((Activity) context).setId(id);
        Executor.execute(11, args);
    }

    private String getTitle() {
        String title;
        if (listType.isFolder()) {
            // Folder rows must carry the bucket display name column or getColumnIndexOrThrow
            // throws; cached cloud rows use the display name with its extension removed.
            title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        } else if (cloudUtil.isCachedCursor(cursor)) {
            title = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
            title = cloudUtil.stripExtension(title);
        } else {
            title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        }
        return title;
    }

    public boolean isDtcpContent() {
        String mimeType = db.getMimeType(uri);
        // A substring check, so a MIME type with parameters after the DTCP type still matches; a
        // null type counts as not DTCP.
        if (mimeType != null && mimeType.contains("application/x-dtcp1")) {
            return true;
        }

        return false;
    }

    /**
     * After these fields are cleared, a later getItems or handler call on this instance would meet
     * null references; db, drmUtil and hubUtil are kept.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            // mark as data unavailable
            uri = null;
            context = null;
            cursor = null;
            cloudUtil = null;
            listType = null;
        }
    };
}
