/*
 * Shows the payment page's JavaScript alerts as native dialogs of the hosting activity and holds
 * the page's script until the user presses OK.
 */
package com.belvolio.billingup.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The payment page's chrome client: the page's JavaScript alerts are shown as dialogs of the activity. */
public class PGWebChromeClient extends WebChromeClient {
    /**
     * The dialogs are built on this activity, because an alert dialog needs an activity as its
     * context.
     */
    private final Activity activity;

    public PGWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming releases the page's script, which waits on its alert until
                        // this runs.
                        result.confirm();
                    }
                })
                .setCancelable(false)
                .show();
        // True tells the WebView that this client handles the alert itself, so the WebView shows
        // no dialog of its own.
        return true;
    }
}
