/*
 * Hosts a payment web page in a WebView and hands its outcome back to the calling activity.
 * onCreate either posts the request extras to one of three payment URLs, or, when started from a
 * link with no request extra, sends matching schemes to UnifiedPaymentMainActivity and closes. The
 * page reports back through the Bridge object exposed to JavaScript. Bridge calls move onto the
 * main thread through the shared handler, set the result and finish. The same handler receives
 * numbered messages that show or hide the progress dialog, finish, or mark the activity to close
 * on its next resume.
 */
package com.belvolio.billingup.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belvolio.billingup.client.util.BillingUpLogger;

import java.io.File;

import org.apache.http.util.EncodingUtils;

public class UnifiedPaymentPGActivity extends Activity {
    /**
     * SIM operator codes for which isProxyDirectConnect returns true; each is compared to
     * TelephonyManager.getSimOperator() by exact string equality.
     */
    private static final String[] directConnectOperators = {
            "20809", "20810", "20811", "20813", "20814"
    };

    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Set by message 4 and checked in onResume, so a close requested while the activity is in the
     * background takes effect when it returns; onCreate resets it to false.
     */
    protected boolean closeRequested;

    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * main thread's looper; codes 1 to 4 are handled and any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The isFinishing checks keep the dialog from being shown or dismissed on a
                // closing activity; progress restarts at 0 on each show.
                case 1:
                    /* 1. PG SHOW*/
                    if (!isFinishing()) {
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    }

