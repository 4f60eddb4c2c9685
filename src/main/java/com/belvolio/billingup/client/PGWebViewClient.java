package com.belvolio.billingup.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvolio.billingup.client.util.BillingUpLogger;

/**
 * The payment page's web client. It tells UnifiedPaymentPGActivity's handler what to do:
 * 1 show the progress dialog (a page starts), 2 hide it (the page is loaded), 3 finish (the page
 * could not be loaded), 4 close when the activity comes back (the page handed the payment to a card
 * application through a non-web link).
 */
public class PGWebViewClient extends WebViewClient {
    private final Handler handler;
    private final boolean proxyDirect;

    public PGWebViewClient(Handler handler, boolean proxyDirect) {
        this.handler = handler;
        this.proxyDirect = proxyDirect;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        BillingUpLogger.debug("onPageStarted : " + url + ", proxyDirect : " + proxyDirect);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        BillingUpLogger.info("onReceivedError : " + errorCode + ", " + description + ", " + failingUrl);
        handler.sendEmptyMessage(3);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            handler.sendEmptyMessage(4);
        } catch (ActivityNotFoundException e) {
            BillingUpLogger.info("no application for " + url);
        }
        return true;
    }
}
