/*
 * Hosts a FavoriteFragment that lists and deletes favorites through the content provider, paging
 * through the list in windows of 32 entries. The fragment reports user actions through
 * contentListener, which moves the startNum/endNum window and shows a loading dialog. It then
 * sends request 314 (list) or 313 (delete), or stores the code in pendingEvent when the client is
 * not connected. Replies arrive as broadcasts in responseReceiver, which matches them by request
 * id, parses them, posts the results to the fragment and closes the loading dialog through
 * finishHandler. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.samsung.everglades.video.activity;

import android.app.FragmentManager;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment;
import com.samsung.everglades.video.fragment.FavoriteFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class Favorite extends BaseActivity2 {

    /**
     * Ids of the last list and delete requests; responseReceiver compares each reply against them,
     * so a newer request replaces the older one to match.
     */
    long listRequestId;
    long deleteRequestId;
    CommonStructure.ChannelInfo favoriteList;
    /**
     * Request code kept when contentListener fires while the client is disconnected; the param
     * bundle is kept in pendingParams.
     */
    int pendingEvent = -1;
    Bundle pendingParams;
    LinearLayout container;
    /**
     * Gates hideLoading and the finish in finishHandler; it starts true and each successful list
     * parse sets it true again.
     */
    private boolean keepOpen = true;
    /**
     * Inclusive window of the current list page, 1-based, moved by contentListener and rolled back
     * when a page returns no data.
     */
    private int startNum = 0;
    private int endNum = 0;
    Handler mainHandler = new Handler();
    ProgressDialog loadingDialog = null;
    String loadingMessage = null;
    FavoriteFragment favoriteFragment;


    /**
     * The client is created lazily on the first send. For 314 the current window is always written
     * into the bundle, and an empty one is created when params is null. 313 passes params through
     * unchanged, and any other code is silently ignored.
     */
    public void sendRequest(int requestType, Bundle params) {
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }

        switch (requestType) {
            case 313:
                deleteRequestId = contentProviderClient.sendRequest(313, params);
                break;
            case 314:
                if(params == null) {
                    params = new Bundle();
                    params.putInt("start_num", startNum);
                    params.putInt("end_num", endNum);
                }else {
                    params.putInt("start_num", startNum);
                    params.putInt("end_num", endNum);
                }
                listRequestId = contentProviderClient.sendRequest(314, params);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so the layout and container already exist while the base
        // class initializes.
        initViews();

        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        intentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
		// Registered before the state checks, so the finish paths below still leave a registered
		// receiver for onDestroy to remove.
		CommonUtils.registerOwnReceiver(this, responseReceiver, intentFilter);

        // Service state 3 closes quietly, while network states 1 and 2 show a no-connection
        // message first.
        if(serverState == 3){
			finish();
		}
		else if(networkState == 1 ||
				networkState == 2){
			
			DialogHelper.showToast(this, getString(R.string.no_connect_network), Toast.LENGTH_LONG);  
			finish();
		}
        else {
            Intent paramIntent = getIntent();

            Bundle paramBundle = null;
            if (paramIntent != null) {
                // Only product_id is forwarded to the fragment, defaulting to 0; with no intent
                // the fragment gets a null bundle.
                int productId = paramIntent.getIntExtra("product_id", 0);
                paramBundle = new Bundle();
                paramBundle.putInt("product_id", productId);
            }

            addFragment(paramBundle);
        }
    }


    /**
     * Passed to ResponseDispatcher as the error-action callback. For arg1 0 to 2 with what 1 it
     * calls onErrorEvent(3, null), which is empty here; for arg1 9 with what 1 it opens a fixed
     * address with ACTION_VIEW.
     */
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                case 1:
                case 2:
                    if (msg.what == 1) {
                        onError(3, null);
                    }
                    break;
                case 9:
                    if (msg.what == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    
    /**
     * Sets the generic loading text and shows the full loading dialog, which hides the list; it is
     * used before an automatic retry.
     */
    private final Handler loadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingMessage = getString(R.string.sv_loading);
			showLoading(false, false);
		}
	};
    
    /**
     * what 1 forces the dialog closed and finishes if keepOpen is false; any other value closes it
     * only when keepOpen allows.
     */
    private final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				hideLoading(true);
				if(!keepOpen){
					finish();
				}
			}
			else{
				hideLoading(false);			
			}
		}
	};

    private final Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * A reply whose response_msg flag is false is an error: it is dispatched against
     * pendingRequest and the dialog is force-closed. Error 10 triggers a retry only when the reply
     * does not match requestTarget, no server load is running and the network is up. Successful
     * replies are routed by request id.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			String action = intent.getAction();
			if(action == null) return;
			
			if(action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					if(contentProviderClient != null){
						RequestMessage msg = contentProviderClient.parseMessage(bundle);
						
						if(!bundle.getBoolean("response_msg")){
							CommonUtils.logDebug("EGVideoDEBUG", "MH_RSP_MSG_RESULT");
							int errCode = bundle.getInt("error_code");
							String errMsg = bundle.getString("error_msg");
							ResponseDispatcher.dispatchError(Favorite.this, requestTag, errCode, errMsg, actionHandler);
							finishHandler.sendEmptyMessage(1);
							if(errCode == 10 
									&& !contentProviderClient.matchesRequest(msg, lastRequestId)
									&& loadState != LoadState.Server_Data_Loading
									&& CommonUtils.isNetworkAvailable(Favorite.this)){
																		
								if(CommonUtils.getSessionToken() != null){
									loadingHandler.sendEmptyMessage(0);
									retryRequest();
								}
							}
						}
						else{
							 if(contentProviderClient.matchesRequest(msg, listRequestId)){
								 try
	                                {
	                                    // A ClassCastException here means the parsed object was
	                                    // not a ChannelInfo.
	                                    favoriteList =
	                                            (CommonStructure.ChannelInfo) ResponseParser.parse(msg.requestId);
	                                    if(favoriteList != null) {
											CommonUtils.logDebug("EGVideoDEBUG",
													"FavoriteContentList FavoriteList not null = " + favoriteList.startNum + "    , " + favoriteList.endNum);
	                                        keepOpen = true;
											// Result 0 keeps the window the server actually
											// returned. The fragment update is posted to
											// mainHandler, so it runs on a later main-loop pass.
											if(favoriteList.resultCode == 0){

                                                startNum = favoriteList.startNum;
                                                endNum = favoriteList.endNum;

                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        favoriteFragment.updateList(favoriteList, 0);
                                                    }
                                                });

											}
	                                        else if(favoriteList.resultCode == 9001 || favoriteList.totalCount == 0){

                                                // Rolls back a window that returned nothing. For
                                                // example, endNum 64 becomes 32 and startNum 31, so
                                                // the next load-more computes 33 to 64 again.
                                                endNum -= 32;
                                                startNum = endNum - 1;
												CommonUtils.logDebug("EGVideoDEBUG", "FavoriteContentList StoreList RESULT_CODE_NODATA");
	                                            mainHandler.post(new Runnable() {
	                                                @Override
	                                                public void run() {
	                                                    favoriteFragment.updateStatus(3);
	                                                }
	                                            });
											}
	                                        else{
	                                            endNum -= 32;
	                                            startNum = endNum - 1;
	                                            DialogHelper.showErrorDialog(Favorite.this, CommonUtils.getErrorMessage(context, favoriteList.errorType, favoriteList.resultCode), dialogHandler);
	                                        }
		                                    // Reached for every non-null parse, so the loading
		                                    // dialog closes whatever the result code.
		                                    finishHandler.sendEmptyMessage(0);
	                                    }
	                                }
	                                catch(ClassCastException e){
	                                	sendRequest(314, null);
	                                }
							}
							else if(contentProviderClient.matchesRequest(msg, deleteRequestId) && msg.requestType == 313){
								try
								{
									CommonStructure.ErrorDetail error =
											(CommonStructure.ErrorDetail) ResponseParser.parse(deleteRequestId);
                                       
                                    // Check response data
	                                if(error.resultCode == 0){
	                                	mainHandler.post(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                        	// A null list with code 0 is what the fragment
	                                        	// receives after a successful delete.
	                                        	favoriteFragment.updateList(null, 0);
	                                        }
	                                    });
									}
	                                else{
	                                	Toast.makeText(Favorite.this, "Error code : "+ error.resultCode, Toast.LENGTH_SHORT).show();
	                                }
	                                finishHandler.sendEmptyMessage(0);
                                }
								catch(ClassCastException e){
									CommonUtils.logDebug("EGVideoDEBUG", "Favorite operation Error");
                                }
							}
						}
					}
				}
			}
			else if(action.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")){
				// The fragment refreshes the image for this request id; -1 is passed when the
				// extra is absent.
				long image_request_id = intent.getLongExtra("request_id", -1);
				favoriteFragment.updateImage(image_request_id);
			}
		}
	};
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Every touch is shown to the fragment before normal dispatch; the fragment's return value
        // is not used.
        favoriteFragment.handleTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();

        // Only D-pad down presses are forwarded, and dispatch then continues as usual.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
               event.getAction() == KeyEvent.ACTION_DOWN) {

            favoriteFragment.handleKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
    private void initViews() {
            setContentView(R.layout.video_container);
            container = (LinearLayout) findViewById(R.id.video_container);

            // Resets the paging window so the first load starts from a clean state.
            startNum = 0;
            endNum = 0;
    }

    public void addFragment(Bundle paramBundle) {
        favoriteFragment = FavoriteFragment.newInstance(paramBundle, contentListener);
        ContentFragment fragment = favoriteFragment;
        try{
        	FragmentManager fragmentManager = getFragmentManager();
        	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        	// The fragment is added under its own tag, and any exception from the transaction is
        	// swallowed, which leaves favoriteFragment set but not attached.
        	fragmentTransaction.add(R.id.video_container, fragment, fragment.getFragmentTag());
        	fragmentTransaction.commit();
        }catch(Exception e){
        }
        
    }

    /**
     * Maps fragment events onto paging and requests. A 314 with show_loading true restarts at 1 to
     * 32 behind a full dialog. A 314 with show_loading false is a silent load-more of the next 32
     * entries. A 313 shows a "deleting" dialog that keeps the list visible.
     */
    ContentFragment.ContentListener contentListener = new ContentFragment.ContentListener() {
        @Override
        public void onRequest(int code, Bundle param) {

            int favoriteDeleteCount = 0;
            if (param != null) {
                favoriteDeleteCount = param.getInt("favorite_delete_count");
            }

            if (code == 314) {
                boolean showLoading = true;
                if (param != null) {
                    showLoading = param.getBoolean("show_loading", true);
                }
                boolean loadData = !showLoading;
                if (loadData) {
                    // The deleted count shifts the window back first. For example, with endNum 64
                    // and 3 deletions, endNum becomes 61, and the lines below give 62 to 93; the
                    // startNum set here is then overwritten.
                    if (favoriteDeleteCount != 0) {
                        startNum = endNum - favoriteDeleteCount;
                        endNum = endNum - favoriteDeleteCount;
                    }
                    startNum = endNum + 1;
                    endNum = endNum + 32;
                } else {
                    startNum = 1;
                    endNum = 32;

                    loadingMessage = getString(R.string.sv_loading);
                    showLoading(false, false);
                }
            } else if (code == 313) {
                boolean showLoading = true;
                if (param != null) {
                    showLoading = param.getBoolean("show_loading", true);
                }

                if (showLoading) {
                    loadingMessage = getString(R.string.deleting);
                    showLoading(false, true);
                }
            }
            // Without a connection the code is kept in pendingEvent and the param bundle in
            // pendingParams.
            if (ContentProviderClient.isReady()) {
                sendRequest(code, param);
            } else {
                pendingEvent = code;
                pendingParams = param;
            }


        }
    };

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

        // Pairs with the registerReceiver in onCreate, which runs on every path.
        unregisterReceiver(responseReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading(boolean cancel, boolean justMessage) {
        // Does nothing while a dialog is already shown, so the message and container visibility
        // come from the first call. loadingMessage must be set beforehand.
        if(loadingDialog == null){
        	loadingDialog = new ProgressDialog(this);
        	loadingDialog.setCancelable(false);

	    	loadingDialog.setMessage(loadingMessage);
	
	    	loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean onKey = true;
					// Canceled events are consumed. A Back release closes the dialog and the
					// activity, a Menu release is consumed, and other events fall through as not
					// handled.
					if (!event.isCanceled()) {
						if (KeyEvent.ACTION_UP == event.getAction()) {
							if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
								dialog.dismiss();
								dialog.cancel();
								finish();
							}

							if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
								return onKey;
							}
						}
						onKey = false;

					}

					return onKey;
				}
			});

            // justMessage true keeps the list visible under the dialog, as for deletes; false
            // hides the list while it loads.
            if(justMessage){
                container.setVisibility(View.VISIBLE);
            }
            else{
                container.setVisibility(View.GONE);
            }

	    	// A BadTokenException from show is logged and ignored, but loadingDialog stays set, so
	    	// isLoading reports true.
	    	try{
	            loadingDialog.show();
	        }catch(WindowManager.BadTokenException e){
	        	CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
	        }
        }
    }

    @Override
    public void hideLoading(boolean force) {
    	CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + force);
        // Without force the dialog stays up while keepOpen is false. Closing it always makes the
        // container visible again.
        if (loadingDialog != null && (force || keepOpen)) {
            try {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
                // ignored
            }
            container.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onRetry() {

	}

    @Override
    public void onStateChanged(int state) {}

    @Override
    public void onLoadComplete(int state) {
        if (pendingEvent != -1) {
            sendRequest(pendingEvent, pendingParams);
            pendingEvent = -1;
        }
    }

    @Override
    public void onError(int errReason, String message) {}
    
    @Override
    public boolean isLoading() {
        // True from the time a dialog is created until hideLoading clears the reference.
        return loadingDialog != null;
    }

}
