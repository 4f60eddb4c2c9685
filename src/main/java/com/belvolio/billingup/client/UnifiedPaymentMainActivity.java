package com.belvolio.billingup.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvolio.billingup.client.util.BillingUpLogger;

/**
 * The billing client's entry that UnifiedPaymentPGActivity brings back to the top (action
 * ISP_SUCCESS) when a card application returns through an UP...Hub:// link: the payment is then
 * finished on the payment page's side, so this entry closes.
 */
public class UnifiedPaymentMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        BillingUpLogger.debug("UnifiedPaymentMainActivity, action : " + intent.getAction());
        if ("ISP_SUCCESS".equals(intent.getAction())) {
            finish();
        }
    }
}
