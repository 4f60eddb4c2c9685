/*
 * Registers a coupon number handed in by a launching intent and reports the outcome to the caller
 * as an activity result. onCreate reads the number, decoding it through LaunchHelper when
 * encryption is on, then shows a progress dialog that the user cannot cancel and sends request
 * type 406 through ContentProviderClient. responseReceiver matches the broadcast reply against
 * requestId, maps the returned resultCode to a result code and finishes. The sign-in callbacks
 * resend the same request through requestPurchase. onDestroy shuts down the shared services unless
 * a result was set, requests are pending or VideoEntryActivity is alive.
 */
package com.samsung.everglades.video.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.samsung.everglades.video.service.download.DownloadService;
import com.sec.everglades.launch.LaunchHelper;

public class AddPaymentMethod extends BaseActivity2 {

    /**
     * Sends request 406 and parses replies. It is created in onCreate, recreated on demand by
     * requestPurchase, and released and nulled in onDestroy when the services are shut down.
     */
    private ContentProviderClient contentProviderClient;
    /**
     * Coupon number from the launching intent, sent as redeem_id of request 406. It stays null
     * when the intent carries no usable number.
     */
    private String couponNumber;
    /**
     * Non-null from the moment showLoading builds a dialog until hideLoading nulls it;
     * isLoadingShowing reports only this field.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set to 0 in onCreate and sent unchanged as product_id; nothing in this class assigns any
     * other value.
     */
    private int productId;
    /**
     * Set to null in onCreate and sent unchanged as price_type_code.
     */
    private String priceTypeCode;
    /**
     * Id returned by the latest sendRequest. The receiver passes it to matchesRequest and
     * ResponseParser.parse, so only the reply to that request is acted on; each resend
     * overwrites it.
     */
    private long requestId;
    /**
     * Becomes true only after a parsed 406 result has been handed back; onDestroy then keeps the
     * services running.
     */
    private boolean resultSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        serverState = 1;
        super.onCreate(savedInstanceState);

        // The receiver is registered before any request can be sent, so no reply is missed. Only
        // the RESPONSE action is acted on; the image-update action is received and ignored.
        IntentFilter ifContentProvider = new IntentFilter();
        ifContentProvider.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        ifContentProvider.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        CommonUtils.registerOwnReceiver(this, responseReceiver, ifContentProvider);

        contentProviderClient = ContentProviderClient.getInstance(this);
        requestId = 0;
        productId = 0;
        priceTypeCode = null;
        couponNumber = null;

        Intent extIntent = getIntent();

