/*
 * Shows one product's details page. It reads the product id, type and quality from the launching
 * intent, attaches a fragment chosen from the store type and product type, and asks the content
 * provider service for the product details. sendRequest sends each request and keeps the returned
 * request id in a field for that kind of request. responseReceiver gets the replies as broadcasts,
 * matches each one to those ids, parses it through ResponseParser and posts the result to the
 * fragment through contentFragment.onResult with a kind code. One ProgressDialog covers the page
 * while data loads, controlled by productLoaded and loadingBlocked, and onDestroy releases the
 * shared services when nothing else still needs them.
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
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoEntryActivity;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.NfcHelper;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ContentFragment;
import com.samsung.everglades.video.fragment.ProductFragment;
import com.samsung.everglades.video.fragment.TvShowFragment;
import com.samsung.everglades.video.fragment.VideoFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.samsung.everglades.video.service.download.DownloadService;
import com.sec.everglades.launch.LaunchHelper;
import com.sec.everglades.launch.StoreInfoParser;
import com.sec.everglades.launch.UpdateIntentFactory;
import com.sec.everglades.datastructure.HubStoreDataInfo;

public class Details extends BaseActivity2 {
    // UI
	
    int productId;
    /**
     * Two-digit product type string: "01" gives store type 1 (ProductFragment), and "05" under
     * store type 2 gives TvShowFragment; null makes the launch paths finish.
     */
    String productType;
    /**
     * Set to "02" for launch quality 1 and "01" for quality 2, or taken as-is from the intent;
     * when null, addFragment gets no argument bundle.
     */
    String productQuality;
    /**
     * Hidden by showLoading when blockLoading is false and shown again by hideLoading, so the page
     * stays blank under the dialog until loading ends.
     */
    LinearLayout videoContainer;

    /**
     * Last parsed product details; the NFC callback and the favorites menu item also read it, so
     * both depend on a successful request 305.
     */
    private CommonStructure.ProductInfo productInfo;
    /**
     * Replaced by an empty FilterInfo when its request fails, so a failed related-contents list
     * never keeps an older result.
     */
    private CommonStructure.FilterInfo relatedContentsY;
    private CommonStructure.FilterInfo relatedContentsN;
    private CommonStructure.ProductPurchaseRequest productPurchaseRequest;
  
    /**
     * Ids returned by contentProviderClient.sendRequest. responseReceiver compares each response
     * with these ids, so a newer request of the same kind overwrites the id and replies to the
     * older request no longer match any branch.
     */
    long productInfoRequestId;
    long relatedContentsNRequestId;
    long relatedContentsYRequestId;
    long favoriteRequestId;
    long purchaseRequestId;

    /**
     * Fragments pass their requests here. A request with a null bundle is dropped, and a request
     * made while the client is not ready is only recorded.
     */
    ContentFragment.ContentListener fragmentListener = new ContentFragment.ContentListener() {
        @Override
        public void onRequest(int requestType, Bundle data) {
            if (data != null) {
                if (ContentProviderClient.isReady()) {
                    // Types 305 and 313 open the progress dialog with blockLoading true, which
                    // leaves the video container visible under the dialog.
                    if (requestType == 305 || requestType == 313) {
                        Details.this.showLoading(false, true);
                    }
                    Details.this.sendRequest(requestType, data);
                } else {
                    // Remember the request until the content provider is ready
                    Details.this.pendingRequestCode = requestType;
                }
            }
        }
    };

    /**
     * Goes back to the entry activity on the page for the current store type: page 10 for store
     * type 1, and page 11 for any other value.
     */
    View.OnClickListener backToEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Details.this, VideoEntryActivity.class);
            if (Details.this.storeType == 1) {
                intent.putExtra("launch_page", 10);
            } else {
                intent.putExtra("launch_page", 11);
            }
            // CLEAR_TOP together with SINGLE_TOP reuses an entry activity already in the task and
            // removes the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Details.this.startActivity(intent);
            // Set before finish so that onDestroy skips releasing the shared services the entry
            // screen will keep using.
            Details.this.returningToEntry = true;
            Details.this.finish();
        }
    };

    /**
     * A VideoFragment reports its own loading here. While loadingBlocked is true, hideLoading
     * returns early; when the block is lifted, the dialog is force-closed at once.
     */
    VideoFragment.LoadingListener loadingListener = new VideoFragment.LoadingListener() {
        @Override
        public void onLoadingChanged(boolean requested) {
            if (requested) {
                loadingBlocked = true;
            } else {
                loadingBlocked = false;
                hideLoading(true);
            }
        }
    };

    NfcHelper nfcHelper;
    CommonStructure.ProgressListener contentFragment;

    private boolean loadingBlocked = false;
    private boolean returningToEntry = false;
    /**
     * -1 means no request is waiting; otherwise it holds the last request type that arrived while
     * the client was not ready.
     */
    int pendingRequestCode = -1;
    /**
     * Non-null from the time showLoading creates the dialog until hideLoading clears it; isLoading
     * reports this state and showLoading will not create a second dialog meanwhile.
     */
    ProgressDialog progressDialog = null;
    /**
     * Created during construction on the main thread; response handling posts fragment updates
     * through it so that they run on that thread.
     */
    Handler uiHandler = new Handler();
    /**
     * Set only when product details arrive with resultCode 0. Until then a soft hideLoading leaves
     * the dialog up, and a forced hide from hideLoadingHandler finishes the activity.
     */
    boolean productLoaded = false;
    /**
     * Holds the result data of request 7 while the update activity started with request 14 runs,
     * so that case 14 can complete the store-info handling with it.
     */
    private Intent pendingUpdateIntent = null;

    // Error handler
    private final Handler finishHandler = new Handler() {
        // Finishes on any message, whatever its what value; error dialogs and failed responses use
        // it to close the page.
        @Override
        public void handleMessage(Message message) {
            finish();
        }
    };

    /**
     * Passed to ResponseDispatcher.dispatchError. arg1 selects the case and only what == 1 takes
     * action: for arg1 0, 1 or 2 it calls onError, which finishes; for arg1 9 it opens a fixed web
     * address in a browser; other arg1 values are ignored.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        	switch(message.arg1){
        	case 0:
        	case 1:
        	case 2:
        		if (message.what == 1) {
        			onError(3, (String) null);
        		}
        		break;
        	case 9:
        		if(message.what == 1){
        			Uri uri = Uri.parse("http://www.google.com");
        		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		    startActivity(intent);
        		}
        		break;
        	default:
        		// do nothing...
        		break;
        	}
        }
    };

    /**
     * Given to the access-denied dialog for resultCode 5029; any message finishes the activity.
     */
    public final Handler exitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Details.this.finish();
        }
    };

    /**
     * Opens the dialog from a message, with blockLoading false, so the container is hidden until
     * the next successful hide.
     */
    private final Handler showLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            showLoading(false, false);
        }
    };

    /**
     * what == 1 forces the dialog shut and also finishes when no product has loaded yet, for
     * example after an error reply to the first request; any other what is a soft hide, which
     * closes the dialog only once productLoaded is true.
     */
    private final Handler hideLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                Details.this.hideLoading(true);
                if (!Details.this.productLoaded) {
                    finish();
                }
            } else {
                Details.this.hideLoading(false);
            }
        }
    };

    // Receiver
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        // Handles two actions: a request response, which is routed by request id and request type,
        // and an image update, which is passed to the fragment as progress for the request id it
        // carries.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            final String action = intent.getAction();

            if (action == null)
                return;

            if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                Bundle bundle = intent.getExtras();

                // result null
                if (bundle == null)
                    return;

                // client null
                if (contentProviderClient == null)
                    return;

                // The parsed message carries the request type and id used below; both the error
                // branch and the success branch read it.
                RequestMessage result = contentProviderClient.parseMessage(bundle);

                // A false response_msg marks a failed request. The error is dispatched with
                // errorHandler and the dialog is forced shut before any retry or per-type cleanup.
                if (!bundle.getBoolean("response_msg")) {
                    int errorCode = bundle.getInt("error_code");
                    String errorMessage = bundle.getString("error_msg");

                    ResponseDispatcher.dispatchError(
                            Details.this, requestTag, errorCode, errorMessage, errorHandler
                    );
                    hideLoadingHandler.sendEmptyMessage(1);

                    // Retry on a network error of an earlier request
                    if (errorCode == 10) {
                        // A retry happens only when all four checks pass: the failed reply is not
                        // for lastRequestId, server data is not already loading, the network is
                        // available, and a session token exists. The dialog is reopened first, so
                        // the retry shows loading.
                        if (!contentProviderClient.matchesRequest(result, lastRequestId)) {
                            if (loadState != LoadState.Server_Data_Loading) {
                                if (CommonUtils.isNetworkAvailable(Details.this)) {
                                    if(CommonUtils.getSessionToken() != null) {
                                        showLoadingHandler.sendEmptyMessage(0);
                                        retryRequest();
                                    }
                                }
                            }
                        }
                    }

                    // A failed details request leaves nothing to show, so the page closes whatever
                    // the error code was.
                    if (result.requestType == 305){
                        CommonUtils.logDebug("EGVideoDEBUG", "Request Message result Error : Request product details.");
                        finish();
                    }
                    
                    // Failed related-contents requests clear the matching list and send the
                    // fragment a null result: kind 3 for type 316 and kind 2 for type 315.
                    if (result.requestType == 316) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                relatedContentsN = new CommonStructure.FilterInfo();
                                contentFragment.onResult(null, 3);
                            }
                        });

                    }

                    if (result.requestType == 315) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                relatedContentsY = new CommonStructure.FilterInfo();
                                contentFragment.onResult(null, 2);
                            }
                        });

                    }

                } else {
                    // Each branch first matches the stored request id and then checks the request
                    // type. A successful reply that matches no stored id, or has an unexpected
                    // type, is ignored.
                    if (contentProviderClient.matchesRequest(result, productInfoRequestId)) {
                        if (result.requestType == 305) {
                            try {
                                // ResponseParser.parse looks up the parsed object by request id.
                                // If it is not a ProductInfo, the catch below resends the details
                                // request.
                                productInfo = (CommonStructure.ProductInfo) ResponseParser.parse(productInfoRequestId);

                                if (productInfo != null) {
                                    // No error
                                    if (productInfo.resultCode == 0) {
                                        // Setting this lets later soft hides close the dialog and
                                        // stops a forced hide from finishing the activity.
                                        productLoaded = true;

                                        // Kind 0 tells the fragment that product details arrived.
                                        uiHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                contentFragment.onResult(productInfo, 0);
                                            }
                                        });
                                    } else {
                                        // Error
                                        if (productInfo.resultCode == 5029) {
                                            // resultCode 5029 shows the access-denied title with
                                            // the server's message; every other nonzero code is
                                            // turned into text by CommonUtils.getErrorMessage.
                                            // Both dialogs finish the activity through their
                                            // handlers.
                                            DialogHelper.showErrorDialog(
                                                    Details.this,
                                                    getText(R.string.access_denied),
                                                    productInfo.errorMsg,
                                                    exitHandler
                                            );
                                        } else {
                                            DialogHelper.showErrorDialog(
                                                    Details.this,
                                                    CommonUtils.getErrorMessage(
                                                            context, productInfo.errorMsg, productInfo.resultCode
                                                    ),
                                                    finishHandler
                                            );
                                        }
                                    }
                                } else {
                                	 // No parsed object means nothing can be shown, so a toast is
                                	 // followed by finishing.
                                	 DialogHelper.showToast(
                                			 Details.this,
                                			 getString(R.string.network_or_server_unstable),
                                             Toast.LENGTH_LONG
                                       );
                                	 finishHandler.sendEmptyMessage(0);
                                }

                                // Soft hide: the dialog closes here only when productLoaded was
                                // set just above, so error replies leave it open behind their
                                // dialogs.
                                hideLoadingHandler.sendEmptyMessage(0);
                            } catch (ClassCastException exception) {
                                // Resends the details request for the same product id; a reply of
                                // the wrong class triggers this again each time.
                                Bundle b = new Bundle();
                                b.putInt("product_id", productId);
                                sendRequest(305, b);
                            }
                        }
                    } else if (contentProviderClient.matchesRequest(result, relatedContentsYRequestId)) {
                        if (result.requestType == 315) {
                            try {
                                relatedContentsY = (CommonStructure.FilterInfo) ResponseParser.parse(relatedContentsYRequestId);

                                if (relatedContentsY != null) {
                                    // resultCode 0 posts the list as kind 2; 9001 only logs and
                                    // leaves the fragment as it is; any other code clears the list
                                    // with a null kind-2 result and shows the network-disconnected
                                    // toast. A null parse result skips all of these.
                                    if (relatedContentsY.resultCode == 0) {
                                        // No error
                                        uiHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                contentFragment.onResult(relatedContentsY, 2);

                                            }
                                        });

                                    } else if (relatedContentsY.resultCode == 9001) {
                                        CommonUtils.logDebug("EGVideoDEBUG", "RelatedContentsY : No Data");
                                    } else {
                                        uiHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                contentFragment.onResult(null, 2);
                                                DialogHelper.showToast(
                                                        Details.this,
                                                        getText(R.string.network_disconnected),
                                                        Toast.LENGTH_LONG
                                                );
                                            }
                                        });
                                    }
                                }

                                // Soft hide; it does not run when the cast fails, because it is
                                // inside the try block.
                                hideLoadingHandler.sendEmptyMessage(0);
                            } catch (ClassCastException exception) {
                                CommonUtils.logDebug("EGVideoDEBUG", "RelatedContentsY class cast Exception");
                            }
                        }
                    } else if (contentProviderClient.matchesRequest(result, relatedContentsNRequestId)) {
                        if (result.requestType == 316) {
                            try {
                                relatedContentsN = (CommonStructure.FilterInfo) ResponseParser.parse(relatedContentsNRequestId);

                                if (relatedContentsN != null) {
                                    // Same handling as the other related list, with kind 3: 0
                                    // posts the list, 9001 only logs, and any other code clears
                                    // the list and shows a toast.
                                    if (relatedContentsN.resultCode == 0) {
                                        // No error
                                        uiHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                contentFragment.onResult(relatedContentsN, 3);
                                            }
                                        });

                                    } else if (relatedContentsN.resultCode == 9001) {
                                        CommonUtils.logDebug("EGVideoDEBUG", "RelatedContentsN : No Data");
                                    } else {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                contentFragment.onResult(null, 3);
                                                DialogHelper.showToast(
                                                        Details.this,
                                                        getText(R.string.network_disconnected),
                                                        Toast.LENGTH_LONG
                                                );
                                            }
                                        });
                                    }
                                }

                                hideLoadingHandler.sendEmptyMessage(0);
                            } catch (ClassCastException exception) {
                                CommonUtils.logDebug("EGVideoDEBUG", "RelatedContentsN class cast Exception");
                            }
                        }
                        // Favorite
                    } else if (contentProviderClient.matchesRequest(result, favoriteRequestId)) {
                        if (result.requestType == 313) {
                            try {
                                // A null response only logs, resultCode 0 tells the fragment (kind
                                // 1) that the favorite change succeeded, and any other code shows
                                // a short toast with the number.
                                CommonStructure.ErrorDetail response = (CommonStructure.ErrorDetail) ResponseParser.parse(favoriteRequestId);

                                if (response == null) {
                                    CommonUtils.logDebug("EGVideoDEBUG", "Favorite response is null");
                                } else if (response.resultCode == 0) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            contentFragment.onResult(null, 1);
                                        }
                                    });
                                } else {
                                    Toast.makeText(Details.this, "Error code : " + response.resultCode, Toast.LENGTH_SHORT).show();
                                }
                            } catch (ClassCastException exception) {
                                CommonUtils.logDebug("EGVideoDEBUG", "Favorite class cast Exception");
                            }

                            // Outside the try block, so the dialog is also soft-hidden after a
                            // cast failure.
                            hideLoadingHandler.sendEmptyMessage(0);
                        }
                    } else if (contentProviderClient.matchesRequest(result, purchaseRequestId)) {
                        if (result.requestType == 502) {
                            // sendRequest opened the dialog for type 502, so it is forced shut
                            // before the reply is parsed.
                            hideLoading(true);

                            try {
                                productPurchaseRequest = (CommonStructure.ProductPurchaseRequest)ResponseParser.parse(purchaseRequestId);

                                if (productPurchaseRequest != null) {
                                    uiHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Kind 5 hands the purchase request data to the
                                            // fragment to continue the purchase.
                                            contentFragment.onResult(productPurchaseRequest, 5); // Buy Product
                                        }
                                    });
                                } else {
                                	  // A missing purchase object ends the page after a toast, the
                                	  // same way a missing product does.
                                	  DialogHelper.showToast(
                                              Details.this,
                                              getString(R.string.network_or_server_unstable),
                                              Toast.LENGTH_LONG
                                      );
                                      finishHandler.sendEmptyMessage(0);
                                }

                                hideLoadingHandler.sendEmptyMessage(0);
                            } catch (ClassCastException exception) {
                                CommonUtils.logDebug("EGVideoDEBUG", "RequestIdPurchase class cast Exception");
                            }
                        }
                    }
                }
            } 
            else if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                // Without the extra the id is -1, and that value is still passed to onProgress.
                long requestId = intent.getLongExtra("request_id", -1L);

                contentFragment.onProgress(requestId);

            }
        }
    };

    /**
     * Creates the client on first use, then sends the request and stores the returned id in the
     * field for that request type so that responseReceiver can match the reply. Types other than
     * 305, 313, 315, 316 and 502 are dropped without being sent.
     */
    public void sendRequest(int requestType, Bundle data) {
        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(this);
        }

        switch (requestType) {
            case 305:
                productInfoRequestId = contentProviderClient.sendRequest(305, data);
                break;
                
            case 502:
                // Only the purchase request opens the dialog here; callers open it for the other
                // types themselves.
                showLoading(false, true);
                purchaseRequestId = contentProviderClient.sendRequest(502, data);
                break;
                
            case 313:
                favoriteRequestId = contentProviderClient.sendRequest(313, data);
                break;
                
            case 315:
                relatedContentsYRequestId = contentProviderClient.sendRequest(315, data);
                break;
                
            case 316:
                relatedContentsNRequestId = contentProviderClient.sendRequest(316, data);
                break;
                
            default:
                /* Do nothing */
                break;
        }
    }

    /**
     * Sets the content view before super.onCreate, registers for responses and NFC, and checks
     * server and network state; it then reads the product from the intent, adds the fragment and
     * requests the details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        super.onCreate(savedInstanceState);

        // Register response receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        // Receives both response actions for the activity's lifetime; onDestroy unregisters it.
        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);

        // The NFC message is built only when a peer asks for it, and it is null until product
        // details are loaded.
        nfcHelper = new NfcHelper(this);
        nfcHelper.setNdefMessageCallback(new NfcAdapter.CreateNdefMessageCallback() {

            @Override
            public NdefMessage createNdefMessage(NfcEvent event) {
                if (productInfo == null) {
                    return null;
                }

                return nfcHelper.createMessage(NFC_MESSAGE_TYPE,
                        productInfo.detail.id,
                        productInfo.detail.productType,
                        storeType);
            }
        }, this);

        // Checking Country Status
        if (serverState == 3) {
            // The checks run in order: serverState 3 finishes without a message; networkState 1 or
            // 2 shows a no-network toast and finishes; serverState 1 records last error 20 and
            // finishes while keeping shared services for the entry screen.
            finish();
        } else if (networkState == 1 || networkState == 2) {
            DialogHelper.showToast(
                    Details.this,
                    getString(R.string.no_connect_network),
                    Toast.LENGTH_LONG
            );
            finish();
        } else if (serverState == 1) {
            DialogHelper.showToast(
            		Details.this, 
            		getString(R.string.not_supported_country), 
 		            Toast.LENGTH_LONG
            );
            CommonUtils.setLastError(this, 20);
            returningToEntry = true;
            finish();
        } else {
            Intent intent = getIntent();
            if(intent == null) {
                CommonUtils.logDebug("EGVideoDEBUG","Details Intent NULL");
                finish();
            } else {
            	// External launch actions reset storeType to 0, so that it is derived from the
            	// product type further down.
            	if ((intent.getAction() != null) && (intent.getAction().equals("com.sec.everglades.videos.launch.detail")
            			|| intent.getAction().equals("com.sec.everglades.videos.launch.event"))) {
            		storeType = 0;
            		String productId = null;
            		int productType = -1;
            		// When LaunchHelper is enabled, the extras are read only for an indexer of 0
            		// or more, after applyIndexer; for a negative indexer the id stays null, and
            		// the page then finishes.
            		if (LaunchHelper.isEnabled()) {
            			int indexer = intent.getIntExtra("intent_result_indexer", -1);
            			CommonUtils.logDebug("EGVideoAPP", "Detail k*****ex = " + indexer);
            			if (indexer >= 0) {
            				LaunchHelper.applyIndexer(Details.this, indexer);

            				productId = LaunchHelper.decodeValue(intent.getStringExtra("launch_detail_productid"));
            				productType = LaunchHelper.resolveProductType(intent.getIntExtra("launch_detail_producttype", -1));
            			}
            		} else {
            			productId = intent.getStringExtra("launch_detail_productid");
            			productType = intent.getIntExtra("launch_detail_producttype", -1);
            		}
            		// Reset first, so that a missing, empty or non-numeric id ends up as -1: "42"
            		// gives 42, while "4x" throws, is logged and leaves -1.
            		this.productId= -1;
            		if (productId != null && productId.length() > 0) {
            			try {
            				this.productId = Integer.valueOf(productId);
            			} catch (NumberFormatException ne) {
            				CommonUtils.logError("EGVideoAPP", "launch_detail_productid is not number format");
            			}
            		}
            		CommonUtils.logDebug("EGVideoAPP", "ACTION_LAUNCH_DETAIL_TO_VIDEO Details productId = " + productId + ", productType = " + productType);
            		// Types 1 to 5 are padded to two digits, so 5 becomes "05"; any other value
            		// gives null, which finishes the page below.
            		if (1 <= productType && productType <= 5) {
            			this.productType = String.format("%02d", productType);
            		} else {
            			this.productType = null;
            		}

            		// A missing quality counts as 1 and gives "02"; 2 gives "01"; any other value
            		// leaves productQuality unchanged.
            		int q = intent.getIntExtra("intent_result_quality", 1);
            		if (q == 1) {
            			this.productQuality = "02";
            		} else if (q == 2) {
            			this.productQuality = "01";
            		}
            	} else {
            		// Internal launches carry typed extras directly; a missing store_type reads as
            		// 0 and is derived below.
            		storeType = intent.getIntExtra("store_type", 0);
            		productId = intent.getIntExtra("product_id", -1);
            		productType = intent.getStringExtra("product_type");
            		productQuality = intent.getStringExtra("product_quality");
                }

            	// Without an id or a type no fragment is added and no request is sent.
            	if (productId == -1 || productType == null) {
            		CommonUtils.logDebug("EGVideoAPP","Details ProductID  = " + productId);
            		CommonUtils.logDebug("EGVideoAPP","Details mProducType  = " + productType);
            		finish();
                } else {
                    // For storeType 0, type "01" picks store type 1 (ProductFragment); any other
                    // type picks 2, which addFragment turns into a TvShowFragment or a
                    // VideoFragment.
                    if (storeType == 0) {
                        if(this.productType.equals("01")){
                            storeType = 1;
                        }else {
                            storeType = 2;
                        }
                    }
                    Bundle bundle = new Bundle();
                    if (productQuality == null) {
                        addFragment(null, storeType);      
                    } else {
                        bundle.putString("product_quality", productQuality);
                        addFragment(bundle, storeType);
                    }

                    // Opened with blockLoading false, so the container stays hidden until the
                    // details arrive and hideLoading shows it.
                    showLoading(false, false);

                    // With serverState 0, handleServerError takes over and no details request is
                    // sent here.
                    if(serverState == 0) {                    
                        handleServerError();
                    } else {
                         if (contentProviderClient == null) {
                            contentProviderClient = ContentProviderClient.getInstance(Details.this);
                        }
                         // contentFragment was just set by addFragment; it is notified before the
                         // details request goes out.
                         contentFragment.onFinished();
                        
                        // When the client is not ready, no request is sent here;
                        // onStoreDataReceived and handleCountryCodeResult also send request 305.
                        if (ContentProviderClient.isReady()) {
                            Bundle b = new Bundle();
                            b.putInt("product_id", productId);
                            sendRequest(305, b);
                            CommonUtils.logDebug("EGVideoDEBUG", "onCreate RequestDetails ProductID = " + productId);
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        // Must run before any showLoading or hideLoading call, because both use videoContainer.
        setContentView(R.layout.video_container);

        videoContainer = (LinearLayout)findViewById(R.id.video_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent i = intent;
        
        if(i == null) {
            CommonUtils.logDebug("EGVideoDEBUG","Details Intent NULL");
            finish();
        } else {
            
            if ((i.getAction() != null) && (i.getAction().equals("com.sec.everglades.videos.launch.detail")
                    || i.getAction().equals("com.sec.everglades.videos.launch.event"))) {
            	storeType = 0;
            	String productId = null;
        		int productType = -1;
            	if (LaunchHelper.isEnabled()) {
            		int indexer = i.getIntExtra("intent_result_indexer", -1);
            		CommonUtils.logDebug("EGVideoAPP", "onNewIntent Detail k*****ex = " + indexer);
            		if (indexer >= 0) {
            			productId = LaunchHelper.decodeValue(i.getStringExtra("launch_detail_productid"));
            			productType = LaunchHelper.resolveProductType(i.getIntExtra("launch_detail_producttype", -1));
                    }
            	} else {
        			productId = i.getStringExtra("launch_detail_productid");
        			productType = i.getIntExtra("launch_detail_producttype", -1);
        		}
            	this.productId = -1;
        		if (productId != null && productId.length() > 0) {
        			try {
        				this.productId = Integer.valueOf(productId);
        			} catch (NumberFormatException ne) {
        				CommonUtils.logError("EGVideoAPP", "launch_detail_productid is not number format");
        			}
        		}
        		CommonUtils.logDebug("EGVideoAPP", "onNewIntent ACTION_LAUNCH_DETAIL_TO_VIDEO Details productType  = " + productId + ", productType = " + productType);
        		this.productType = String.format("%02d", productType);
        		
        		int q = i.getIntExtra("intent_result_quality", 1);
        		if (q == 1) {
        			this.productQuality = "02";
        		} else if (q == 2) {
        			this.productQuality = "01";
        		}
            } else {
	            storeType = i.getIntExtra("store_type", 0);
	            productId = i.getIntExtra("product_id", -1);
	            productType = i.getStringExtra("product_type");
	            productQuality = i.getStringExtra("product_quality");
            }
            if(productId == -1 || productType == null) {
            	CommonUtils.logDebug("EGVideoAPP","onNewIntent Details ProductID  = " + productId);
            	CommonUtils.logDebug("EGVideoAPP","onNewIntent Details mProducType  = " + productType);
            	finish();
            } else {
                // storeType is derived again for the new product; the fragment is not replaced.
                if(storeType == 0) {
                    if("01".equals(productType)){
                        storeType = 1;
                    }else {
                        storeType = 2;
                    }
                }
                
                // Loading is shown only when a request can actually be sent.
                if (ContentProviderClient.isReady()) {
                    showLoading(false, false);
                    Bundle b = new Bundle();
                    b.putInt("product_id", productId);
                    sendRequest(305, b);
                    CommonUtils.logDebug("EGVideoDEBUG", "onCreate RequestDetails ProductID = " + productId);
                }
            }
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

        unregisterReceiver(responseReceiver);

        if (pendingCount <= 0
                && !returningToEntry
                && VideoEntryActivity.getInstance() == null) {
            //Release holding resources
            if (contentProviderClient == null) {
                contentProviderClient = ContentProviderClient.getInstance();
            }

            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
            }

            // With downloads still active, only the content provider service is stopped; the
            // download manager is released but stays referenced, and its service keeps running.
            if (downloadManager != null && downloadManager.hasActiveDownloads()) {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                    contentProviderClient = null;
                    stopService(new Intent(Details.this, ContentProviderService.class));
                }

                downloadManager.release();
            } else {
                // With no active downloads, both services are stopped and caches, dialogs, parser
                // results and app state are all cleared.
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                    contentProviderClient = null;
                    stopService(new Intent(Details.this, ContentProviderService.class));
                }

                if (downloadManager != null) {
                    downloadManager.release();
                    downloadManager = null;
                    stopService(new Intent(Details.this, DownloadService.class));
                }

                if (contentProviderHelper != null) {
                    contentProviderHelper.cleanup();
                    contentProviderHelper = null;
                }

                CacheManager.getInstance().clear();
                DialogHelper.dismissAll();

                ContentProviderHelper.shutdown();
                ResponseParser.clear();
                
                AppStateHelper.clearState();
                AppStateHelper.resetState();
            }
 
            // Release other resources
            releaseResources();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HubStoreDataInfo storeDataInfo;

        switch(requestCode) {
            case 7:
                CommonUtils.logDebug("EGVideoParser","ActivityResult COUNTRYCODE_REQUEST Intent = " + data);
                // Without result data the page shows an error dialog and finishes.
                if(data != null) {
                    storeDataInfo = null;
                	// This follows the same indexer rule as onCreate: a negative indexer leaves
                	// storeDataInfo null, and handleCountryCodeResult then shows an error and
                	// finishes.
                	if (LaunchHelper.isEnabled()) {
                		int indexer = data.getIntExtra("intent_result_indexer", -1);
                		CommonUtils.logDebug("EGVideoAPP", "Detail ActivityResult k*****ex = " + indexer);
                		if (indexer >= 0) {
                			LaunchHelper.applyIndexer(Details.this, indexer);
                			storeDataInfo = StoreInfoParser.parse(
                					LaunchHelper.decodeValue(
                							data.getStringExtra("intent_result_storeinfo")));
                		}
                	} else {
                		storeDataInfo = StoreInfoParser.parse(data.getStringExtra("intent_result_storeinfo"));
                	}

                	CommonUtils.logDebug("EGVideoAPP","Detail ActivityResult resultCode = " + resultCode);
                    // resultCode 5555 offers an update. An essential update is started, a
                    // force-close broadcast is sent and the page finishes; otherwise the update
                    // runs as request 14, and this result data is kept so that case 14 can
                    // complete the store-info handling afterwards.
                    if (resultCode == 5555) {
                        try {
                            CommonStructure.UpdateInfo updateInfo = CommonUtils.parseUpdateInfo("Detail ActivityResult", data);

                            Intent updateIntent = UpdateIntentFactory.createUpdateIntent(
                                    1118, 
                                    updateInfo.appId,
                                    updateInfo.versionCode,
                                    updateInfo.versionName,
                                    updateInfo.contentSize,
                                    updateInfo.downloadUri,
                                    updateInfo.signature,
                                    updateInfo.deltaUri,
                                    updateInfo.deltaSize,
                                    updateInfo.deltaSignature,
                                    updateInfo.updateMessage
                                    );

                            CommonUtils.logDebug("EGVideoAPP","VideoMain INTENT_RESULT_UPDATE_ESSENTIAL = " + data.getBooleanExtra("intent_result_update_essential", false));
                            if (data.getBooleanExtra("intent_result_update_essential", false)) {
                                startActivity(updateIntent);
                                sendBroadcast(new Intent("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE"));
                                finish();
                                return;
                            }

                            startActivityForResult(updateIntent, 14);
                            pendingUpdateIntent = data;
                            return;
                        } catch (Exception e) {
                            // A failure while building the update intent falls through to normal
                            // store-info handling below.
                            CommonUtils.logError("EGVideoAPP","Detail ActivityResult UpdateManager = " + e.getMessage());
                            // do nothing...
                        }
                    }
                   
                    CommonUtils.logDebug("EGVideoParser","Detail ActivityResult COUNTRYCODE_REQUEST storeDataInfo = " + storeDataInfo);
                    handleCountryCodeResult(storeDataInfo, data);
                } else {
                    DialogHelper.showErrorDialog(
                            Details.this,
                            Details.this.getText(R.string.alert_attention),
                            Details.this.getString(R.string.not_enough_main_info),
                            finishHandler
                    );
                }
                // Returns without calling super.onActivityResult for request 7.
                return;
            case 14:
                // Reads the data kept by case 7 before the update activity was started.
                if (LaunchHelper.isEnabled()) {
            		int indexer = pendingUpdateIntent.getIntExtra("intent_result_indexer", -1);
            		CommonUtils.logDebug("EGVideoAPP", "Detail ActivityResult k*****ex = " + indexer);
            		if (indexer >= 0) {
            			LaunchHelper.applyIndexer(Details.this, indexer);
            			storeDataInfo = StoreInfoParser.parse(
            					LaunchHelper.decodeValue(
            							pendingUpdateIntent.getStringExtra("intent_result_storeinfo")));
            		} else {
                		storeDataInfo = null;
            		}
            	} else {
            		storeDataInfo = StoreInfoParser.parse(pendingUpdateIntent.getStringExtra("intent_result_storeinfo"));
            	}
                CommonUtils.logDebug("EGVideoParser","Detail ActivityResult COUNTRYCODE_REQUEST storeDataInfo = " + storeDataInfo);
                handleCountryCodeResult(storeDataInfo, pendingUpdateIntent);
                break;
            case 11:
                // resultCode 1 from favorites sends the fragment kind 6; from settings, kind 7.
                if (resultCode == 1) {
                    contentFragment.onResult(null, 6);
                }
                break;
            case 13:
                if (resultCode == 1) {
                    contentFragment.onResult(null, 7);
                }
                break;
                
            case 4:
            	 // Resends the details request for the current product id, then continues into
            	 // default, which does nothing.
            	 Bundle params = new Bundle();    // create a bundle
                 params.putInt("product_id", productId);
            	 sendRequest(305, params);
            	 
            default:
                /* Do nothing */
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When storeDataInfo is null, the dialog is forced shut and an error dialog finishes the page.
     * Otherwise the store result is parsed, serverState becomes 4, the client and download manager
     * are obtained, and details are requested if the client is ready.
     */
    private void handleCountryCodeResult(HubStoreDataInfo storeDataInfo, Intent data) {
        if (storeDataInfo != null) {
            parseStoreResult("COUNTRYCODE_REQUEST", data);

            // no store data available
            if (getStoreInfo() == null) {
                // These dialogs have no handler, so the page stays open and carries on with the
                // setup below.
                if (data.getBooleanExtra("intent_result_offlinemode", false)) {
                    DialogHelper.showErrorDialog(
                            Details.this,
                            getText(R.string.alert_attention),
                            getString(R.string.no_network_connection),
                            null
                    );
                } else {
                    DialogHelper.showErrorDialog(
                            Details.this,
                            getText(R.string.alert_attention),
                            getString(R.string.not_enough_main_info),
                            null
                    );
                }
            } 
            serverState = 4;
            contentProviderClient = ContentProviderClient.getInstance(Details.this);
            downloadManager = DownloadManager.getInstance(Details.this);
            contentFragment.onFinished();
            
            if (ContentProviderClient.isReady()) {
                Bundle b = new Bundle();
        		b.putInt("product_id", productId);
        		sendRequest(305, b);
            }
            
        } else {
            hideLoading(true);
            DialogHelper.showErrorDialog(
                    Details.this,
                    getText(R.string.alert_attention),
                    getString(R.string.not_enough_main_info),
                    finishHandler
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the three handled items set the result themselves; all others go to the superclass.
        boolean rtn = true;	//do not delete this
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same navigation as backToEntryListener, including the flag that keeps shared
                // services alive in onDestroy.
                Intent intent = new Intent(Details.this, VideoEntryActivity.class);
                if (storeType == 1) {
                    intent.putExtra("launch_page", 10);
                } else {
                    intent.putExtra("launch_page", 11);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Details.this.startActivity(intent);
                returningToEntry = true;
                finish();
                break;


            case R.id.om_favorites:
                CommonUtils.logDebug("EGVideoDEBUG", "om_favorites");
                Intent intent1 = new Intent(Details.this, Favorite.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The favorites screen gets the loaded product's id; its result comes back as
                // request 11.
                intent1.putExtra("product_id", productInfo.detail.id);
                startActivityForResult(intent1, 11);
                break;

            case R.id.om_settings:
                Intent intent2 = new Intent(Details.this, Settings.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Details.this.startActivityForResult(intent2, 13);
                break;

            default:
                rtn = super.onOptionsItemSelected(item);	//do not delete this
                break;
        }

        return rtn;	//do not delete this
    }

    /**
     * Store type 1 gets a ProductFragment; store type 2 gets a TvShowFragment for product type
     * "05", and otherwise a VideoFragment that also reports loading through loadingListener. Any
     * other type adds nothing and leaves contentFragment unchanged.
     */
    public void addFragment(Bundle args, int type) {
        FragmentTransaction transaction = null;
        ContentFragment tempFragment = null;

        if (type == 1) {
            tempFragment = ProductFragment.newInstance(args, fragmentListener, backToEntryListener);
            contentFragment = (ProductFragment) tempFragment;
        } else if (type == 2){
        	if (productType.equals("05")){
                tempFragment = TvShowFragment.newInstance(args, fragmentListener, backToEntryListener);
                contentFragment = (TvShowFragment) tempFragment;
        	}else {
                tempFragment = VideoFragment.newInstance(args, fragmentListener, backToEntryListener);
                contentFragment = (VideoFragment) tempFragment;
                ((VideoFragment)tempFragment).setLoadingListener(loadingListener);
        	}
        }
        // Exceptions from the transaction are caught and ignored, so the page can stay without a
        // fragment.
        if (tempFragment != null) {
            try {
                transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.video_container, tempFragment, tempFragment.getFragmentTag());
                transaction.commit();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onStateChanged(int position) {
    }

    @Override
    public void showLoading(boolean isForRequest, boolean blockLoading) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(Details.this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(Details.this.getString(R.string.sv_loading));
            progressDialog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // When released, Back dismisses and finishes, then returns false; Menu
                        // returns true; other keys and any key press return false; canceled events
                        // return true.
                        boolean rtn = true;

                        if (!event.isCanceled()) {
                            // Return the result only if the event is actually released
                           	if (KeyEvent.ACTION_UP == event.getAction()) {
                                if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
                                    dialog.dismiss();
                                    dialog.cancel();
                                    finish();
                                }
                                if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                    return rtn;
                                }
                            }
                            rtn = false;
                        }

                        return rtn;
                    }
                }
            );

            // blockLoading true keeps the page visible under the dialog, as for user actions;
            // false hides it, as for the first load.
            if (blockLoading) {
            	videoContainer.setVisibility(View.VISIBLE);
            } else {
            	videoContainer.setVisibility(View.GONE);
            }

            try {
                // If the window is already gone, the BadTokenException is logged and the dialog
                // reference stays set.
                progressDialog.show();
            } catch (WindowManager.BadTokenException bt) {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean forceClose) {

    	CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + forceClose);

        // Returns early when there is no dialog, when a soft hide comes before any product has
        // loaded, or while a VideoFragment blocks loading; for example, hideLoading(false) before
        // the first details does nothing, and hideLoading(true) still does nothing while
        // loadingBlocked is true.
        if (progressDialog == null || (!forceClose && !productLoaded) || loadingBlocked) {
            return;
        }

        try {
            progressDialog.dismiss();
            progressDialog.cancel();

            progressDialog = null;
        } catch (Exception e) {
            // do nothing...
        }

        // Shows the container again in case showLoading hid it.
        videoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStoreDataReceived(int resultCode) {
        if (resultCode != 1) {
            Bundle b = new Bundle();
            b.putInt("product_id", productId);
            sendRequest(305, b);
            CommonUtils.logDebug("EGVideoDEBUG", "abReceiverStoreDatA RequestDetails ProductID = " + productId);
        }
    }

    @Override
    public void onError(int fromType, String message) {
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isLoading() {
        return (progressDialog != null);
    }
}