                    break;
                case 2:
                    /* 2. PG HIDE*/
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }

                    break;
                case 3:
                    /* 3. Call finish()*/
                    finish();
                    break;
                case 4:
                    // Does not finish now; onResume acts on the flag the next time the activity
                    // comes to the front.
                    closeRequested = true;
                    break;
                default:
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.up_pg_activity);

        /* 2. PG*/
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.ids_rh_body_loading_ing));

       /* 3. Web view*/
        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(Color.parseColor("#e6e6e6"));
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach Bridge as window.UnifiedPayment; only its @JavascriptInterface
        // methods are callable, and this needs JavaScript enabled as on the line above.
        webView.addJavascriptInterface(new Bridge(), "UnifiedPayment");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        /* 4. Get intent data and post the request*/
        Intent intent = this.getIntent();
        // A missing intent leaves nothing to post, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }

        String requestData = intent.getStringExtra("UNIFIED_PAYMENT_PG_REQUEST");
        String requestType = intent.getStringExtra("UNIFIED_PAYMENT_PG_TYPE");

        // A request extra means a new payment: the type extra picks the URL, and any type other
        // than the two matched strings, null included, falls back to the last URL.
        if (requestData != null) {
            String url;
            if ("KCC".equals(requestType)) {
                url = "https://mobile.inicis.com/smart/wcard/";
            } else if ("INICISMRC".equals(requestType)) {
                url = "https://javadev.inicis.com/inibill/inibill_card.jsp";
            } else {
                url = "https://mobile.inicis.com/smart/mobile/";
            }

            // Posts the request string as the form body, encoded as EUC-KR bytes.
            webView.postUrl(url, EncodingUtils.getBytes(requestData, "EUC-KR"));

        } else {
            // Without a request extra the activity is treated as opened from a link, and its data
            // URI decides where control goes.
            String data = intent.getDataString();

            if (data == null) {
                finish();
                return;
            }

            // Prefix matching is case-sensitive; a match brings the main payment activity forward
            // with action ISP_SUCCESS, while any other URI is only logged.
            if (data.startsWith("UPReadersHub://") || data.startsWith("UPLearningHub://") ||
                    data.startsWith("UPMediaHub://") || data.startsWith("UPVideoHub://") ||
                    data.startsWith("UPMusicHub://") || data.startsWith("UPSamsungCloud://") || data.startsWith("UPSamsungApps://")) {
                Intent main = new Intent(this, UnifiedPaymentMainActivity.class);
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing main activity and
                // delivers the intent to that instance instead of starting a new one.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                main.setAction("ISP_SUCCESS");
                startActivity(main);
            } else {
                BillingUpLogger.debug("UnifiedPaymentPGActivity, intent.getDataString() : " + data);
            }

            finish();
        }

        // The handler is shared with the web view client, which also gets the direct-connect
        // decision computed from the current network.
        webView.setWebViewClient(new PGWebViewClient(handler, isProxyDirectConnect()));
        webView.setWebChromeClient(new PGWebChromeClient(this));

        closeRequested = false;
    }

    protected void onResume() {
        super.onResume();
        // Honours a close requested through message 4 while the activity was not in front.
        if (closeRequested) {
            finish();
        }
    }

    /**
     * Methods called from page JavaScript; these calls arrive on a WebView background thread, so
     * each posts its work to the main-thread handler before touching dialogs or finishing.
     */
    private class Bridge {

        @JavascriptInterface
        public void v3dSuccess(final String receipt, final String signature) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    /* 2. Return receipt*/
                    BillingUpLogger.info("resStr : " + receipt + ", signature : " + signature);
                    data.putExtra("PAYMENT_RECEITE", receipt);
                    data.putExtra("SIGNATURE", signature);
                    // RESULT_FIRST_USER marks success with receipt and signature extras; the
                    // failure methods use result code 3 with error extras.
                    UnifiedPaymentPGActivity.this.setResult(Activity.RESULT_FIRST_USER, data);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void v3dFail(final String errorId, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    /* 3. Return error*/
                    BillingUpLogger.info("errorId : " + errorId + ", errorMessage : " + errorMessage);
                    data.putExtra("ERROR_ID", errorId);
                    data.putExtra("ERROR_MESSAGE", errorMessage);
                    UnifiedPaymentPGActivity.this.setResult(3, data);
                    finish();
                }
            });
        }

        /**
         * Behaves exactly like v3dFail: same extras and result code 3.
         */
        @JavascriptInterface
        public void kpiFail(final String errorId, final String errorMessage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    /* 3. Return error*/
                    BillingUpLogger.info("errorId : " + errorId + ", errorMessage : " + errorMessage);
                    data.putExtra("ERROR_ID", errorId);
                    data.putExtra("ERROR_MESSAGE", errorMessage);
                    UnifiedPaymentPGActivity.this.setResult(3, data);
                    finish();
                }
            });
        }

        /**
         * Shows a non-cancelable dialog whose single OK button only dismisses it; the activity
         * stays open.
         */
        @JavascriptInterface
        public void alert(final String errorId, final String errorMessage) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    new AlertDialog.Builder(UnifiedPaymentPGActivity.this)
                            .setTitle(errorId)
                            .setMessage(errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * Deletes every file under the given directory, recursing into subdirectories; a null argument
     * starts from getCacheDir(). Directories themselves are left in place, and an exception ends
     * the loop at that directory level without being reported.
     */
    private void clearCache(File dir) {
        if (dir == null) {
            dir = this.getCacheDir();
        }
        if (dir != null) {
            File[] file = dir.listFiles();
            try {
                for (int i = 0; i < file.length; i++) {
                    if (file[i].isDirectory()) {
                        clearCache(file[i]);
                    } else {
                        file[i].delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Empties the whole app cache directory on every destroy, not only what this page stored.
        clearCache(null);
    }



    /**
     * Returns true only when the mobile network is connected or connecting and the SIM operator
     * string exactly matches an entry of directConnectOperators; with the mobile network down it
     * returns false without reading the SIM. The proxy host and port are read only for logging.
     */
    private boolean isProxyDirectConnect() {
        String proxyAddress = Proxy.getDefaultHost();
        int proxyPort = Proxy.getDefaultPort();
        boolean isProxyDirectConnectMode = false;

        ConnectivityManager connManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean MobileNetwork = mMobile.isConnectedOrConnecting();

        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (MobileNetwork) {
            String sim = tel.getSimOperator();
            String name = tel.getSimOperatorName();

            BillingUpLogger.debug("MobileNetwork : " + MobileNetwork);
            BillingUpLogger.debug("proxyAddress : " + proxyAddress + ", proxyPort : " + proxyPort);
            BillingUpLogger.debug("SIM : " + sim + ", name : " + name);

            for (String mnc : directConnectOperators) {
                if (mnc != null && mnc.equals(sim)) {
                    isProxyDirectConnectMode = true;
                    break;
                }
            }
        }

        BillingUpLogger.debug("isProxyDirectConnectMode : " + isProxyDirectConnectMode);

        return isProxyDirectConnectMode;
    }

    /**
     * super.finish() runs first, then a showing dialog is dismissed so it does not stay attached
     * to a closing activity; progressDialog is assigned early in onCreate, before any path that
     * calls finish.
     */
    public void finish() {
        super.finish();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
