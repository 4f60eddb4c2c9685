/*
 * Shows the product list under one parent product in a ProductListFragment, fetching it with
 * request type 305 through the content provider client and receiving the answer by broadcast.
 * onCreate registers the receiver, closes the screen on bad server or network state, reads store
 * type, list type, product id and parent title from the launching intent, adds the fragment and
 * puts up a modal loading dialog before sending the request. The receiver matches answers against
 * requestId, parses them and picks between filling the list, an empty state or an error dialog.
 * requestId, responseOk and loadingDialog are the state these paths share.
 */
package com.samsung.everglades.video.activity;

import android.app.Fragment;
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
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.ProductListFragment;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class TvSeasonList extends BaseActivity2 {

    /**
     * Non-null means a dialog is on screen: showLoading builds one only while this is null,
     * hideLoading sets it back to null, and isLoading just tests it.
     */
    ProgressDialog loadingDialog = null;

    /**
     * Gates hideLoading(false): the dialog only closes on a normal response while this is true;
     * every parsed response sets it true again.
     */
    private boolean responseOk = true;

   
    private String parentTitle = null;

    Handler uiHandler = new Handler();

    ProductListFragment listFragment;

    

    /**
     * Read from the "list_type" extra (default 0) and passed unchanged to the fragment.
     */
    int listType;

    /**
     * Id returned by the last client.sendRequest; success responses that matchesRequest does
     * not match to it are ignored, so every resend must overwrite this field.
     */
    private long requestId;

    /**
     * From the "product_id" extra, default -1; sent as the "product_id" value of every 305
     * request, including the resend after a ClassCastException.
     */
    private int productId;
    
   
    /**
     * Given to ResponseDispatcher.dispatchError; it switches on msg.arg1 and acts only when
     * msg.what is 1. arg1 0, 1 or 2 forwards action 3 to onMessageReceived, which does nothing
     * here; arg1 9 opens a web page with ACTION_VIEW.
     */
    private Handler dispatchHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.arg1){
            case 0:
            case 1:
            case 2:
                if(msg.what == 1){                 
                    onError(3,null);
                }                               
                break;    

            case 9:
                if(msg.what == 1){                 
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
                }   
                break;
            }   
        };
    };

    /**
     * Reopens the loading dialog before a retry; showLoading returns early while a dialog exists,
     * so this only has an effect after the error path closed it.
     */
    private final Handler reloadHandler = new Handler(){
        public void handleMessage(Message msg) {

            showLoading(false, false);

        };
    };

    /**
     * what 1 (sent after an error response) force-closes the dialog and also closes the screen if
     * responseOk is false; any other what (0 after a success response) closes the dialog only
     * while responseOk is true.
     */
    private final Handler loadingHandler = new Handler(){
        public void handleMessage(Message msg) {
            
            if(msg.what == 1){
                hideLoading(true); 
                if(responseOk == false){
                    finish();   
                }
            }else{
                hideLoading(false);
            }           
        };
    };

    /**
     * Handed to the access-denied dialog; any message it receives closes the screen.
     */
    public final Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            TvSeasonList.this.finish();  
        }
    };

    /**
     * Only what 1 closes the screen; it is sent directly when parsing yields null and is also
     * passed to the error dialog.
     */
    private final Handler errorHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what)
            {
            case 1:
                finish();   
                break;                
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_container);
        
        // Registered before the early-return checks, so the unconditional unregisterReceiver in
        // onDestroy always has a matching registration even when onCreate finishes at once.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        intentFilter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        CommonUtils.registerOwnReceiver(this, responseReceiver, intentFilter);

        // serverState and networkState are inherited; state 3 closes the screen silently, network
        // state 1 or 2 closes it with a toast.
        if (serverState == 3) {
            finish();
            return;
        }

        if (networkState == 1 || networkState == 2) {
            DialogHelper.showToast(this, getString(R.string.no_connect_network), Toast.LENGTH_LONG);
            finish();
            return;
        }
        

        Intent intent = getIntent();
        if(intent == null){
            CommonUtils.logDebug("EGVideoDEBUG", "StoreList Intent NULL");
            finish();
            return;
        }
       

        storeType = intent.getIntExtra("store_type", 0);
        listType = intent.getIntExtra("list_type",0);
        productId = intent.getIntExtra("product_id",-1);
        parentTitle = intent.getStringExtra("parent_product_title");
        
        // The fragment starts with a null bundle and no data; showProduct or setState fills it
        // once the response arrives.
        showListFragment(null,storeType,listType, parentTitle);

        showLoading(false, false);

        // If the client is not ready nothing is sent yet; onStoreDataReceived sends the same
        // request later.
        if (ContentProviderClient.isReady()) {
            requestProducts(305);
        }    
    }
    

    /**
     * Handles two broadcasts: request results, which may show data, dialogs or trigger a retry,
     * and image updates, which are forwarded to the fragment.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        
        @Override
            public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            
            String action = intent.getAction();
            
            if(action == null){
                return;
            }
            
            if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                Bundle data = intent.getExtras();
                // client is inherited and stays null until requestProducts runs, so results
                // arriving before that are dropped.
                if(data == null || contentProviderClient == null){
                    return;
                }
                final RequestMessage msg = contentProviderClient.parseMessage(data);  
                
                boolean success = data.getBoolean("response_msg");          
                if(!success){
                    CommonUtils.logDebug("EGVideoDEBUG", "MH_RSP_MSG_RESULT");
                    int errorCode = data.getInt("error_code");
                    String errorMessage = data.getString("error_msg");
                    // general action for with code and message
                    ResponseDispatcher.dispatchError(TvSeasonList.this,requestTag,errorCode, errorMessage, dispatchHandler);

                    // Closes the dialog after any failure, whichever request it belonged to.
                    loadingHandler.sendEmptyMessage(1);
                    
                    // Error code 10 triggers one retry only if the failed message was not itself
                    // the retry (retryRequestId), store data is not loading, the network is up and
                    // a session token exists, which keeps it from looping; the dialog is reopened
                    // first.
                    if(errorCode == 10){
                        if(!contentProviderClient.matchesRequest(msg,lastRequestId) &&
                        loadState != LoadState.Server_Data_Loading && 
                        CommonUtils.isNetworkAvailable(TvSeasonList.this) &&
                        CommonUtils.getSessionToken() != null){    
                            reloadHandler.sendEmptyMessage(0);
                            retryRequest();
                        }
                    }
                }else{
                    // Successful answers for other requests are ignored and leave the dialog as it
                    // is.
                    if (contentProviderClient.matchesRequest(msg,requestId)) {
                        Object obj;
                        try {
                            // The parsed object is cast to ProductInfo below; a result of another
                            // type throws ClassCastException, handled by resending.
                            obj = ResponseParser.parse(msg.requestId);
                            if (obj != null) {                                
                                final CommonStructure.ProductInfo productInfo = (CommonStructure.ProductInfo)obj;
                                responseOk = true;
                                // Branches are tried in order: code 0 with a non-zero resultCode
                                // shows the list; code 5029 shows access denied; code 9001 or
                                // resultCode 0 puts the fragment in state 3; anything else shows
                                // an error dialog. For example code 0 with resultCode 0 fails the
                                // first test and reaches setState(3).
                                if (productInfo.resultCode == 0 && productInfo.result.resultCode != 0) {
                                    // Fragment updates are queued on uiHandler rather than run
                                    // inline.
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            listFragment.showProduct(productInfo, 0);
                                        }
                                    });
                                } else  if (productInfo.resultCode == 5029) {
                                    DialogHelper.showErrorDialog(TvSeasonList.this, getText(R.string.access_denied), productInfo.errorMsg, finishHandler);
                                } else if (productInfo.resultCode == 9001 || productInfo.result.resultCode == 0) {   
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            listFragment.setState(3);
                                        }
                                    });
                                } else {
                                    final CommonStructure.ProductInfo finalProductInfo = productInfo;
                                    // The error text is built from the server message and code
                                    // together.
                                    String errorText = CommonUtils.getErrorMessage(context,finalProductInfo.errorMsg,finalProductInfo.resultCode);
                                    DialogHelper.showErrorDialog(TvSeasonList.this, 
                                            errorText,
                                            errorHandler);
                                }
                            }else{
                                // A null parse result is treated as an unstable network or server:
                                // a toast, then the screen closes.
                                DialogHelper.showToast(TvSeasonList.this, getString(R.string.network_or_server_unstable), Toast.LENGTH_LONG);
                                errorHandler.sendEmptyMessage(1);  
                            }
                            
                            // Runs after every branch above but not after a ClassCastException, so
                            // the dialog stays up while the resend is pending.
                            loadingHandler.sendEmptyMessage(0);
                        } catch (ClassCastException e) {  
                            // Resends the same 305 request and stores the new id so that its
                            // answer passes matchesRequest.
                            Bundle bundle = new Bundle();
                            bundle.putInt("product_id", productId);
                            requestId = contentProviderClient.sendRequest(305,bundle);
                        } 
                    }
                }
            } else if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                // This local requestId shadows the field; it identifies the image request and only
                // goes to the fragment.
                long requestId = intent.getLongExtra("request_id", -1);
                listFragment.onImageUpdated(requestId);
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
        
        // Matches the registration at the start of onCreate.
        unregisterReceiver(responseReceiver);
    }
    
    
    /**
     * Keeps the new fragment in listFragment before adding it to video_container under its own
     * tag; an exception from the transaction is swallowed, leaving listFragment set but possibly
     * not attached.
     */
    public void showListFragment(Bundle b,int sType, int lType, String parentTitle){
        listFragment = ProductListFragment.newInstance(b,sType,lType, parentTitle);
        Fragment f = listFragment;
        try{
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.video_container, f, listFragment.getFragmentTag());
        ft.commit();    
        }catch(Exception e){}
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public  boolean isLoading(){
        if(loadingDialog != null) return true;
    
        return false;
    }

    /**
     * Both flags are ignored. Builds a non-cancelable dialog only when none exists; releasing Back
     * closes the dialog and the screen, Menu and canceled key events are consumed. A
     * BadTokenException is only logged and the reference kept, so isLoading still reports true.
     */
    @Override
    public  void showLoading(boolean abForce, boolean abBack) {
        
        if (loadingDialog == null) {

            loadingDialog = new ProgressDialog(TvSeasonList.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sv_loading));
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {

                    boolean bRet = false;

                    if (!event.isCanceled()) {

                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                finish();
                            }

                            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                bRet = true;
                            }
                        }
                    } else {
                        bRet = true;
                    }
                    return bRet;
                }

            });

            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException abe) {
                CommonUtils.logError("EGVideoDEBUG",
                        "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
       

    }

    /**
     * Store data arriving means the client can now be used, so the product request is sent here
     * when onCreate could not send it.
     */
    @Override
    public void onStoreDataReceived(int state) {
        requestProducts(305);
    }

    @Override
    public void onError(int action_Type, String message) {
     

    }

    @Override
    public void onRefresh() {
        

    }
    

    /**
     * Closes the dialog if forced or if the last response was ok; dismissal exceptions are
     * swallowed and then loadingDialog stays set.
     */
    @Override
    public  void hideLoading(boolean forceClose) {
       
        CommonUtils.logDebug("EGVideoDEBUG" , "abHideLoading forceClose = " + forceClose);
        
        if (loadingDialog != null) {
            if (forceClose || responseOk) {    
                try {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                    loadingDialog = null;
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Gets the client singleton on first use; only type 305 is handled, with the product id in the
     * bundle, and any other value sends nothing.
     */
    public void requestProducts(int abProductType) {

        if (contentProviderClient == null) {
            contentProviderClient = ContentProviderClient.getInstance(TvSeasonList.this);
        }
  
        switch(abProductType){
        case 305:
               Bundle bundle = new Bundle();
               bundle.putInt("product_id", productId);
               
               requestId = contentProviderClient.sendRequest(305,bundle);
        
           
            break; 
        }  
    }


}
