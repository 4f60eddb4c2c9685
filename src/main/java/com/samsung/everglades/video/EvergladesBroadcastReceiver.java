/*
 * Keeps the local account database in step with download, sign-out, DRM and playback broadcasts,
 * branching on the intent action. Download events come in two parallel action families that differ
 * only in the prefix of their extra keys. For complete, progress and cancel events, a quality code
 * picks a row keyed by product id and attribute type code. Status columns are written through
 * AccountStore.updateWhere, and observers of the provider's base URI are then notified so
 * registered cursors refresh. Start events copy a product that is not yet stored from the matching
 * external content provider. Played-content events fill PlaybackLauncher's static fields, and DRM
 * events refresh the state of the pending download.
 */
package com.samsung.everglades.video;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.everglades.video.activity.EvergladesVideoDownload;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.playback.PlaybackLauncher;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.download.DownloadInfo;
import com.samsung.everglades.video.service.download.DownloadManager;

/**
 * Handles download, sign-out, DRM and playback broadcasts and keeps the local database in sync.
 */
public class EvergladesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // An intent with a null action does nothing.
        if(action != null) {
            if (action.equals("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST")) {
                Bundle bundle = intent.getExtras();
                // The download activity receives the whole extras bundle. A request with no extras
                // is dropped.
                if (null != bundle) {
                    Intent intentToDownload = new Intent(context, EvergladesVideoDownload.class);
                    // NEW_TASK is needed because the activity is started from a receiver context.
                    intentToDownload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentToDownload.putExtras(bundle);
                    context.startActivity(intentToDownload);
                }
            } else if (action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
                ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance();
                // With the helper present, sign-out runs through it, a sign-out-completed
                // broadcast is sent and provider observers are notified. Without it, only the user
                // id preference and the account table are cleared, and nothing is broadcast or
                // notified.
                if(contentProviderHelper != null) {
                    contentProviderHelper.signOut(null);
                    context.sendBroadcast(new Intent("com.samsung.everglades.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));
                    // Notifies the base authority URI, which is the URI query() attaches to
                    // match-code-1 cursors through setNotificationUri.
                    context.getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
                } else {
                    CommonUtils.storeValue(context, "user_id", (String) null);
                    AccountStore accountDBController = AccountStore.getInstance(context);
                    accountDBController.clearAccount();
                }
            } else if (action.equals("com.samsung.everglades.video.drm.EVENT_PROCESSED")) {
                DownloadManager downloadManager = DownloadManager.getInstance(context);
                // getPending is called only when hasPending is true, and a null result is still
                // skipped.
                if(downloadManager.hasPending()) {
                    DownloadInfo info = downloadManager.getPending();
                    if (info != null) {
                        // The streaming path is derived from the pending item's content id, title
                        // and account id, then passed with the ids to the DRM state update.
                        String streamingPath = CommonUtils.buildPath(context, info.contentId, info.title, info.accountId);
                        AppStateHelper.updateDrmState(streamingPath,info.contentId, info.accountId);
                    }
                }
            } else if(action.equals("com.samsung.everglades.video.ACTION_PLAYED_CONTENT_INFO")) {
                Bundle received_bundle = intent.getExtras();
                if (null != received_bundle) {
                    AccountStore accountDBController = AccountStore.getInstance(context);
                    // The flag starts true and turns false only when a row is found whose
                    // drm_license_status is 0. For example, status 0 leaves the played flag unset,
                    // while status 1 or no row at all sets it.
                    boolean isNegotium = true;

                    // getInt returns 0 when the key is missing, so the lookup then matches
                    // product_id '0'.
                    int product_id = received_bundle.getInt("product_id");
                    String title = null;
                    String pricingTypeCode = null;
                    // Columns are read by index below: 0 is title, 1 is pricing type, 2 is license
                    // status. Reordering this projection would change which values are read.
                    Cursor cursor = accountDBController.query(
                            new String[]{
                                    "title",
                                    "pricing_type_code",
                                    "drm_license_status"},
                            "product_id" + "=" + "'" + product_id + "'");
                    // Only the first row is used. When there is no row, empty strings are used
                    // instead of null, so the launcher never receives a null title or pricing
                    // type.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        title = cursor.getString(0);
                        pricingTypeCode = cursor.getString(1);
                        if(cursor.getInt(2)==0){
                            isNegotium = false;
                        }
                    } else {
                        title = "";
                        pricingTypeCode = "";
                    }
                    // The cursor is closed before any launcher field is set, and the values read
                    // from it are already held in local strings.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // The attribute type code is null when the extra is absent and is stored as
                    // null.
                    String attr_type_code = received_bundle.getString("video_attr_type_code", null);

                    PlaybackLauncher.setProductId(product_id);
                    PlaybackLauncher.setAttributeType(attr_type_code);
                    PlaybackLauncher.setTitle(title);
                    PlaybackLauncher.setPricingType(pricingTypeCode);
                    // setReady(true) runs only after product id, attribute type, title and pricing
                    // type have all been stored.
                    PlaybackLauncher.setReady(true);

                    CommonUtils.logDebug("EGVideoAPP", "ACTION_PLAYED_CONTENT_INFO - productId = " + product_id
                                                 + ", product title = " + title + ", pricingTypeCode = " + pricingTypeCode);
                    if(isNegotium) {
                        AppStateHelper.setPlayedFlag(true);
                    }
                }
            } else if ( action.equals("com.samsung.videohub.download.ACTION_DOWNLOAD_COMPLETE") ||
                        action.equals("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_COMPLETE") ) {
                Bundle updateValues = intent.getExtras();
                if (updateValues != null) {
                    // Skip broadcasts flagged with "is_everglades".
                    boolean isFromEverglades = updateValues.getBoolean("is_everglades", false);
                    if (isFromEverglades) {
                        return;
                    }

                    // productId defaults to 0 and attrType to null. Each action family reads its
                    // own prefixed keys, and only the key prefix differs between the two.
                    int productId = 0;
                    String attrType = null;
                    if (action.equals("com.samsung.videohub.download.ACTION_DOWNLOAD_COMPLETE")) {
                        productId = updateValues.getInt("com.samsung.videohub.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.videohub.download.attr_type");
                    } else {
                        productId = updateValues.getInt("com.samsung.mediahub.ics.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.mediahub.ics.download.attr_type");
                    }
                    // file_path may be absent, in which case _data is written as null.
                    String path = updateValues.getString("file_path");

                    // With no attribute type, no row is updated and no notification is sent.
                    if(attrType != null) {
                        AccountStore accountDBController = AccountStore.getInstance(context);

                        ContentValues values = new ContentValues();
                        // Status 3 with "Downloaded" marks completion. The other handlers write 0
                        // for progress, 1 for cancel causes 0, 1 and 4, and -1 for a reset to
                        // downloadable.
                        values.put("download_status", 3);
                        values.put("file_status", "Downloaded");
                        values.put("_data", path);

                        String whereClause;
                        // "04" and "01" both map to the "01" row
                        if ("04".equals(attrType)
                                || "01".equals(attrType)) {
                            // For example, attrType "04" with productId 55 gives product_id='55'
                            // AND video_attr_type_code='01'. Every code other than "04" and "01",
                            // including unknown ones, targets the "02" row.
                            whereClause = "product_id" + "='" + productId + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "01" + "'";
                        } else {
                            whereClause = "product_id" + "='" + productId + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "02" + "'";
                        }
                        accountDBController.updateWhere(values, whereClause);
                        context.getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
                    }
                }
            } else if ( action.equals("com.samsung.videohub.download.ACTION_DOWNLOADING_STATE") ||
                        action.equals("com.samsung.mediahub.ics.download.ACTION_DOWNLOADING_STATE") ) {
                Bundle updateValues = intent.getExtras();
                if (updateValues != null) {
                    // Skip broadcasts flagged with "is_everglades".
                    boolean isFromEverglades = updateValues.getBoolean("is_everglades", false);
                    if (isFromEverglades) {
                        return;
                    }

                    String attrType = null;
                    if (action.equals("com.samsung.videohub.download.ACTION_DOWNLOADING_STATE")) {
                        attrType = updateValues.getString("com.samsung.videohub.download.attr_type");
                    } else {
                        attrType = updateValues.getString("com.samsung.mediahub.ics.download.attr_type");
                    }

                    // Progress events take the product id from the unprefixed "id" key, unlike the
                    // complete and cancel events. A missing key gives 0.
                    int id = updateValues.getInt("id");
                    // current and total default to 0 when absent, so the size columns can be
                    // written as 0.
                    long current = updateValues.getLong("current", 0);
                    long total = updateValues.getLong("total", 0);
                    String path = updateValues.getString("file_path");

                    if( attrType != null ) {
                        AccountStore accountDBController = AccountStore.getInstance(context);

                        ContentValues values = new ContentValues();
                        values.put("download_status", 0);
                        values.put("file_status", "Downloading");

                        values.put("current_download_size", current);
                        values.put("_data", path);

                        // The total goes into a quality-specific size column. Codes "04" and "01"
                        // also set hd_file_size, and "02" sets only sd_file_size. An unknown code
                        // sets no size column but still updates status, progress and path on the
                        // "02" row. For example, "04" with total 1000 gives file_size_1080p=1000
                        // and hd_file_size=1000.
                        if ("04".equals(attrType)) {
                            values.put("file_size_1080p", total);
                            values.put("hd_file_size", total);
                        } else if ("01".equals(attrType)) {
                            values.put("file_size_720p", total);
                            values.put("hd_file_size", total);
                        } else if ("02".equals(attrType)) {
                            values.put("sd_file_size", total);
                        }

                        // To update the file name and size of Samsung Video downloaded version
                        String whereClause;
                        // "04" and "01" both map to the "01" row
                        if ("04".equals(attrType)
                                || "01".equals(attrType)) {
                            whereClause = "product_id" + "='" + id + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "01" + "'";
                        } else {
                            whereClause = "product_id" + "='" + id + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "02" + "'";
                        }
                        accountDBController.updateWhere(values, whereClause);
                        context.getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
                    }
                }
            } else if ( action.equals("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED") ||
                        action.equals("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED") ) {
                Bundle updateValues = intent.getExtras();
                if (updateValues != null) {
                    // Skip broadcasts flagged with "is_everglades".
                    boolean isFromEverglades = updateValues.getBoolean("is_everglades", false);
                    if (isFromEverglades) {
                        return;
                    }

                    // A missing cause key gives 0, which falls into the first case group below.
                    int cause = 0;
                    int productId = 0;
                    String attrType = null;

                    if (action.equals("com.samsung.videohub.download.ACTION_DOWNLOAD_CANCELED")) {
                        cause = updateValues.getInt("com.samsung.videohub.download.cause");
                        productId = updateValues.getInt("com.samsung.videohub.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.videohub.download.attr_type");
                    }
                    else {
                        cause = updateValues.getInt("com.samsung.mediahub.ics.download.cause");
                        productId = updateValues.getInt("com.samsung.mediahub.ics.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.mediahub.ics.download.attr_type");
                    }
                    if(attrType != null) {
                        AccountStore accountDBController = AccountStore.getInstance(context);
                        ContentValues values = new ContentValues();

                        String whereClause;
                        // "04" and "01" both map to the "01" row
                        if("04".equals(attrType) || "01".equals(attrType)){
                            whereClause = "product_id" + "='" + productId + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "01" + "'";
                        }else {
                            whereClause = "product_id" + "='" + productId + "' AND "
                                    + "video_attr_type_code" + "='"
                                    + "02" + "'";
                        }

                        // Causes 0, 1 and 4 write status 1 with "Downloading". Cause 2 resets the
                        // row to downloadable and clears _data. Any other cause leaves the row
                        // untouched and sends no notification, because the values are only filled
                        // inside the cases.
                        switch (cause) {
                            case 0:
                            case 1:
                            case 4: {
                                values.put("download_status", 1);
                                values.put("file_status", "Downloading");
                                accountDBController.updateWhere(values, whereClause);
                                context.getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
                                break;
                            }
                            case 2:{
                                values.put("download_status", -1);
                                values.put("file_status", "Downloadable");
                                values.putNull("_data");
                                accountDBController.updateWhere(values, whereClause);
                                context.getContentResolver().notifyChange(Uri.parse("content://" + VHContentPorvider.authority), null);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            } else if (action.equals("com.samsung.videohub.download.ACTION_DOWNLOAD_START")) {
                // Any exception from reading the extras, the store or the external query is logged
                // and swallowed, so onReceive returns normally.
                try{
                    Bundle updateValues = intent.getExtras();
                    if (updateValues != null) {
                        int productId;
                        String attrType;
                        productId = updateValues.getInt("com.samsung.videohub.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.videohub.download.attr_type");

                        AccountStore accountDBController = AccountStore.getInstance(context);
                        // The external provider is queried only when the store reports the product
                        // and attribute type as not yet stored.
                        final boolean isStored = accountDBController.isStored(productId, attrType);

                        // If content is not in EG DB, save it
                        if (!isStored) {
                            String selection = "product_id"
                                    + "='" + productId + "'";
                            // Rows for this product id are read from the external provider,
                            // converted by readDownloads and saved into the local store.
                            Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.samsung.coremodule"),
                                    null, selection, null, null);
                            accountDBController.saveDownloads(context, accountDBController.readDownloads(cursor), null, false);
                        }
                    }
                }catch (Exception e) {
                        CommonUtils.logError("EGVideoAPP", "DOWNLOAD_SERVICE_ACTION_DOWNLOAD_START");
                        CommonUtils.logError("EGVideoAPP", "Error = " + e.getMessage());
                    }
            } else if (action.equals("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_START")) {
                try {
                    Bundle updateValues = intent.getExtras();
                    if (updateValues != null) {
                        int productId;
                        String attrType;
                        productId = updateValues.getInt("com.samsung.mediahub.ics.download.cancel_productId");
                        attrType = updateValues.getString("com.samsung.mediahub.ics.download.attr_type");

                        AccountStore accountDBController = AccountStore.getInstance(context);
                        final boolean isStored = accountDBController.isStored(productId, attrType);

                        if (!isStored) {
                            String selection = "product_id"
                                    + "='" + productId + "'";
                            Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.samsung.mediahub.coremodule"),
                                    null, selection, null, null);
                            accountDBController.saveDownloads(context, accountDBController.readDownloads(cursor), null, false);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.logError("EGVideoAPP", "DOWNLOAD_SERVICE_MEDIAHUB_ACTION_DOWNLOAD_START");
                    CommonUtils.logError("EGVideoAPP", "Error = " + e.getMessage());
                }
            }
        }
    }
}
