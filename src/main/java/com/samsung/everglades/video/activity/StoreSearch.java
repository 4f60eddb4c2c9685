/*
 * Runs a video store search screen. It reads a keyword and product type from the launching intent,
 * trims the keyword, and hosts a SearchFragment in the container view. The fragment reports
 * requests through resultCallback, which copies the search parameters into fields and either
 * enqueues a request with the content provider client or parks it in pendingAction until the
 * service is bound. Replies arrive as broadcasts to responseReceiver, which matches them against
 * the stored request ids, merges paged results and posts updates to the fragment on the main
 * thread. A progress dialog, driven by dataLoaded and several Handlers, tracks loading, and
 * onDestroy tears down shared services when nothing else still needs them.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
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
import com.samsung.everglades.video.fragment.SearchFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.samsung.everglades.video.service.download.DownloadService;
import com.sec.everglades.launch.LaunchHelper;

/**
 * Search activity for the video store.
 */
public class StoreSearch extends BaseActivity2 {

    /**
     * Holds the video_container layout; showSearchFragment replaces this container's content with
     * the search fragment.
     */
    LinearLayout videoContainer;
    /**
     * Always the most recently created fragment: every intent builds a new one, and input dispatch
     * and broadcast responses talk only to this instance.
     */
    SearchFragment searchFragment;

	/**
	 * Result handler
	 */
    ContentFragment.ContentListener resultCallback = new ContentFragment.ContentListener() {
        // Called by the fragment with a request code and optional parameters. It overwrites the
        // search fields so that sendRequest builds its request from them. When a key is missing,
        // keyword and sortBy keep their current values, searchType falls back to "keyword" and
        // autoKeyword becomes null.
        @Override
        public void onRequest(int action, Bundle bundle) {
            
            boolean showLoading = false;

            // read the search parameters passed by the fragment
            if (bundle != null) {
                keyword = bundle.getString("keyword", keyword);
                autoKeyword = bundle.getString("auto_keyword");
                searchType = bundle.getString("search_type", "keyword");
                sortBy = bundle.getString("key_sort_by", sortBy);
                showLoading = bundle.getBoolean("show_loading", false);

                // The range is read on every call, so a bundle without these keys resets it to
                // 1..32 instead of keeping the previous page.
                startNum = bundle.getInt("start_num", 1);
                endNum = bundle.getInt("end_num", 32);
            }
            // showLoading creates a dialog only if none exists, so repeated requests never stack
            // dialogs.
            if (showLoading) {
                showLoading(false,false);
            }

            // While the client is unbound, only the latest action is remembered;
            // onLoadComplete sends it later through retryRequest.
            if (ContentProviderClient.isReady()) {
                sendRequest(action);
            }
            else {
                pendingAction = action;
            }            
        }
    };

	/**
	 * Fragment callback
	 */
    SearchFragment.SearchFragmentListener fragmentCallback = new SearchFragment.SearchFragmentListener() {
        // Action 2 lets the window lay out over the whole screen; any other value clears that flag
        // again.
        @Override
        public void onLayoutModeChanged(int action) {

            switch (action) {
                case 2:
                    getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    break;

                default:
                    getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    break;
            }
        }
    };

    // Search request parameters
    private String productTypeCode = null;
    private String keyword = null;
    private String searchType = null;
    private String sortBy = null;
    /**
     * Accumulated results of the current search; later pages have earlier items prepended to them
     * in responseReceiver, so this always holds every page received so far.
     */
    private CommonStructure.QueryInfo searchResult;    
    /**
     * Both bounds are reset to 0 on each new intent and are then set by the fragment's bundle
     * before a search is built.
     */
    private int startNum = 0;
    private int endNum = 0;
    /**
     * Last request built for a search; the ClassCastException path in responseReceiver copies its
     * fields to resend it.
     */
    private CommonStructure.SearchRequestInfo searchRequest;
    private int searchState;
    private String autoKeyword = null;


    /** Identifier of the pending service action. */
    int pendingAction = -1;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread where fragment calls belong.
     */
    Handler uiHandler = new Handler();
    /**
     * Non-null from the moment showLoading creates the dialog until hideLoading dismisses it;
     * isLoading reports exactly this.
     */
    ProgressDialog loadingDialog = null;
    /**
     * Set to false when a search is enqueued and back to true once a parsed search reply or a
     * fragment callback arrives; it gates non-forced hides and the finish in hideLoadingHandler.
     */
    boolean dataLoaded = true;
    /**
     * Response broadcasts are compared with this id; each new search replaces it, so replies to
     * older searches no longer match and are dropped.
     */
    long searchRequestId;
    /**
     * -1 means no autocomplete request yet; any positive id is cancelled before a new one is
     * enqueued.
     */
    long autoKeywordRequestId = -1;
    /**
     * Set only when the country is not supported, and makes onDestroy skip the shared service
     * teardown.
     */
    boolean finishing = false;

