/*
 * Acts as an invisible pass-through for notification taps. It reads the download status and
 * product details from the tapping intent, opens either the app's entry screen or playback, and
 * finishes inside onCreate without setting any layout.
 */
package com.samsung.everglades.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.playback.PlaybackLauncher;

/**
 * @class NotificationDummy
 * @brief Dummy component to handle notification clicks
 */
public class NotificationDummy extends Activity {

    /**
     * All of these are read from the intent with -1 as the default for numbers, so a missing
     * status is treated as not 0 and leads to playback.
     */
    private int downloadStatus;
    private String videoAttrTypeCode;
    private String pricingTypeCode;
    private int productId;
    private long orderId;
    private long orderItemId;
    private String productTitle;

    /**********************************************************************************
     * Activity Overriding Method Implementation
     **********************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter and exit animations keep the pass-through activity from showing a transition.
        overridePendingTransition(0, 0);
        CommonUtils.logDebug("EGVideoDEBUG", "NotiDummy onCreate");
        Intent intent = getIntent();
        downloadStatus = intent.getIntExtra("download_status_notification", -1);
        productId = intent.getIntExtra("product_id", -1);
        productTitle = intent.getStringExtra("product_title");
        videoAttrTypeCode = intent.getStringExtra("video_attr_type_code");
        orderId = intent.getLongExtra("order_id", -1);
        orderItemId = intent.getLongExtra("order_item_id", -1);
        pricingTypeCode = intent.getStringExtra("pricing_type_code");
        // Routing runs before finish, so the next screen is started while this activity closes.
        routeNotification();
        finish();
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**********************************************************************************
     * KeyEvent Overriding Method Implementation
     **********************************************************************************/

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Canceled key events are consumed; all others get normal dispatch.
        boolean result = false;
        if (!event.isCanceled()) {
            result = super.dispatchKeyEvent(event);
        } else {
            result = true;
        }
        return result;
    }

    /**********************************************************************************
     * Method Implementation
     **********************************************************************************/

    private void routeNotification() {
        // Status 0 opens the entry activity at launch page 20, and SINGLE_TOP with CLEAR_TOP
        // reuses an instance already in the task and clears activities above it. Any other status,
        // including the -1 default, starts playback with the product and order details.
        if (downloadStatus == 0) {
            Intent intent = new Intent(this, VideoEntryActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("launch_page", 20);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            PlaybackLauncher.launch(getBaseContext(), productId,
                    videoAttrTypeCode, productTitle, orderId, orderItemId, pricingTypeCode);
        }
    }

}
