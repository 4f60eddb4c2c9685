/*
 * Shows a list fetched with request type 403 in a PaymentMethodFragment placed in the
 * video_container layout. onCreate sets the layout before super.onCreate and registers
 * responseReceiver. Unless the account or service status stops it, it then shows a progress dialog
 * and adds the fragment. The fragment asks for data through fragmentListener, which sends the
 * request or stores the code in pendingCallbackCode when the service is not ready.
 * responseReceiver matches replies to requestId, keeps the parsed HistoryInfo and paging counts,
 * and posts content or a status to the fragment. loadingHandler closes the dialog and finishes if
 * nothing was loaded.
 */
package com.samsung.everglades.video.activity;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment;
import com.samsung.everglades.video.fragment.ContentFragment.ContentListener;
import com.samsung.everglades.video.fragment.PaymentMethodFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.samsung.everglades.video.service.download.DownloadService;

public class Coupon extends BaseActivity2 {

    /**
     * Hidden while the loading dialog is up and shown again when it closes. initViews must set it
     * before showLoading runs, or showLoading would dereference null.
     */
    LinearLayout videoContainer;
    /**
     * Id of the latest 403 request. The receiver uses it to accept only that request's reply.
     */
    long requestId;
    /**
     * Latest parsed reply. It is a field because a Runnable posted to mainHandler reads it later.
     */
    CommonStructure.HistoryInfo paymentContentList;
    PaymentMethodFragment paymentFragment;
    /**
     * True only after a reply with resultCode 0. loadingHandler finishes the activity on an error
     * message while it is still false.
     */
    private boolean dataLoaded;

    /**
     * Given to the fragment at creation. Code 403 shows the dialog with content hidden before the
     * request goes out.
     */
    ContentListener fragmentListener = new ContentListener() {

        @Override
        public void onRequest(int code, Bundle bundle) {
            if (ContentProviderClient.isReady()) {
                if (code == 403) {
                    showLoading(false, true);
                }
                requestByCode(code);
            } else {
                // With the service not ready, the code is kept instead of being sent.
                pendingCallbackCode = code;
            }
        }
    };

    /**
     * -1 means no code is stored.
     */
    int pendingCallbackCode = -1;
    /**
     * totalCount and pageLimit come from a successful reply. onCreate starts pageLimit at 32, and
     * each failed reply lowers it by 32.
     */
    private int totalCount = 0;
    private int pageLimit = 0;

    /**
     * Only code 403 sends a request, carrying the inherited userId as domain_userid. Other codes
     * do nothing. The inherited contentProvider is created on demand.
     */
    public void requestByCode(int code) {
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }
        switch (code) {
            case 403: {
                Bundle bundle = new Bundle();
                bundle.putString("domain_userid", userId);
                requestId = contentProviderClient.sendRequest(403, bundle);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and videoContainer are set before super.onCreate and before showLoading uses
        // the container.
        initViews();
        super.onCreate(savedInstanceState);
        pageLimit = 32;
        dataLoaded = false;

        IntentFilter ifContentProvider = new IntentFilter();
        ifContentProvider.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        ifContentProvider.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");

        CommonUtils.registerOwnReceiver(this, responseReceiver, ifContentProvider);
        
        // accountStatus 3 finishes silently. serviceStatus 1 or 2 shows the no-network message and
        // finishes. serviceStatus 3 shows the unsupported-country message and finishes. Any other
        // status starts loading.
        if (serverState == 3) {
            finish();
        } else {
            if (networkState == 1 || networkState == 2) {
                DialogHelper.showToast(this, getString(R.string.no_connect_network), 1);
                finish();
            } else if (networkState == 3) {
            	DialogHelper.showToast(this, getString(R.string.not_supported_country), 1);
            	finish();
            } else {
                showLoading(false, false);
                showFragment(null);
            }
        }
    }

    /**
     * Builds the fragment with the given bundle and fragmentListener, then adds it under its own
     * tag. Any exception from the transaction is swallowed.
     */
    public void showFragment(Bundle bundle) {
        paymentFragment = PaymentMethodFragment.newInstance(bundle, fragmentListener);

        ContentFragment fragment = paymentFragment;
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            int index = R.id.video_container;
            ft.add(index, fragment, fragment.getFragmentTag());
            ft.commit();
        } catch (Exception e) {
        }
    }