    /**
     * The receiver is registered before the status checks because onDestroy always unregisters it;
     * registering after an early finish() return would make that call throw
     * IllegalArgumentException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        super.onCreate(savedInstanceState);
        retryRequest();
        // Zero bounds mean no page has been chosen yet; the fragment supplies the real range
        // through resultCallback before any search is built.
        startNum = 0;
        endNum = 0;

        // register response receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);

        /* Check the service status if Country supports or Not */
        if (serverState == 3) {
            // serverState 3 closes the screen without a message. Network states 1 and 2 show a
            // connection message, and state 3 shows a country message and records error 20.
            finish();
            return;
        }
        else if (networkState == 1
            || networkState == 2) {
            DialogHelper.showToast(this,
                getString(R.string.no_connect_network), 1);
            finish();
            return;
        }           
        else if (networkState == 3) {
            DialogHelper.showToast(this,
                getString(R.string.not_supported_country), 1);
            CommonUtils.setLastError(this, 20);
            finishing = true;
            finish();
            return ;
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // -1 stands for "no product type given" and ends up as storeType 1.
        int searchCategory = -1;
        keyword = null;
        searchType = null;

        if (intent.getAction() != null
            && intent.getAction().equals("com.sec.everglades.videos.launch.search")) {
            // With encoding on, the keyword and category are taken only when intent_result_indexer
            // is 0 or more; otherwise the keyword stays null and the category stays -1.
            if (LaunchHelper.isEnabled() == true) {
                int ex = intent.getIntExtra("intent_result_indexer", -1);
                CommonUtils.logDebug("EGVideoAPP", "ActivityResult k*****ex = " + ex);
                if (ex >= 0) {
                    LaunchHelper.applyIndexer(this, ex);
                    keyword = LaunchHelper.decodeValue(intent.getStringExtra("launch_search_keyword"));
                    searchCategory = LaunchHelper.resolveProductType(intent
                        .getIntExtra("launch_search_producttype", -1));
                }
            }
            else {
                keyword = intent.getStringExtra("launch_search_keyword");
                searchCategory = intent.getIntExtra("launch_search_producttype", -1);
            }
            searchType = "keyword";
            CommonUtils.logDebug("EGVideoAPP", "Search Keyword = " + keyword);
            CommonUtils.logDebug("EGVideoAPP", "Search mSearchType = " + searchType);
            CommonUtils.logDebug("EGVideoAPP", "Search type = " + searchCategory);

            // Category 2 maps to storeType 1, any other given category to 2, and none to 1.
            // storeType 1 then selects code "01" and anything else "02"; for example, a mapped
            // category of 5 gives storeType 2 and code "02".
            if (searchCategory != -1) {
                if (searchCategory == 2) {
                    storeType = 1;
                }
                else {
                    storeType = 2;
                }
            }
            else {
                storeType = 1;
            }

            if (storeType == 1) {
                productTypeCode = "01";
            }
            else {
                productTypeCode = "02";
            }
        } else {
            // For any other intent the extras are used directly. A store_type of 0 or a missing
            // one is derived from the code: null or "01" gives 1, anything else gives 2. Without
            // extras, keyword stays null and storeType and productTypeCode keep their earlier
            // values.
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                productTypeCode = extras.getString("product_type_code", null);
                keyword = extras.getString("keyword");
                searchType = extras.getString("search_type", "keyword");
                storeType = extras.getInt("store_type", 0);

                if (storeType == 0) {
                    if (productTypeCode != null && !"01".equals(productTypeCode)) {
                        storeType = 2;
                    }
                    else {
                        storeType = 1;
                    }
                }
            }
        }
        if (keyword != null) {
            // A parenthesis at index 0 is not cut, so "(Extended)" stays whole. For "Movie
            // (Extended)" the index is 6, the character before it is a space, and the result is
            // "Movie"; "Movie(Extended)" also gives "Movie".
            int idx = keyword.indexOf("(");
            // Cut the keyword at the first parenthesis, together with a space before it
            if (idx > 0) {
                if (("" + keyword.charAt(idx - 1)).equals(" ")) {
                    keyword = keyword.substring(0, idx - 1);
                } else {
                    keyword = keyword.substring(0, idx);
                }
            }
        }

