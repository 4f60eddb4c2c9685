/*
 * Shows one category's product list in a list fragment and loads it from the content provider
 * service page by page. The fragment asks for pages through loadCallback, which widens the
 * startIndex..endIndex window and sends request type 309 through requestProducts. The answer comes
 * back as a broadcast to responseReceiver, which matches it against requestId, caches it under
 * categoryId and hands it to the fragment. A progress dialog covers each load, and the
 * loadFinished flag ties showLoading, the receiver and hideLoading together.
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
import android.view.View;
import android.view.WindowManager;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.ContentDataCache;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment.ContentListener;
import com.samsung.everglades.video.fragment.ListFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class GenreList extends BaseActivity2 {

    String categoryId;
    int categoryOrder;
    String categoryTitle;
    ListFragment listFragment;
    /**
     * Id returned by the last sendRequest; successful responses carrying any other id are ignored
     * by the receiver.
     */
    private long requestId;

    /**
     * Called by the list fragment when it needs more items; it clears loadFinished and shows the
     * progress dialog before anything is sent, so the dialog stays up until a matching response
     * arrives.
     */
    ContentListener loadCallback = new ContentListener() {
        @Override
        public void onRequest(int index, Bundle bundle) {
            loadFinished = false;
            showLoading(false, false);
            if (ContentProviderClient.isReady()) {
                // advance to the next page of 32 items
                startIndex = endIndex + 1;
                // Starting from the initial 0..0 window, the first call asks for 1..32, the next
                // for 33..64, and so on.
                endIndex = startIndex + 32 - 1;
                requestProducts(index);
            } else {
                // With the provider not ready, the page is only recorded here; retryLoad later
                // advances the window and sends it.
                pendingPage = index;
            }
        }
    };
    /**
     * Returns to the entry activity on a page that depends on storeType (1 gives 10, anything else
     * 11), then closes this screen.
     */
    View.OnClickListener launchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GenreList.this, VideoEntryActivity.class);
            if (storeType == 1) {
                intent.putExtra("launch_page", 10);
            } else {
                intent.putExtra("launch_page", 11);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an entry activity already in the task and removes
            // everything above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    };
    // request type to send once the provider is ready, -1 if none
    int pendingPage = -1;
    // paging range of the products request
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Starts true so hideLoading(false) can close the dialog before any load; it is false from a
     * load request until a matching, non-null response is parsed.
     */
    private boolean loadFinished = true;
    // true once any page response has been parsed
    private boolean pageLoaded = false;
    // progress dialog
    ProgressDialog progressDialog = null;
    // handler
    Handler uiHandler = new Handler();
    /**
     * Passed to ResponseDispatcher.dispatchError; msg.arg1 selects the case and msg.what == 1 is the
     * only value acted on.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                case 1:
                case 2:
                    if (msg.what == 1) {
                        // onMessage is empty in this class, so these cases have no visible effect
                        // here.
                        onError(3, null);
                    }
                    break;
                case 9:
                    if (msg.what == 1) {
                        // Opens a fixed web page in whatever app handles ACTION_VIEW for that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://www.google.com"));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only shows the dialog; used from the receiver before loadServerData so the reload is
     * covered.
     */
    private final Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, false);
        }
    };
    /**
     * what == 1 (error path) always closes the dialog and also closes the screen if no page had
     * finished loading; any other value closes it only when loadFinished is true.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLoading(true);
                if (loadFinished == false && !pageLoaded) {
                    finish();
                }
            } else {
                hideLoading(false);
            }
        }
    };
    /**
     * Given to the alert dialogs; every message is ignored.
     */
    private final Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }

        }
    };
    // Receiver
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RequestMessage message;
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action
                    .equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {

                Bundle bundle = intent.getExtras();
                // Without a client the message cannot be decoded, so the broadcast is dropped.
                if (bundle == null || contentProviderClient == null) {
                    return;
                }
                message = contentProviderClient.parseMessage(bundle);

                // A false "response_msg" marks an error response; the error code and text come
                // from the same bundle.
                if (!bundle.getBoolean("response_msg")) {
                    CommonUtils.logDebug("EGVideoDEBUG", "GenreList MH_RSP_MSG_RESULT");
                    int error_code = bundle.getInt("error_code");
                    String msgBody = bundle.getString("error_msg");

                    ResponseDispatcher.dispatchError(GenreList.this, requestTag,
                            error_code, msgBody, messageHandler);
                    // Sent after the error is shown, so the dialog goes away and, when no page has
                    // loaded yet, the activity finishes.
                    resultHandler.sendEmptyMessage(1);

                    if (error_code == 10) {
                        // Server data is reloaded only when this error does not belong to
                        // baseRequestId, no server load is already running, the network is up and
                        // a session exists; any failed check leaves the error as is.
                        if (!contentProviderClient.matchesRequest(message, lastRequestId)) {
                            if (loadState != LoadState.Server_Data_Loading) {
                                if (CommonUtils.isNetworkAvailable(GenreList.this)) {
                                    if (CommonUtils.getSessionToken() != null) {
                                        loadingHandler.sendEmptyMessage(0);
                                        retryRequest();
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Other screens share this broadcast action, so only the answer to this
                    // screen's latest request is handled.
                    if (!contentProviderClient.matchesRequest(message, requestId)) {
                        return;
                    }
                    try {
                        CommonStructure.SeasonInfo seasonInfo = (CommonStructure.SeasonInfo) ResponseParser.parse(message.requestId);
                        // A null result returns before resultHandler is sent, so the dialog stays
                        // open and loadFinished keeps its value.
                        if (seasonInfo == null) return;
                        CommonUtils.logDebug("EGVideoDEBUG", "FeaturedAll not null");
                        loadFinished = true;
                        pageLoaded = true;

                        if (seasonInfo.resultCode == 0) {
                            // Successful data is cached under the category id before the fragment
                            // is updated.
                            ContentDataCache.put(categoryId, seasonInfo);

                            // Posting runs the fragment update on a later turn of the main loop,
                            // after this receiver returns.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listFragment.setData(seasonInfo, 0);

                                }
                            });
                        } else if (seasonInfo.resultCode == 9001) {
                            CommonUtils.logDebug("EGVideoDEBUG", "FeaturedAll RESULT_CODE_NODATA");

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listFragment.setDataState(3);

                                    DialogHelper.showErrorDialog(GenreList.this, CommonUtils.getErrorMessage(
                                            GenreList.this, seasonInfo.resultMessage, seasonInfo.resultCode),
                                            dialogHandler);
                                }
                            });
                        } else {
                            DialogHelper.showErrorDialog(GenreList.this, CommonUtils.getErrorMessage(
                                    context, seasonInfo.resultMessage, seasonInfo.resultCode),
                                    dialogHandler);
                        }
                        // Sent for every non-null result; with loadFinished now true,
                        // hideLoading(false) closes the dialog.
                        resultHandler.sendEmptyMessage(0);
                    } catch (ClassCastException e) {
                        // If the parsed object is not SeasonInfo, the same products request is
                        // sent again with the unchanged window.
                        requestProducts(309);
                    }
                }

            } else if (action
                    .equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                long requestId = -1;
                boolean finished = intent.getBooleanExtra("req_finished",
                        false);
                if (finished == true) {
                    // A finished image batch is reported with -100 instead of a request id; a
                    // missing id arrives as -1.
                    requestId = -100;
                } else {
                    requestId = intent.getLongExtra("request_id", -1);
                }

                // The fragment receives every image update, whether or not it belongs to
                // requestId.
                listFragment.onImageUpdated(requestId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.video_container);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");

        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);

        // The receiver is registered before these checks, so a screen that finishes at once still
        // unregisters it in onDestroy.
        if (serverState == 3) {
            finish();
        } else if (networkState == 1 || networkState == 2) {
            // Session states 1 and 2 both show the no-network message and close the screen without
            // building the list.
            DialogHelper.showToast(this, this.getString(R.string.no_connect_network),
                    1);
            finish();

        } else {
            Intent intent = getIntent();
            if (intent == null) {
                CommonUtils.logDebug("EGVideoDEBUG", "GenreList Intent NULL");
                finish();
            } else {
                // Missing extras give store type 0, order 0 and null id and title; the list is
                // still built with them.
                storeType = intent.getIntExtra("store_type",
                        0);
                categoryId = intent.getStringExtra("category_id");
                categoryOrder = intent.getIntExtra("category_order", 0);
                categoryTitle = intent.getStringExtra("category_title");
                showList(null, categoryId, storeType, categoryOrder, loadCallback);
            }
        }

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
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(this.responseReceiver);
    }

    /**
     * Creates the fragment with the load callback and launch listener, keeps it in listFragment
     * for the receiver, and adds it to the container.
     */
    public void showList(Bundle param, String categoryId, int storeType, int categoryOder, ContentListener loadCallback) {
        listFragment = ListFragment.newInstance(param, categoryId, storeType, categoryOder, loadCallback, launchClickListener);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.video_container, listFragment, listFragment.getFragmentTag());
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the client on first use; only type 309 sends anything, and other values are ignored.
     */
    public void requestProducts(int index) {
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }
        switch (index) {
            case 309:
                CommonStructure.ProductsRequestInfo info = new CommonStructure.ProductsRequestInfo();
                info.startIndex = startIndex;
                info.endIndex = endIndex;
                info.categoryId = categoryId;
                Bundle bundle = new Bundle();
                bundle.putParcelable("productsRequest_info", info);
                // The returned id replaces requestId, so a response to an earlier page no longer
                // matches.
                requestId = contentProviderClient.sendRequest(309, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void showLoading(boolean type, boolean cancelable) {
        // Only one dialog exists at a time; a call while one is shown does nothing, and the two
        // flags are not used.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(this.getString(R.string.sv_loading));
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isSendEvent = true;
                    // Canceled key events are reported as handled; for others only a menu key
                    // release is consumed.
                    if (!event.isCanceled() == true) {
                        if (1 == event.getAction()) {
                            // On back key release (4 and 1 are the platform's back key code and
                            // key-up action) the dialog is closed and the screen finishes, though
                            // the event is still reported as unhandled.
                            if (4 == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                finish();
                            }
                            if (82 == event.getKeyCode()) {
                                return isSendEvent;
                            }
                        }
                        isSendEvent = false;
                    }

                    return isSendEvent;
                }
            };
            progressDialog.setOnKeyListener(keyListener);
            try
            {
                // If the window token is gone, show fails and is only logged; progressDialog stays
                // set, so isLoading still reports true.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e)
            {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean force) {
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + force);
        if (progressDialog != null) {
            // A forced close always dismisses; otherwise the dialog stays until loadFinished is
            // true.
            if (force || loadFinished) {
                try {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                    progressDialog = null;
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onError(int command, String value) {
    }

    @Override
    public boolean isLoading() {
        // Reports loading whenever a dialog object exists, even one whose show call failed.
        return progressDialog != null;
    }

    @Override
    public void onLoadComplete(int position) {
        // Like onRequest, the window moves one page forward before the stored page is sent;
        // without a stored page the load is treated as finished and the dialog closed.
        if (pendingPage != -1) {
            int page = pendingPage;
            pendingPage = -1;
            startIndex = endIndex + 1;
            endIndex = startIndex + 32 - 1;
            requestProducts(page);
        } else {
            loadFinished = true;
            hideLoading(true);
        }
    }
}
