/*
 * Shows a paged list of store products for one category. loadContent reads the category, sort
 * order and store and list types from the current intent, seeds storeList from the category cache
 * and replaces the fragment. The fragment asks for item ranges through fragmentListener, and
 * requestContent sends request 304 with that range and records its id. The receiver accepts only
 * the matching response, appends later pages after the items already held, caches a first page for
 * sort orders "03" and "00" and pushes the list to the fragment on the main thread. Image-update
 * broadcasts go straight to the fragment.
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
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.ContentDataCache;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment.ContentListener;
import com.samsung.everglades.video.fragment.StoreContentFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class StoreContentList extends BaseActivity2 {
	/**
	 * Id of the last 304 request; only a response whose message matches it updates the list.
	 */
	private long requestId;
	/**
	 * List shown by the fragment. It is set from the cache in loadContent, replaced by each first
	 * page and extended by later pages.
	 */
	private CommonStructure.QueryInfo storeList;
	StoreContentFragment contentFragment;

	int listType;

	/**
	 * For 304, the range defaults to 1 to 32 and finishWhenLoaded is cleared. A parameter bundle
	 * can then turn off the dialog with show_loading, set start_num and end_num and override the
	 * category and sort fields through restoreState; start_num 33 with end_num 64 asks for the
	 * next 32 items. Other codes are forwarded without a dialog. The range lives in fields, so a
	 * request parked in pendingPage is later sent with the same range.
	 */
	ContentListener fragmentListener = new ContentListener() {
		@Override
		public void onRequest(int requestCode, Bundle parameter) {
			if (requestCode == 304) {
				finishWhenLoaded = false;
				startNum = 1;
				endNum = 32;
				boolean showProgressBar = true;
				if (parameter != null) {
					showProgressBar = parameter.getBoolean(
							"show_loading", true);
					startNum = parameter.getInt("start_num", 1);
					endNum = parameter.getInt("end_num", 32);
					restoreState(parameter);
				}
				if (showProgressBar) {
					showLoading(false, false);
				}
			}
			if (ContentProviderClient.isReady()) {
				requestContent(requestCode, parameter);
			} else {
				pendingPage = requestCode;
			}
		}

	};
	/**
	 * Request code held until onLoadComplete; -1 means none.
	 */
	int pendingPage = -1;
	ProgressDialog progressDialog = null;
	private String categoryId = null;
	private String categoryType = null;
	private String categoryTitle = null;
	private int categoryOrder = 0;
	// when false, an error response also finishes the activity
	private boolean finishWhenLoaded = true;

	/**
	 * Item range for the next 304 request, reset to 0 by loadContent and set by onRequest before
	 * each request.
	 */
	private int startNum = 0;
	private int endNum = 0;

	/**
	 * Sort code sent with each request; "03" when none is given.
	 */
	private String sortBy = "03";

	Handler mainHandler = new Handler();

	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
			case 1:
			case 2:
				if (msg.what == 1) {
					StoreContentList.this.onError(3, null);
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

	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLoading(false, false);
		}
	};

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
	 * what == 1 asks the fragment to refresh with code 3; other messages are ignored.
	 */
	private final Handler noDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				contentFragment.refreshContent(3);
				break;
			default:
				break;
			}
		}
	};

	private final Handler errorDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};


	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action
							.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
						Bundle bundle = intent.getExtras();
						// Responses are dropped until contentProviderClient is set.
						if (bundle != null && contentProviderClient != null) {
							RequestMessage requestMsg = contentProviderClient.parseMessage(bundle);
							if (!bundle.getBoolean("response_msg")) {
								CommonUtils.logDebug("EGVideoDEBUG", "MH_RSP_MSG_RESULT");
								int eCode = bundle
										.getInt("error_code");
								String eMessage = bundle
										.getString("error_msg");

								ResponseDispatcher.dispatchError(StoreContentList.this, requestTag, eCode, eMessage, errorHandler);
								// When onRequest has cleared finishWhenLoaded, this hides the
								// dialog and finishes the activity.
								loadingHandler.sendEmptyMessage(1);

								// Retries only when all of these hold: error 10 is for a message
								// other than lastRequestId, no server load is running, the network
								// is up and a session token exists. The queued hide runs before
								// the queued reshow, so the dialog comes back for retryRequest.
								if (eCode == 10 &&
										!contentProviderClient.matchesRequest(requestMsg, lastRequestId) &&
										loadState != LoadState.Server_Data_Loading &&
										CommonUtils.isNetworkAvailable(StoreContentList.this) &&
										CommonUtils.getSessionToken() != null) {
									refreshHandler.sendEmptyMessage(0);
									retryRequest();
								}

							} else if (contentProviderClient
									.matchesRequest(requestMsg, requestId)) {
								try {
									// The local storeList shadows the field, which is therefore
									// reached as StoreContentList.this.storeList. A result that is
									// not a QueryInfo throws ClassCastException, and 304 is sent
									// again with the current range.
									CommonStructure.QueryInfo storeList = (CommonStructure.QueryInfo) ResponseParser
											.parse(requestMsg.requestId);
									if (storeList != null) {
										CommonUtils.logDebug("EGVideoDEBUG", "StoreContentList StoreList not null = "+storeList.page+"    , "+storeList.total);
										finishWhenLoaded = true;

										if (storeList.resultCode == 0) {
											// 캐시
											boolean needMerge = (storeList.page == 1);
											// Only page 1 is cached, and only when the sort code
											// is "03" or "00"; a first page under any other sort
											// code is shown but not cached.
											if (needMerge && (sortBy.equals("03")||sortBy.equals("00")) ) {
												ContentDataCache.cacheCategory(
														categoryId, storeList);
											}

											// A page after the first gets the held items inserted
											// before its own, so the new object carries every item
											// plus the latest page and total. For example, 32 held
											// items and a 32-item page 2 give 64 items, old ones
											// first. Page 1, or any page when nothing is held,
											// replaces the list.
											if (StoreContentList.this.storeList != null && storeList.page != 1) {
												storeList.items.addAll(0,
														StoreContentList.this.storeList.items);
												StoreContentList.this.storeList = storeList;
											} else {
												StoreContentList.this.storeList = storeList;
											}

											// The fragment is updated on the main thread with the
											// field, not the local.
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													contentFragment.updateContent(
															StoreContentList.this.storeList,
															0);
												}
											});

										} else if (storeList.resultCode != 9001 && storeList.moreFlag != 0){
											// A failure whose resultCode is not 9001 and whose
											// moreFlag is non-zero shows an error dialog whose
											// handler ignores every message. 9001, or moreFlag 0,
											// goes to noDataHandler instead.
											DialogHelper.showErrorDialog(StoreContentList.this, CommonUtils.getErrorMessage(context, storeList.resultMessage, storeList.resultCode), errorDialogHandler);
										} else {
											CommonUtils.logDebug("EGVideoDEBUG",
													"StoreContentList StoreList RESULT_CODE_NODATA");
											DialogHelper.showErrorDialog(StoreContentList.this, CommonUtils.getErrorMessage(context, storeList.resultMessage, storeList.resultCode), noDataHandler);
										}
									}
									// Sent even when parsing returns null. hideLoading(false)
									// closes the dialog only if finishWhenLoaded is true, which a
									// non-null result has just set; after a null result, a dialog
									// opened by onRequest stays up.
									loadingHandler.sendEmptyMessage(0);
								} catch (ClassCastException e) {
									requestContent(
											304, null);
								}

							}
						}
					} else if (action
							.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")) {
						// The id defaults to -1 when the extra is missing and is passed to the
						// fragment as it is.
						long reqId = intent.getLongExtra(
								"request_id", -1);
						contentFragment.onImageUpdated(reqId);
					}
				}
			}
		}
	};

	/**
	 * Registers for both data and image-update broadcasts before the state checks, so onDestroy
	 * always has a receiver to unregister. serverState 3 finishes at once, networkState 1 or 2
	 * shows the no-network toast and finishes, and other values load the content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_container);

		IntentFilter commIntentFilter = new IntentFilter();
		commIntentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
		commIntentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
		CommonUtils.registerOwnReceiver(this, responseReceiver, commIntentFilter);

		if (serverState == 3)
		{
			finish();
		} 
		else if (networkState != 1
				&& networkState != 2)
		{
			loadContent();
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
		// setIntent makes getIntent return the new intent, so loadContent reads the new extras and
		// swaps in a new fragment.
		setIntent(intent);
		loadContent();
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
	}

	/**
	 * Resets the range to 0, reads the extras and seeds storeList with whatever the cache holds
	 * for categoryId before any response arrives.
	 */
	private void loadContent() {
		Intent intent = getIntent();
		if (intent == null) {
			CommonUtils.logDebug("EGVideoDEBUG", "StoreList Intent NULL");
			finish();
		} else {
			startNum = 0;
			endNum = 0;

			// store_type and list_type default to 0.
			storeType = intent.getIntExtra("store_type", 0);
			listType = intent.getIntExtra("list_type", 0);
			readIntentExtras(intent);
			storeList = ContentDataCache.loadCachedCategory(categoryId);
			showContentFragment(null, categoryId, categoryTitle, categoryType,
					categoryOrder, storeType, listType, fragmentListener);
		}
	}

	/**
	 * sortBy falls back to "03" when key_sort_by is absent; the category strings may stay null.
	 */
	private void readIntentExtras(Intent intent) {
		categoryId = intent.getStringExtra("category_id");
		categoryType = intent.getStringExtra("category_type");
		categoryTitle = intent.getStringExtra("category_title");
		categoryOrder = intent.getIntExtra("category_order", 0);
		sortBy = intent.getStringExtra("key_sort_by");
		if (null == sortBy)
			sortBy = "03";
	}

	/**
	 * Each key keeps the current value when missing, so a parameter bundle overrides only what it
	 * carries.
	 */
	private void restoreState(Bundle savedInstanceState) {
		categoryId = savedInstanceState.getString("category_id",
				categoryId);
		categoryType = savedInstanceState.getString("category_type",
				categoryType);
		categoryTitle = savedInstanceState.getString("category_title",
				categoryTitle);
		categoryOrder = savedInstanceState.getInt(
				"category_order", categoryOrder);
		sortBy = savedInstanceState.getString("key_sort_by", sortBy);
	}

	/**
	 * Uses replace, so each loadContent swaps in a new fragment instead of stacking one.
	 * commitAllowingStateLoss avoids the IllegalStateException that commit throws after state is
	 * saved, but the change may then be lost on restore.
	 */
	public void showContentFragment(Bundle uniqueData, String categoryId,
			String categoryTitle, String categoryType, int categoryOrder,
			int storeType, int listType,
			ContentListener fragmentListener)
	{
		contentFragment = StoreContentFragment.newInstance(uniqueData,
				categoryId, categoryTitle,
				categoryType, categoryOrder, storeType, listType,
				fragmentListener);
		try
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.video_container, contentFragment,
					contentFragment.getFragmentTag());


			ft.commitAllowingStateLoss();

		} catch (Exception e)
		{

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the fragment first and is then dispatched normally; contentFragment
		// is set only by loadContent.
		contentFragment.handleTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a DPAD_DOWN press is copied to the fragment, and every key event still goes through
		// normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			contentFragment.handleKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showLoading(boolean showProgressBar, boolean modal) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.sv_loading));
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

	@Override
	public void hideLoading(boolean force) {
		CommonUtils
				.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + force);
		// The dialog is closed only when force is true or finishWhenLoaded is set, so
		// hideLoading(false) during an active request leaves it up.
		if (progressDialog != null && (force || finishWhenLoaded)) {
			try {

				progressDialog.dismiss();
				progressDialog.cancel();
				progressDialog = null;

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onProgress(int progress) {}

	@Override
	public void onLoadComplete(int result) {
		// A parked request is sent once with the current range and then cleared. Otherwise
		// finishWhenLoaded is set, so the forced hide runs and later error responses no longer
		// finish the activity.
		if (pendingPage != -1) {
			int page = pendingPage;
			pendingPage = -1;
			requestContent(page, null);
		} else {
			finishWhenLoaded = true;
			hideLoading(true);
		}
	}



	@Override
	public void onError(int message, String desc) {
	}

	/**
	 * Gets the shared client on first use. Only 304 sends anything: it packs the current range,
	 * sortBy, categoryId and categoryType into a ProductsRequestInfo under productsRequest_info
	 * and keeps the returned id in requestId. The bundle argument is not read.
	 */
	public void requestContent(int requestType, Bundle bundle) {
		if (contentProviderClient == null) {
			this.contentProviderClient = ContentProviderClient.getInstance(this);
		}

		switch (requestType) {
		case 304:
			CommonStructure.ProductsRequestInfo productsRequestInfo = new CommonStructure.ProductsRequestInfo();
			productsRequestInfo.startIndex = startNum;
			productsRequestInfo.endIndex = endNum;
			productsRequestInfo.sortType = sortBy;
			productsRequestInfo.categoryId = categoryId;

			productsRequestInfo.categoryType = categoryType;
			Bundle data = new Bundle();
			data.putParcelable("productsRequest_info",
					productsRequestInfo);
			requestId = contentProviderClient
					.sendRequest(304, data);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRetry() {}

	@Override
	public boolean isLoading() {
		// True while a dialog exists, even one whose show() failed.
		return progressDialog != null;
	}
}
