/*
 * Shows a genre list for one store category and fetches its data through the content provider
 * client. onCreate registers a broadcast receiver, checks the inherited server and network states,
 * reads the launch extras and adds a GenreListFragment wired to fragmentListener and
 * openEntryListener. When the fragment asks for data, a progress dialog appears and requestGenres
 * sends request 303. If the client is not ready, the code waits in pendingPage until
 * onLoadComplete replays it. The receiver accepts only the response whose id matches requestId,
 * caches the list by store type and tells the fragment to reload. Error responses go to the
 * dispatcher and the loading handlers, and finishWhenLoaded, shared between onRequest and the
 * receiver, decides whether an error closes the activity.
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
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.ContentDataCache;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment.ContentListener;
import com.samsung.everglades.video.fragment.GenreListFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class SelectGenre extends BaseActivity2 {

    /**
     * categoryOrder, categoryId and resultType are filled from the launch intent in onCreate and
     * passed unchanged to the fragment.
     */
    int categoryOrder;
    String categoryId;
    int resultType;
    /**
     * Id returned by the last sendRequest call in requestGenres. The receiver ignores success
     * responses whose message does not match it, so only the newest request's result reaches the
     * fragment.
     */
    private long requestId;
    GenreListFragment genreFragment;
    /**
     * Called by the fragment when it needs data. Clearing finishWhenLoaded first means an error
     * response that arrives before a successful one finishes the activity. If the client is not
     * ready, the request code is kept in pendingPage and sent from onLoadComplete instead. A
     * second call before then overwrites it, so only the latest code is replayed.
     */
    ContentListener fragmentListener = new ContentListener() {
        @Override
        public void onRequest(int requestCode, Bundle parameter) {

            finishWhenLoaded = false;
            showLoading(false, false);

            if (ContentProviderClient.isReady()) {
                requestGenres(requestCode);
            } else {
                pendingPage = requestCode;
            }
        }
    };


    /**
     * Leaves the genre list for the entry screen, with launch_page 10 when storeType is 1 and 11
     * otherwise. CLEAR_TOP with SINGLE_TOP reuses an entry activity already on the back stack and
     * drops the activities above it, and finishing here also removes this screen.
     */
    View.OnClickListener openEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(SelectGenre.this,
                    VideoEntryActivity.class);
            if (storeType == 1) {
                intent.putExtra("launch_page", 10);
            } else {
                intent.putExtra("launch_page", 11);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
        }
    };

    /**
     * Request code waiting for the client to become ready; -1 means none is waiting.
     */
    int pendingPage = -1;
    /**
     * Non-null exactly while a loading dialog exists. isLoading reports this, and showLoading
     * builds a dialog only when it is null.
     */
    ProgressDialog progressDialog = null;
    /**
     * Runs fragment updates from the receiver as posted tasks on the main thread.
     */
    Handler mainHandler = new Handler();
    // when false, an error response also finishes the activity
    private boolean finishWhenLoaded = true;

    /**
     * Receives results from ResponseDispatcher.dispatchError. arg1 selects the case and only what
     * == 1 acts on it: 0, 1 and 2 call onError(3, null), which is empty here, and 9 opens a web
     * page with ACTION_VIEW. Any other arg1 is ignored.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                case 1:
                case 2:
                    if (msg.what == 1) {
                        SelectGenre.this.onError(3, null);
                    }
                    break;
                case 9:
                    if (msg.what == 1) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.google.com")));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reshows the loading dialog before a retry; showLoading does nothing if a dialog already
     * exists.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLoading(false, false);
        }
    };

    /**
     * what == 1 comes from the error path: it hides the dialog and, if finishWhenLoaded is false,
     * finishes the activity. Any other value only hides the dialog, which in this class
     * hideLoading does whatever force is.
     */
    private final Handler loadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                hideLoading(true);
                if (!finishWhenLoaded) {
                    finish();
                }
            } else {
                hideLoading(false);
            }
        }
    };

    /**
     * Given to error dialogs; any message it receives finishes the activity.
     */
    private final Handler closeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    /**
     * Handles content provider responses. A bundle whose response_msg flag is false is an error
     * report. Otherwise it is treated as data only when its parsed message matches requestId.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                        Bundle bundle = intent.getExtras();
                        // Responses that arrive before contentProviderClient is set are dropped.
                        if (bundle != null && contentProviderClient != null)
                        {
                            RequestMessage requestMsg = contentProviderClient.parseMessage(bundle);
                            if (!bundle.getBoolean("response_msg"))
                            {
                                CommonUtils.logDebug("EGVideoDEBUG", "GenreList MH_RSP_MSG_RESULT");
                                int eCode = bundle
                                        .getInt("error_code");
                                String eMessage = bundle
                                        .getString("error_msg");

                                // The error is reported first, then the dialog is hidden with what
                                // = 1, so with finishWhenLoaded false the activity finishes.
                                ResponseDispatcher.dispatchError(SelectGenre.this, requestTag, eCode, eMessage, errorHandler);
                                loadingHandler.sendEmptyMessage(1);

                                // Retries only when all of these hold: error code 10 is for a
                                // message other than lastRequestId, no server load is running, the
                                // network is up and a session token exists. The two handler
                                // messages run in the order sent, so loadingHandler hides the
                                // dialog and then refreshHandler shows it again around
                                // retryRequest.
                                if (eCode == 10 &&
                                        !contentProviderClient.matchesRequest(requestMsg, lastRequestId) &&
                                        loadState != LoadState.Server_Data_Loading &&
                                        CommonUtils.isNetworkAvailable(SelectGenre.this) &&
                                        CommonUtils.getSessionToken() != null) {
                                    refreshHandler.sendEmptyMessage(0);
                                    retryRequest();
                                }
                            }
                            else if (contentProviderClient
                                    .matchesRequest(requestMsg, requestId)) {
                                try
                                {
                                    // A result that is not a ListInfo throws ClassCastException,
                                    // and the genre request 303 is sent again.
                                    CommonStructure.ListInfo allCat = (CommonStructure.ListInfo) ResponseParser
                                            .parse(requestMsg.requestId);
                                    if (allCat != null) {
                                        // Any parsed result, good or bad, sets finishWhenLoaded
                                        // again, so later error responses no longer close the
                                        // screen.
                                        finishWhenLoaded = true;

                                        // For resultCode 0 the list is cached as movies when
                                        // storeType is 1 and as TV otherwise. The fragment then
                                        // reloads through the main handler with loadGenres(null,
                                        // 0).
                                        if (allCat.resultCode == 0) {
                                            if(storeType == 1) {
                                                ContentDataCache.cacheMovieList(context, allCat);
                                            }
                                            else {
                                                ContentDataCache.cacheTvList(context, allCat);
                                            }
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    genreFragment.loadGenres(null, 0);

                                                }
                                            });

                                        } else if (allCat.resultCode == 9001) {
                                            // 9001 and every other non-zero code both show an
                                            // error dialog tied to closeHandler; only 9001 also
                                            // logs.
                                            CommonUtils.logDebug("EGVideoDEBUG", "FeaturedAll RESULT_CODE_NODATA");

                                            DialogHelper.showErrorDialog(SelectGenre.this, CommonUtils.getErrorMessage(context, allCat.resultMessage, allCat.resultCode), closeHandler);

                                        } else {
                                            DialogHelper.showErrorDialog(SelectGenre.this, CommonUtils.getErrorMessage(context, allCat.resultMessage, allCat.resultCode), closeHandler);
                                        }
                                        // Sent for every non-null result, after the cache or
                                        // dialog step, to hide the loading dialog.
                                        loadingHandler.sendEmptyMessage(0);
                                    }
                                }
                                catch (ClassCastException e)
                                {
                                    requestGenres(303);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The receiver is registered before the state checks, so onDestroy can unregister it even when
     * onCreate finishes early. serverState 3 finishes at once. networkState 1 or 2 shows the
     * no-network toast and finishes. Any other value reads the extras and adds the fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_container);

        IntentFilter commIntentFilter = new IntentFilter();
        commIntentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        CommonUtils.registerOwnReceiver(this, responseReceiver, commIntentFilter);

        if (serverState == 3)
        {
            finish();
        }
        else if (networkState != 1
                && networkState != 2)
        {
            Intent intent = getIntent();
            if (intent == null)
            {
                CommonUtils.logDebug("EGVideoDEBUG", "StoreList Intent NULL");
                finish();
            }
            else
            {
                // Missing extras fall back to store_type 0, result_type 1 and category_order 0;
                // category_id may be null.
                storeType = intent.getIntExtra("store_type", 0);
                resultType = intent.getIntExtra("result_type", 1);
                categoryOrder = intent.getIntExtra("category_order", 0);
                categoryId = intent.getStringExtra("category_id");
                showGenreFragment(null, storeType, categoryOrder, resultType, fragmentListener, categoryId);
            }
        }
        else
        {
            DialogHelper.showToast(this,
                    getString(R.string.no_connect_network), Toast.LENGTH_LONG);
            finish();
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
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration that onCreate always makes.
        unregisterReceiver(responseReceiver);
    }

    /**
     * Builds the fragment with both listeners and keeps it in genreFragment, which the receiver
     * later reloads. It is called once, from onCreate, and uses add rather than replace.
     */
    public void showGenreFragment(Bundle uniqueData, int storeType, int categoryOrder, int resultType, ContentListener listener, String categoryId)
    {
        genreFragment = GenreListFragment.newInstance(
                uniqueData, storeType,
                categoryOrder,
                resultType,
                listener,
                categoryId,
                openEntryListener);

        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.video_container, genreFragment,
                    genreFragment.getFragmentTag());
            ft.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Gets the shared client on first use, then handles only request code 303; any other code
     * sends nothing and leaves requestId unchanged. product_Type_Code is "01" for storeType 1 and
     * "02" otherwise, so storeType 2 sends "02". The returned id replaces requestId, after which a
     * response to an earlier request is ignored.
     */
    public void requestGenres(int requestCode)
    {
        Bundle data = null;
        if (contentProviderClient == null) {
            this.contentProviderClient = ContentProviderClient.getInstance(this);
        }

        switch (requestCode)
        {
            case 303:
                data = new Bundle();
                if(storeType == 1) {
                    data.putString("product_Type_Code", "01");
                }
                else{
                    data.putString("product_Type_Code", "02");
                }
                requestId = contentProviderClient
                        .sendRequest(303, data);
                break;
            default:
                break;
        }
    }

    /**
     * Both arguments are ignored. A dialog is built and shown only when none exists, so repeated
     * calls while loading keep a single dialog.
     */
    @Override
    public void showLoading(boolean showProgressBar, boolean modal) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.sv_loading));
            // The dialog is not cancelable, so keys are handled here. A back release that is not
            // cancelled dismisses the dialog and finishes the activity, and a menu release is
            // consumed. Other uncancelled events pass through, and cancelled events are consumed.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// modal
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (!event.isCanceled()) {
                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                arg0.dismiss();
                                arg0.cancel();
                                finish();
                            }
                            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            });
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    /**
     * Ignores force and always closes an existing dialog. Nulling the field makes isLoading false
     * and lets the next showLoading build a fresh dialog.
     */
    @Override
    public void hideLoading(boolean force) {
        if (progressDialog != null) {
            try {

                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;

            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * A request parked by onRequest is replayed once, and pendingPage is cleared before sending;
     * the dialog stays up for that request. With nothing pending, the dialog is hidden.
     */
    @Override
    public void onLoadComplete(int result) {
        if (pendingPage != -1) {
            int page = pendingPage;
            pendingPage = -1;
            requestGenres(page);
            return;
        }
        hideLoading(false);
    }

    @Override
    public void onError(int message, String desc) {
    }

    @Override
    public void onRetry() {

    }

    /**
     * True while a dialog exists, even one whose show() failed.
     */
    @Override
    public boolean isLoading() {

        return progressDialog != null;
    }
}