        // The bundle carries only the store type; keyword and search type reach the fragment as
        // separate arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("product_type", storeType);

        showSearchFragment(bundle, storeType, keyword, searchType, resultCallback, fragmentCallback);
    }

    /**
     * Must run before anything touches videoContainer or commits a fragment into
     * R.id.video_container.
     */
    private void initViews() {
        setContentView(R.layout.video_container);
        videoContainer = (LinearLayout)findViewById(R.id.video_container);
    }

    /**
     * Applies the same parsing rules as onCreate for a reused activity, without the service status
     * checks or a new receiver registration, and ends by replacing the fragment with a fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // A new search starts without a page range, as in onCreate.
        startNum = 0;
        endNum = 0;

        Intent intentNew = getIntent();
        if (intentNew == null) {
            finish();
            return;
        }

        int searchCategory = -1;
        keyword = null;
        searchType = null;

        if (intentNew.getAction() != null
                && intentNew.getAction().equals("com.sec.everglades.videos.launch.search")) {
            if (LaunchHelper.isEnabled() == true) {
                int ex = intentNew.getIntExtra("intent_result_indexer", -1);
                CommonUtils.logDebug("EGVideoAPP", "ActivityResult k*****ex = " + ex);
                if (ex >= 0) {
                    LaunchHelper.applyIndexer(this, ex);
                    keyword = LaunchHelper.decodeValue(intentNew.getStringExtra("launch_search_keyword"));
                    searchCategory = LaunchHelper.resolveProductType(intentNew
                            .getIntExtra("launch_search_producttype", -1));
                }
            } else {
                keyword = intentNew.getStringExtra("launch_search_keyword");
                searchCategory = intentNew.getIntExtra("launch_search_producttype", -1);
            }
            searchType = "keyword";
            CommonUtils.logDebug("EGVideoAPP", "Search Keyword = " + keyword);
            CommonUtils.logDebug("EGVideoAPP", "Search mSearchType = " + searchType);
            CommonUtils.logDebug("EGVideoAPP", "Search type = " + searchCategory);

            if (searchCategory != -1) {
                if (searchCategory == 2) {
                    storeType = 1;
                }
                else {
                    storeType = 2;
                }

            } else {
                storeType = 1;
            }

            if (storeType == 1) {
                productTypeCode = "01";
            } else {
                productTypeCode = "02";
            }
        } else {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
            	productTypeCode = extras.getString("product_type_code", null);
                keyword = extras.getString("keyword");
                searchType = extras.getString("search_type", "keyword");
                storeType = extras.getInt("store_type", 0);

                if (storeType == 0) {
                    if (productTypeCode != null && !"01".equals(productTypeCode)) {
                        storeType = 2;
                    } else {
                        storeType = 1;
                    }
                }

            }
        }
        if (keyword != null) {
            // Same parenthesis trimming as in onCreate.
            int idx = keyword.indexOf("(");
            // Cut the keyword at the first parenthesis, together with a space before it
            if (idx > 0) {
                if (("" + keyword.charAt(idx - 1)).equals(" ")) {
                    keyword = keyword.substring(0, idx - 1);
                } else {
                    keyword = keyword.substring(0, idx);
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("product_type", storeType);

        // Replaces the previous fragment; any result that arrives later is delivered to this new
        // instance.
        showSearchFragment(bundle, storeType, keyword, searchType, resultCallback, fragmentCallback);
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

    /**
     * Unregisters first, on every path, to match the registration in onCreate. Shared services are
     * kept when other screens are active, when the country check set finishing, or when the entry
     * activity still exists. Otherwise the content service is always stopped; with downloads
     * running only the manager is shut down and DownloadService keeps running, while with none the
     * download service, cache worker, cache, dialogs, helper services, parser state and app state
     * are all reset.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        unregisterReceiver(responseReceiver);
        if (pendingCount > 0 || finishing) {
            return;
        }

        if(VideoEntryActivity.getInstance() != null) {
            return;
        }

        // The singleton is fetched when this activity never obtained one, so release() still
        // reaches it.
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance();
        }
        if (downloadManager == null)
            downloadManager = DownloadManager.getInstance();
        // With active downloads, downloadManager is shut down but not cleared and DownloadService
        // is not stopped.
        if (downloadManager != null && downloadManager.hasActiveDownloads()) {
            if (contentProviderClient != null) {
                contentProviderClient.release();
                contentProviderClient = null;
                stopService(new Intent(this, ContentProviderService.class));
            }
            downloadManager.release();
            releaseResources();
        } else {
            if (contentProviderClient != null) {
                contentProviderClient.release();
                contentProviderClient = null;
                stopService(new Intent(this, ContentProviderService.class));
            }
            if (downloadManager != null) {
                downloadManager.release();
                downloadManager = null;
                stopService(new Intent(this, DownloadService.class));
            }
            if (contentProviderHelper != null) {
                contentProviderHelper.cleanup();
                contentProviderHelper = null;
            }
            CacheManager.getInstance().clear();
            DialogHelper.dismissAll();
            ContentProviderHelper.shutdown();
            ResponseParser.clear();
            // App state is cleared and then initialised again, so the next launch starts from a
            // fresh state.
            AppStateHelper.clearState();
            AppStateHelper.resetState();
            releaseResources();
        }
    }

    /**
     * Displays the search fragment in the container view.
     *
     * @param bundle The data to display
     * @param displayType The store type, 1 for video, 2 for TV
     * @param keyword Search keyword
     * @param searchType Search type, e.g. keyword
     * @param callback Result callback
     */
    public void showSearchFragment(Bundle bundle, int displayType, String keyword,
        String searchType, ContentFragment.ContentListener callback,
        SearchFragment.SearchFragmentListener fragmentCallback) {

        // Builds a new fragment on each call and replaces whatever the container held, tagged with
        // the fragment's own tag. Any exception thrown while committing is ignored, and
        // searchFragment still refers to the new instance.
        searchFragment = SearchFragment.newInstance(bundle, displayType, keyword,
            searchType, callback, fragmentCallback);

        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.video_container, searchFragment, searchFragment.getFragmentTag());
            ft.commitAllowingStateLoss();
        }
        catch (Exception e) {
        }
    }

    /**
     * Copies the current fields into a fresh request. The caller must set startNum and endNum
     * first, which onRequest does. The default sort "06" is stored back into sortBy, so
     * later searches keep it until the fragment sends key_sort_by.
     */
    private void buildSearchRequest(String keyword, String searchType, String productTypeCode) {
        searchRequest = new CommonStructure.SearchRequestInfo();

        // Set the default values
        // Sort by
        if (sortBy == null) {
            sortBy = "06";
        }

        searchState = 0;
        searchRequest.productTypeCode = productTypeCode;
        searchRequest.sortType = sortBy;
        searchRequest.keyword = keyword;
        searchRequest.searchType = searchType;
        searchRequest.startIndex = startNum;
        searchRequest.endIndex = endNum;

    }

    /**
     * Sends a request to the content provider service.
     *
     * @param request Request code, 308 for a keyword search, 317 for keyword auto-completion
     */
    public void sendRequest(int request) {

        // Gets the client lazily. Request 308 builds a search from the fields, replaces
        // searchRequestId and marks data as not loaded; 317 first cancels any outstanding
        // autocomplete so only the newest one is answered. Any other code matches no case and
        // sends nothing.
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }

        Bundle params = new Bundle();

        switch (request) {

            case 308:
                buildSearchRequest(keyword, searchType, productTypeCode);
                params.putParcelable("search_info", searchRequest);
                searchRequestId = contentProviderClient.sendRequest(308, params);
                dataLoaded = false;
                break;

            case 317:
                if (autoKeywordRequestId > 0) {
                    contentProviderClient.cancelRequest(autoKeywordRequestId);
                }

                params.putString("auto_complete_keyword", autoKeyword);
                params.putString("product_Type_Code", productTypeCode);

                autoKeywordRequestId = contentProviderClient.sendRequest(317, params);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returns true so the menu built by the base class is shown.
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the fragment before normal dispatch, even when a child view later
        // consumes it.
        searchFragment.handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of DPAD_DOWN is forwarded, not its release; the event is then dispatched
        // normally either way.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // pass the down key to the fragment
            searchFragment.handleKey(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key goes to the base class.
        switch (keyCode) {
            default:
               return super.onKeyDown(keyCode, event);
        }

    }
    
    
    /**
     *  Display the progress bar.
     */
    @Override
    public void showLoading(boolean showTextBar, boolean blocking) {
        // The dialog is created and shown only when none exists. The key listener consumes
        // already-cancelled events. On release, Back dismisses the dialog and finishes the
        // activity, and Menu is consumed; every other event returns false and passes on.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sv_loading));
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean cancel = true;
                    if (!event.isCanceled()) {
                        cancel = false;
                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                finish();
                            }
                            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                cancel = true;
                            }
                        }
                    }
                    return cancel;
                }
            });
            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }

        }
    }

    /**
     * Hides the displayed progress bar.
     */
    @Override
    public void hideLoading(boolean forceClose) {
        // A non-forced call dismisses the dialog only once data has loaded, so it stays up while a
        // search is outstanding. Clearing the field lets the next showLoading build a new dialog.
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + forceClose);
        if (loadingDialog != null && (forceClose || dataLoaded)) {
            try {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            }
            catch (Exception e) {
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onProgress(int action) {
    }

    /**
     * Sends the request that was queued while the service was not bound,
     * or hides the loading dialog when none is queued.
     * 
     * @param action Unused
     */
    @Override
    public void onLoadComplete(int action) {

        // Send the queued request if there is one.
        if (pendingAction != -1) {
            // Resends the queued action once the fragment reports back; without one, loading is
            // marked done and the dialog is hidden by force.
            int queued = pendingAction;
            pendingAction = -1;
            retryRequest(queued);
        }
        else {
            dataLoaded = true;
            hideLoading(true);
        }
    }

    @Override
    public void onError(int errorCode,String error) {
        // Every error closes the screen; the code and text are not read.
        finish();
    }
    
    /**
     * Message 1 closes the screen through onErrorOccurred. It is passed to the error dialog for
     * bad result codes and sent directly when a reply cannot be parsed.
     */
    private final Handler dialogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    onError(3,null);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Given to ResponseDispatcher.dispatchError and decided by arg1. For arg1 0 to 2, what 1
     * closes the screen; for arg1 9, what 1 opens a web search page in a browser. Other values do
     * nothing.
     */
    private Handler errorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 0:
                case 1:
		        case 2:
		            if (msg.what == 1) {
		                onError(3,null);
		            }
                    break;
                case 9:
                    if (msg.what == 1) {
                        String googleSearchUrl = "http://www.google.com";
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(googleSearchUrl));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * Resends through sendRequest, which reuses the current field values.
     */
    private void retryRequest(int action) {
        sendRequest(action);
    }
    
    @Override
    public void onRetry() {
    }
    
    /**
     * True while a dialog object exists, even if showing it failed.
     */
    @Override
    public boolean isLoading() {
        if (loadingDialog != null) {
            return true;
        }
        else {
            return false;
        }
    }    
  
    /**
     * Any message shows the dialog; the error branch sends one right before retryRequest.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            showLoading(false,false);
        }
    };

    /**
     * With what 1 the dialog is hidden by force, and the screen closes if no search reply has been
     * parsed since the last search was enqueued. Any other value hides the dialog only when data
     * has loaded.
     */
    private final Handler hideLoadingHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                hideLoading(true);

                if (!dataLoaded) {
                    finish();
                }
            }
            else {
                hideLoading(false);
            }
        }
    };
    
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        // Runs on the main thread because the receiver was registered without a handler. Responses
        // are ignored once the client has been released.
        @Override
        public void onReceive(final Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {

                Bundle response = intent.getExtras();
                if (response == null || contentProviderClient == null) {
                    return;
                }
                // The request is rebuilt from the extras so it can be compared with the stored
                // ids.
                RequestMessage request = contentProviderClient.parseMessage(response);

                // Non-success response received
                if (!response.getBoolean("response_msg")) {
                    // On failure, message 1 to hideLoadingHandler is queued before the posted
                    // runnable. Both run on the main looper in order, so the forced hide (and a
                    // possible finish) comes first, then the fragment is reset to state 0.
                    int errorCode = response.getInt("error_code");
                    String errorMsg = response.getString("error_msg");
                    ResponseDispatcher.dispatchError(StoreSearch.this, requestTag, errorCode,
                        errorMsg, errorHandler);
                    hideLoadingHandler.sendEmptyMessage(1);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            searchFragment.setState(0);
                            hideLoadingHandler.sendEmptyMessage(0);
                        }
                    });

                    // Retry only if the response is for a different request
                    if (errorCode == 10) {
                        // A retry needs all four conditions: the reply is not for lastRequestId,
                        // server data is not already loading, the network is up and an account
                        // exists. The dialog is shown first so the retry appears as loading.
                        if (!contentProviderClient.matchesRequest(request, lastRequestId)
                            && loadState != LoadState.Server_Data_Loading
                            && CommonUtils.isNetworkAvailable(StoreSearch.this)
                            && CommonUtils.getSessionToken() != null) {
                            refreshHandler.sendEmptyMessage(0);
                            retryRequest();
                        }
                    }
                }

                        else if(contentProviderClient.matchesRequest(request, searchRequestId)) {
                            // Search reply: the parsed object is cast to QueryInfo; any other type
                            // goes to the catch block below.
                            try{
                            CommonStructure.QueryInfo queryInfo = (CommonStructure.QueryInfo)ResponseParser.parse(request.requestId);
                            
                        if (queryInfo != null) {

                        	// Set for every non-null reply, including empty and failed ones, so
                        	// the later hides are not blocked.
                        	dataLoaded = true;

                        	// With results, any page other than 1 gets the earlier items
                        	// prepended. For example, 32 stored items plus a page 2 of 32 give 64
                        	// items in order; page 1 replaces the stored results.
                        	if (queryInfo.resultCode == 0 && queryInfo.total > 0) {
                        		//It is not a new search
                        		if (searchResult != null && queryInfo.page != 1) {
                        			queryInfo.items.addAll(0, searchResult.items);
                        			searchResult = queryInfo;
                        		} else {
                        			searchResult = queryInfo;
                        		}
                        		// The runnable reads searchResult only when it runs, so it always
                        		// hands the latest merged list to the fragment.
                        		uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Load the data to the fragment.
                                        searchFragment.setResults(searchResult, 2);
                                        hideLoadingHandler.sendEmptyMessage(0);
                                    }
                                });
                            } 
                            else if (queryInfo.resultCode==9001||queryInfo.total==0){ 
                                // An empty result or code 9001 puts the fragment into state 2
                                // instead of showing an error.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchFragment.setState(2);
                                        hideLoadingHandler.sendEmptyMessage(0);
                                    }
                                });
                                
                            }
                            else {
                                
                                
                                // Any other code shows an error dialog whose handler can close the
                                // screen through dialogHandler.
                                DialogHelper.showErrorDialog(StoreSearch.this,
                         	 		CommonUtils.getErrorMessage(context,queryInfo.resultMessage,queryInfo.resultCode),
                         	 		dialogHandler);
                         	 		hideLoadingHandler.sendEmptyMessage(0);
                        	}
                        } else {
                                // An unparsable reply shows a message and then closes the screen
                                // through dialogHandler message 1.
                                DialogHelper.showToast(
                                    StoreSearch.this,
                                    getString(R.string.network_or_server_unstable),1);
                                    hideLoadingHandler.sendEmptyMessage(0);
                                    dialogHandler.sendEmptyMessage(1);
                        }

                        }catch(ClassCastException splashException) {
                            // Unexpected response type: send the search request again.
                            CommonStructure.SearchRequestInfo search_param = new CommonStructure.SearchRequestInfo();
                            // The last request is copied but productTypeCode comes from the
                            // current field. The new id replaces searchRequestId so the resent
                            // reply matches, and dataLoaded is left as it was.
                            search_param.startIndex = searchRequest.startIndex;
                            search_param.endIndex = searchRequest.endIndex;
                            search_param.keyword = searchRequest.keyword;
                            search_param.sortType = searchRequest.sortType;
                            search_param.productTypeCode = productTypeCode;
                            search_param.searchType = searchRequest.searchType;
                            Bundle params = new Bundle();
                            params.putParcelable( 
                            "search_info", search_param);
                            searchRequestId = contentProviderClient .sendRequest( 
                            308, params);
                        }
                    }

                        else if (contentProviderClient.matchesRequest(request,
                            autoKeywordRequestId)) {
                            // Autocomplete reply: a category item goes to the fragment; a null
                            // result puts it in state 1. A reply of the wrong type is ignored.
                            try{
                            final CommonStructure.CategoryItem item = (CommonStructure.CategoryItem)ResponseParser.parse(request.requestId);
                            
                        if (item != null) {
                            uiHandler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Load the data to the fragment.
                                      searchFragment.setCategory(item, 1);
                                  }
                              });
                        } else {
                            uiHandler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      searchFragment.setState(1);
                                  }
                              });
                        }

                        }catch(ClassCastException splashException) {
                        }
                    }
            }

            else if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                // Image updates are forwarded by request id, which is -1 when the extra is
                // missing.
                long requestId = intent.getLongExtra("request_id", -1);
                if (searchFragment != null) {
                    searchFragment.onImageUpdated(requestId);
                }
            }
        }
    };

}