        CommonUtils.logDebug("EGVideoDEBUG", "Intent = " + extIntent);
        // With networkState 3 the intent is never read: the activity finishes at once with code
        // 1301256 and the not_supported_country message.
        if (networkState == 3) {
            Intent intent = new Intent();
            LaunchHelper.init();
            intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
            intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(getString(R.string.not_supported_country)));
            setResult(1301256, intent);
            finish();
        } else if (extIntent.getAction() != null && extIntent.getAction().equals("com.sec.everglades.videos.launch.coupon.registration")) {
            String couponNumber = null;
            // With encryption on, the number is decoded only when the intent carries a
            // non-negative intent_result_indexer. A missing extra yields -1 and leaves
            // couponNumber null, which ends the activity further down. Without encryption the raw
            // extra is used as is.
            if (LaunchHelper.isEnabled()) {
            	int indexer = extIntent.getIntExtra("intent_result_indexer", -1);
            	CommonUtils.logDebug("EGVideoAPP", "ActivityResult k*****ex = " + indexer);
            	if (indexer >= 0) {
            		LaunchHelper.applyIndexer(this, indexer);
            		couponNumber = LaunchHelper.decodeValue(extIntent.getStringExtra("intent_result_coupon_number"));
            	}
            } else {
            	couponNumber = extIntent.getStringExtra("intent_result_coupon_number");
            }
            CommonUtils.logDebug("EGVideoDEBUG", "mCouponNumber :" + couponNumber);
            // The local variable shadows the field, so it is copied here for requestPurchase to
            // read.
            this.couponNumber = couponNumber;

            // A null or empty number finishes with 1301256 and no result intent, before any dialog
            // is shown.
            if (couponNumber != null && couponNumber.length() > 0) {
                showLoading(false, false);

                // When the service is not ready, onCreate sends nothing. requestPurchase is
                // otherwise reached only from onStoreDataReceived, onActivityResult or the
                // receiver's ClassCastException path.
                if (ContentProviderClient.isReady()) {
                    // A false isDeviceReady sends request 406 directly. A true one calls the
                    // inherited retryRequest() instead.
                    if (CommonUtils.isDeviceReady(this) == false) {
                        requestPurchase();
                    } else {
                        retryRequest();
                    }
                }

            } else {
                setResult(1301256, null);
                finish();
            }
        } else {
            CommonUtils.logDebug("EGVideoDEBUG", "AddPaymentMethod Intent Action is null");
            setResult(1301256, null);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registerReceiver call in onCreate; the two must stay paired.
        unregisterReceiver(responseReceiver);

        // The services are kept if a result was delivered, pendingCount shows outstanding work, or
        // a VideoEntryActivity instance exists. In that case finishSession is skipped as well.
        if (resultSet || pendingCount > 0 || VideoEntryActivity.getInstance() != null) {
            // Keep the services alive.
        } else {
            // Uses the no-argument getInstance to reach the existing client, because onCreate may
            // have left the field null or it may have been released.
            if (contentProviderClient == null) {
                contentProviderClient = ContentProviderClient.getInstance();
            }

            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance(); // Sync with the singleton.
            }

            // With active downloads, only the content provider service is stopped.
            // downloadManager.release() is still called, but the reference is kept and
            // DownloadService is not stopped.
            if (downloadManager != null && downloadManager.hasActiveDownloads()) {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                    contentProviderClient = null;

                    Intent intent = new Intent(this, ContentProviderService.class);
                    stopService(intent);
                }

                downloadManager.release();
            } else {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                    contentProviderClient = null;

                    Intent intent = new Intent(this, ContentProviderService.class);
                    stopService(intent);
                }

                if (downloadManager != null) {
                    downloadManager.release();
                    downloadManager = null;

                    Intent intent = new Intent(this, DownloadService.class);
                    stopService(intent);
                }

                if (contentProviderHelper != null) {
                    contentProviderHelper.cleanup();
                    contentProviderHelper = null;
                }

                // Release all singletons.
                CacheManager.getInstance().clear();
                DialogHelper.dismissAll();
                ContentProviderHelper.shutdown();
                ResponseParser.clear();

                AppStateHelper.clearState();
                AppStateHelper.resetState();
            }

            // Runs only on the teardown path, after the services have been handled.
            releaseResources();
        }
    }

    /**
     * Acts only on the RESPONSE action. An error flag ends the activity whatever request failed; a
     * success reply is used only when it matches requestId and its type is 406.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and intents without extras are ignored.
            if (intent == null) return;
            String action = intent.getAction();
            if (action != null && action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                Bundle b = intent.getExtras();
                if (b == null) return;

                // Parsed up front; its requestType chooses the branch in the switch below.
                final RequestMessage msg = contentProviderClient.parseMessage(b);

                // Handle an error.
                if (!b.getBoolean("response_msg")) {
                    // When response_msg is false, the reply is not checked against requestId. The
                    // dialog is hidden and the caller gets 1301256 with the error_msg text.
                    final String errorMsg = b.getString("error_msg");

                    AddPaymentMethod.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AddPaymentMethod.this.hideLoading(true);
                            Intent intent = new Intent();
                            LaunchHelper.init();
                            intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
                            intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(errorMsg));
                            AddPaymentMethod.this.setResult(1301256, intent);
                            AddPaymentMethod.this.finish();
                        }
                    });
                } else if (contentProviderClient.matchesRequest(msg, requestId)) {
                    switch (msg.requestType) {
                        case 406:
                            try {
                                // parse is keyed by requestId. A reply that is not an
                                // ErrorDetail throws ClassCastException, which resends request 406
                                // instead of finishing. A null result sends nothing back.
                                final CommonStructure.ErrorDetail result = (CommonStructure.ErrorDetail) ResponseParser.parse(requestId);
                                if (result != null) {
                                    // The default is 1301256 for any code not listed. Example:
                                    // resultCode 0 gives 0, 4037 gives 7003, 4039 gives 7004, 4035
                                    // gives 1301257, and 5000 stays 1301256.
                                    int indexer = 1301256;
                                    if (result.resultCode == 0) {
                                        indexer = 0;
                                    } else if (result.resultCode == 4038 || result.resultCode == 4022) {
                                        indexer = 7002;
                                    } else if (result.resultCode == 4021 || result.resultCode == 4037 || result.resultCode == 4043) {
                                        indexer = 7003;
                                    } else if (result.resultCode == 4024 || result.resultCode == 4034 || result.resultCode == 4039 || result.resultCode == 4044) {
                                        indexer = 7004;
                                    } else if (result.resultCode == 4023 || result.resultCode == 4035 || result.resultCode == 4036) {
                                        indexer = 1301257;
                                    }
                                    // The message is built for every outcome, success included,
                                    // and is sent back wrapped by LaunchHelper.
                                    final String errorMsg = CommonUtils.getErrorMessage(AddPaymentMethod.this, result.message, result.resultCode);
                                    CommonUtils.logDebug("EGVideoDEBUG", "AddPaymentMethode Result code : " + result.resultCode);
                                    CommonUtils.logDebug("EGVideoDEBUG", "AddPaymentMethode egResultCode : " + indexer);
                                    CommonUtils.logDebug("EGVideoDEBUG", "AddPaymentMethode Erorr Msg : " + errorMsg);
                                    // Final copy so the anonymous Runnable can capture the mapped
                                    // code.
                                    final int egResultCode = indexer;
                                    AddPaymentMethod.this.runOnUiThread(new Runnable() {
                                        public void run() {

                                            AddPaymentMethod.this.hideLoading(true);
                                            // Marks that a result was delivered, so onDestroy
                                            // leaves the services running.
                                            AddPaymentMethod.this.resultSet = true;
                                            Intent intent = new Intent();
                                            LaunchHelper.init();
                                            intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
                                            intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(errorMsg));
                                            AddPaymentMethod.this.setResult(egResultCode, intent);
                                            AddPaymentMethod.this.finish();
                                        }
                                    });
                                }
                            } catch (ClassCastException e) {
                                requestPurchase();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is never displayed.
        return false;
    }

    @Override
    public void onLoadComplete(int state) {

    }

    @Override
    public void onStateChanged(int networkState) {
    }

    @Override
    public void showLoading(boolean absolute, boolean hideContent) {
        // A dialog is built only when none exists, so repeat calls while one is up do nothing.
        // Both parameters are ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.sv_loading));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Canceled events return true. On key-up, BACK dismisses the dialog and
                    // finishes without calling setResult, then returns false. MENU returns true,
                    // which consumes it. Other key-ups and all key-downs return false.
                    boolean retval = true;
                    if (!event.isCanceled()) {
                        if (KeyEvent.ACTION_UP == event.getAction()) {


                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                AddPaymentMethod.this.finish();
                            }
                            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                return retval;
                            }
                        }
                        retval = false;

                    }
                    return retval;
                }
            });

            try {
                // BadTokenException, thrown when the activity's window can no longer take a
                // dialog, is logged and not rethrown.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                CommonUtils.logDebug("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean absolute) {
        // absolute is only logged; the dialog closes the same way either way.
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + absolute);
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog.cancel();
                // Nulling the field lets the next showLoading build a fresh dialog.
                progressDialog = null;
            } catch (Exception e) {
                CommonUtils.logDebug("EGVideoDEBUG", "Occured Progress Dismiss Exception = " + e.getMessage());
            }
        }
    }

    @Override
    public boolean isLoading() {
        // Reports whether the field is set, not whether the dialog is actually visible.
        return (progressDialog != null) ? true : false;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // errorCode is ignored; the result is always 1301256 with the wrapped message.
        Intent intent = new Intent();
        LaunchHelper.init();
        intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
        intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(errorMessage));
        setResult(1301256, intent);
        finish();
    }

    @Override
    public void onStoreDataReceived(int state) {
        // State 0 reports the sign-in failure and finishes. State 2 sends request 406. Any other
        // state does nothing.
        if (state == 0) {
            CommonUtils.logDebug("EGVideoDEBUG", "Main is not signed in.");
            hideLoading(true);
            Intent intent = new Intent();
            LaunchHelper.init();
            intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
            intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(getString(R.string.toast_sign_in_fail)));
            setResult(1301256, intent);
            finish();
        } else if (state == 2) {
            requestPurchase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 is handled. Result 1 resends the request. Results 2 to 4 finish with
        // 130329 and the video_vouchers_error message. Other results are ignored.
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case 1:
                        requestPurchase();
                        break;
                    case 2:
                    case 3:
                    case 4: {
                        CommonUtils.logDebug("EGVideoDEBUG", "AddPaymentMehtod : Sign in Fail");
                        Intent intent = new Intent();
                        LaunchHelper.init();
                        intent.putExtra("intent_result_indexer", LaunchHelper.getIndexer());
                        intent.putExtra("intent_result_errormessage", LaunchHelper.wrapMessage(getString(R.string.video_vouchers_error)));
                        setResult(130329, intent);
                        finish();
                        break;
                    }
                    default:
                        break;

                }
                break;
            default:
                break;

        }

    }

    /**
     * Builds the 406 bundle from the three fields and stores the returned id in requestId. A later
     * call overwrites it, so an earlier reply no longer passes matchesRequest.
     */
    private void requestPurchase() {

        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }
        Bundle bundle = new Bundle();
        bundle.putString("redeem_id", couponNumber);
        bundle.putInt("product_id", productId);
        bundle.putString("price_type_code", priceTypeCode);
        requestId = contentProviderClient.sendRequest(406, bundle);
    }
}
