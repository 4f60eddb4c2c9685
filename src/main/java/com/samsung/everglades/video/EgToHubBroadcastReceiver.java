/*
 * Handles three broadcasts, chosen by action. A sign-out response clears the stored account. A
 * player launch request becomes a start of the streaming activity. A shutdown request is passed on
 * as a different broadcast. For sign-out, the shared content provider helper is used when it
 * exists; otherwise the user id preference and the account table are cleared directly. When
 * LaunchHelper is enabled, launch extras go through an indexer step and are decoded before use;
 * otherwise they are read as they arrive.
 */
package com.samsung.everglades.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.everglades.video.activity.EvergladesVideoStream;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.sec.everglades.launch.LaunchHelper;

/**
 * Handles sign-out responses, player launch requests and suicide broadcasts.
 */
public class EgToHubBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action is ignored and nothing else runs.
        if(action != null) {
            if (action.equals("com.sec.everglades.video.signout.response")) {
                CommonUtils.logDebug("EGVideoDEBUG", "action = " + action);
                ContentProviderHelper contentProviderHelper = ContentProviderHelper.getInstance();
                // The null check shows getInstance can return null here. The fallback then clears
                // the preference and the account table itself instead of going through the
                // helper's signOut.
                if(contentProviderHelper != null) {
                    contentProviderHelper.signOut(null);
                } else {
                    AccountStore accountDBController = AccountStore.getInstance(context);
                    CommonUtils.storeValue(context, "user_id", (String) null);
                    accountDBController.clearAccount();
                }
            } else if (action.equals("com.sec.everglades.videos.launch.player")) {
                // All three stay null unless a branch below fills them. A null or empty product id
                // or quality later stops the launch.
                String productId = null, attraType = null, cType = null;

                if(LaunchHelper.isEnabled()) {
                    int intent_result_key = intent.getIntExtra("intent_result_indexer", -1);
                    CommonUtils.logDebug("EGVideoAPP", "ActivityResult k*****ex = " + intent_result_key);
                    // A missing indexer extra gives -1. In that case nothing is decoded, productId
                    // stays null and no player starts.
                    if (intent_result_key >= 0) {
                        // The indexer is applied before any decodeValue call, and that order is
                        // kept for all three extras.
                        LaunchHelper.applyIndexer(context, intent_result_key);

                        productId = intent.getStringExtra("launch_player_productid");
                        productId = LaunchHelper.decodeValue(productId);
                        attraType = intent.getStringExtra("launch_player_attributetype");
                        attraType = LaunchHelper.decodeValue(attraType);
                        cType = intent.getStringExtra("launch_player_contenttype");
                        cType = LaunchHelper.decodeValue(cType);
                    }
                } else {
                    productId = intent.getStringExtra("launch_player_productid");
                    attraType = intent.getStringExtra("launch_player_attributetype");
                    cType = intent.getStringExtra("launch_player_contenttype");
                }
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO = "+ intent);
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO productId = "+ productId);
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO attraType = "+ attraType);
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO attrcType = "+ intent.hasExtra("launch_player_attributetype"));
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO ContentType = "+ cType);
                CommonUtils.logDebug("EGVideoDEBUG", "Constant.ACTION_LAUNCH_PLAYER_TO_VIDEO ContentType = "+ intent.hasExtra("launch_player_contenttype"));


                // Both product id and quality must be non-empty, but the content type may be null
                // and is passed on as it is. For example, productId "123" with attraType "" starts
                // nothing.
                if (productId != null && productId.length() > 0) {
                    if (attraType != null && attraType.length() > 0) {
                        Intent intentToStream = new Intent(context, EvergladesVideoStream.class);
                        // NEW_TASK is needed because a receiver's context is not an activity.
                        // CLEAR_TOP with SINGLE_TOP reuses an existing stream activity on top
                        // instead of stacking a new one.
                        intentToStream.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The extras are renamed on the way out: attribute type becomes
                        // "product_quality" and content type becomes "video_play_type_code".
                        intentToStream.setAction("com.sec.everglades.videos.launch.player");
                        intentToStream.putExtra("product_id", productId);
                        intentToStream.putExtra("product_quality", attraType);
                        intentToStream.putExtra("video_play_type_code", cType);
                        context.startActivity(intentToStream);
                    }
                }
            } else if(action.equals("com.sec.everglades.main.suicide")) {
                // The receiver does nothing else for this action. It only sends the request again
                // under another action for other listeners.
                context.sendBroadcast(new Intent("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE"));
            }
        }
    }
}