    private void initViews() {
        setContentView(R.layout.video_container);
        videoContainer = (LinearLayout) findViewById(R.id.video_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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

        unregisterReceiver(responseReceiver);

        // Unlike AddPaymentMethod, there is no result flag here. The services stay alive only
        // while requests are pending or VideoEntryActivity exists.
        if (pendingCount > 0 || VideoEntryActivity.getInstance() != null) {
            // Keep the services alive.
        } else {
            if (contentProviderClient == null) {
                contentProviderClient = ContentProviderClient.getInstance();
            }

            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance(); // Sync with the singleton.
            }

            // With active downloads, only the content provider service is stopped and the download
            // manager reference is kept. Otherwise everything is stopped and the shared state is
            // cleared.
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

            releaseResources();
        }
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action != null && action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                Bundle b = intent.getExtras();
                if (b == null) return;

                // Replies that arrive after the client has been released are dropped.
                if (contentProviderClient == null) return;

                final RequestMessage msg = contentProviderClient.parseMessage(b);

                // Handle an error.
                if (!b.getBoolean("response_msg")) {
                    // Error path: dispatchError reports through errorHandler, and loadingHandler
                    // message 1 hides the dialog and finishes unless data was already loaded.
                    CommonUtils.logDebug("EGVideoDEBUG", "MH_RSP_MSG_RESULT");
                    final int code = b.getInt("error_code");
                    final String msgText = b.getString("error_msg");
                    ResponseDispatcher.dispatchError(Coupon.this, requestTag, code, msgText, errorHandler);
                    loadingHandler.sendEmptyMessage(1);

                    // Error code 10 on a reply that does not match lastRequestId triggers a retry.
                    // This happens only when no server load is in progress, the network is
                    // connected and an account token exists. reloadHandler then shows the dialog
                    // and restartRequest resends.
                    if (code == 10 && !contentProviderClient.matchesRequest(msg, lastRequestId)) {
                        if (loadState != LoadState.Server_Data_Loading) {
                            if (CommonUtils.isNetworkAvailable(Coupon.this) && CommonUtils.getSessionToken() != null) {
                                reloadHandler.sendEmptyMessage(0);
                                retryRequest();
                            }
                        }
                    }
                } else if (contentProviderClient.matchesRequest(msg, requestId)) {
                    try {
                        // Keyed by msg.requestId, not the requestId field. A ClassCastException
                        // from a reply of another type is swallowed, and the dialog stays up.
                        paymentContentList = (CommonStructure.HistoryInfo) ResponseParser
                                .parse(msg.requestId);
                        if (paymentContentList != null) {
                            CommonUtils.logDebug("EGVideoDEBUG", "PaymentContentList not null = "
                                    + paymentContentList.totalCount + "    , " + paymentContentList.pageLimit);
                            // Success stores the counts, marks the data loaded and posts
                            // showContent with index 0 to the main thread.
                            if (paymentContentList.resultCode == 0) {
                                totalCount = paymentContentList.totalCount;
                                pageLimit = paymentContentList.pageLimit;
                                dataLoaded = true;

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        paymentFragment.showContent(paymentContentList, 0);
                                    }
                                });
                            } else if (paymentContentList.resultCode != 9001
                                    && paymentContentList.errorType != 0) {
                                pageLimit -= 32;
                            	totalCount = pageLimit-1; //임의로 데이터 설정
                            	DialogHelper.showErrorDialog(Coupon.this, CommonUtils.getErrorMessage(context, paymentContentList.message, paymentContentList.resultCode), finishHandler);
                            } else {
                                pageLimit -= 32;
                                totalCount = pageLimit-1; //임의로 데이터 설정
                                CommonUtils.logDebug("EGVideoDEBUG", "PaymentMethodList RESULT_CODE_NODATA");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        paymentFragment.showStatus(3);
                                    }
                                });
                            }

                            // Message 0 hides the dialog without finishing. It is sent after all
                            // three outcomes, but not when the parsed result is null.
                            loadingHandler.sendEmptyMessage(0);
                        }
                    } catch (ClassCastException e1) {

                    }
                }
            }
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be displayed, though this class adds no items.
        return true;
    }

    @Override
    public void onStateChanged(final int networkState) {

    }

    @Override
    public void onLoadComplete(int state) {

    }

    ProgressDialog progressDialog = null;

    @Override
    public void showLoading(boolean absolute, boolean hideContent) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.sv_loading));
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean retval = true;
                    if (!event.isCanceled()) {
                        if (KeyEvent.ACTION_UP == event.getAction()) {

                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                Coupon.this.finish();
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
            // The container is hidden only when a new dialog is actually built.
            videoContainer.setVisibility(View.GONE);
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                CommonUtils.logDebug("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean absolute) {
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + absolute);
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            } catch (Exception e) {
            }
            // The container is shown again only if a dialog existed.
            videoContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStoreDataReceived(int state) {
        // State 2 resends request 403. State 0 finishes. Other states are ignored.
        if (state == 2) {
            requestByCode(403);
        } else if (state == 0) {
            CommonUtils.logDebug("EGVideoDEBUG", "Coupon is not signed in.");
            finish();
        }

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    @Override
    public boolean isLoading() {
        return (progressDialog != null) ? true : false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 is handled. Result 1 resends 403, results 2 to 4 finish, and other
        // results are ignored.
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    case 1: {
                        requestByCode(403);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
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
     * Given to DialogHelper.showError; the activity finishes only when a message with what == 1
     * arrives.
     */
    public final Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Created on the main thread with the activity, so posted fragment updates run there.
     */
    Handler mainHandler = new Handler();
    /**
     * Switches on arg1 and acts only when what == 1. arg1 9 opens a fixed web address with
     * ACTION_VIEW; arg1 0 to 2 calls onError(3, null).
     */
    private Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 9:
                    if (msg.what == 1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
                    }
                    break;
                case 0:
                case 1:
                case 2:
                    if (msg.what == 1) {
                        onError(3, null);
                    }

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Any message shows the dialog again before a retried request.
     */
    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, false);
        }
    };

    /**
     * what 1 hides the dialog and finishes if nothing has loaded. Any other value only hides it.
     */
    private final Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLoading(true);
                if (!dataLoaded) {
                    finish();
                }
            } else {
                hideLoading(false);
            }
        }
    };
}
