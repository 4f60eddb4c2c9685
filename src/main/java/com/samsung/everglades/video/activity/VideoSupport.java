/*
 * Acts as a short-lived screen that waits for store data and then opens details, settings or
 * sign-in, chosen by the "vp_support_state" extra. onCreate maps that extra to requestState, shows
 * a loading dialog and, if the client is already ready, finishes the request at once; otherwise
 * onStoreDataReceived calls finishRequest later. onActivityResult handles country-code results (7)
 * and update-manager results (14) by parsing store info and passing it to handleCountryResult,
 * which either carries out the pending request or reports the problem and closes. requestState
 * marks the pending request, and most paths reset it to Not_Request before opening the target so
 * it opens only once.
 */
package com.samsung.everglades.video.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonStructure.RequestType;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.download.DownloadManager;
import com.sec.everglades.launch.LaunchHelper;
import com.sec.everglades.launch.StoreInfoParser;
import com.sec.everglades.launch.UpdateIntentFactory;
import com.sec.everglades.datastructure.HubStoreDataInfo;

public class VideoSupport extends BaseActivity2 {

    private ProgressDialog loadingDialog = null;
    
    /**
     * The country-code result kept when the update manager is started with request code 14; case
     * 14 reads its store info from this intent, not from its own result.
     */
    private Intent updateIntent;
        
    /**
     * The pending target; Not_Request means nothing more to open.
     */
    private RequestType requestState = RequestType.Not_Request;
    int productId = -1;
    String productType = null;
    /**
     * Snapshot of the "tv_show_yn" preference taken in onCreate, compared later by
     * notifyShowYnChanged.
     */
    String showYn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        showYn = CommonUtils.getPreference(this, "tv_show_yn");
        
        Intent intent = getIntent();                
        
        // A missing extra gives -1, which maps to Not_Request and closes the screen at once.
        requestState = toRequestState(intent.getIntExtra("vp_support_state",-1));
        
        productId = intent.getIntExtra("product_id",-1);
        productType = intent.getStringExtra("product_type");
        
        if(requestState == RequestType.Not_Request){
            finish(); 
        }else{
            
            // The dialog goes up before the server check, so handleServerError runs with it on
            // screen.
            showLoading(false, false);
                          
            // Server state 3 or 0 is handed to the inherited handleServerError and nothing else is
            // done.
            if(serverState == 3 || serverState == 0){
                handleServerError();               
                return;
            }
            
            if (contentProviderClient == null) {
                contentProviderClient = ContentProviderClient.getInstance(this);
            }
            
            // Ready means store data is already present, so the request finishes with isExpected
            // true; otherwise onStoreDataReceived does it later.
            if(ContentProviderClient.isReady()){
                finishRequest(0,true);
            }
        }
    }
    
    /**
     * Compares against enum ordinals; for example a value equal to Request_Setting.ordinal()
     * returns Request_Setting, while -1 or any unlisted value, including Not_Request's own
     * ordinal, returns Not_Request.
     */
    private RequestType toRequestState(int state)
    {
        if( state == RequestType.Request_Detail.ordinal() )
            return RequestType.Request_Detail;
        else if( state == RequestType.Request_Setting.ordinal() )
            return RequestType.Request_Setting;
        else if( state == RequestType.Request_SignIn.ordinal() )
            return RequestType.Request_SignIn;
        else 
            return RequestType.Not_Request;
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();       
        
    }
    
    /**
     * Results 14 and 7 both end in handleCountryResult; 4 opens the pending target directly.
     * storeDataInfo stays null unless parsing runs, which handleCountryResult treats as an
     * unsupported country.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        HubStoreDataInfo storeDataInfo = null;
        
        
        
        switch (requestCode) {
        case 14:
        {
            // With the indexer on, store info is decoded only when a non-negative index was
            // returned; a negative index leaves storeDataInfo null.
            if (LaunchHelper.isEnabled() == true) 
            {
                int nIndex = updateIntent.getIntExtra("intent_result_indexer", -1);
                CommonUtils.logDebug("EGVideoAPP", "VideoSupport ActivityResult REQUEST_CODE_UPDATE_MANAGER k*****ex = " + nIndex);
            
                if (nIndex >= 0) {
                    LaunchHelper.applyIndexer(this, nIndex);
                    storeDataInfo = StoreInfoParser.parse(LaunchHelper.decodeValue(updateIntent.getStringExtra("intent_result_storeinfo")));
                }
            } 
            else 
            {
                storeDataInfo = StoreInfoParser.parse(updateIntent.getStringExtra("intent_result_storeinfo"));
            }
            
            CommonUtils.logDebug("EGVideoParser", "VideoSupport REQUEST_CODE_UPDATE_MANAGER storeDataInfo = " +  storeDataInfo);
            
            handleCountryResult(storeDataInfo, updateIntent);
            
        }
           break;
           
        // Closes the dialog, opens the pending details or settings once, and always closes the
        // screen.
        case 4:
        {
            hideLoading(true);
            
            if (requestState == RequestType.Request_Detail) {
                requestState = RequestType.Not_Request;
                openDetails(productId, productType);
            } else if (requestState == RequestType.Request_Setting) {
                requestState = RequestType.Not_Request;
                openSettings();
            }
            finish();
        }
            break;
        
        case 7 :
        {
            CommonUtils.logDebug("EGVideoParser", "VideoSupport ActivityResult COUNTRYCODE_REQUEST Intent = " +  intent);
            
            // A null result shows an attention dialog; its finishHandler still opens the pending
            // target before closing.
            if(intent == null) {            
                hideLoading(true);                  
                DialogHelper.showErrorDialog(VideoSupport.this, getText(R.string.alert_attention), getString(R.string.not_enough_main_info), finishHandler);
                return;
            } else {
                        
                if (LaunchHelper.isEnabled() == true) 
                {
                    int nIndex = intent.getIntExtra("intent_result_indexer", -1);
                    CommonUtils.logDebug("EGVideoAPP", "VideoSupport ActivityResult k*****ex = " + nIndex);
                
                    if (nIndex >= 0) {
                        LaunchHelper.applyIndexer(this, nIndex);
                        storeDataInfo = StoreInfoParser.parse(LaunchHelper.decodeValue(intent.getStringExtra("intent_result_storeinfo")));
                    }
                } 
                else 
                {
                    storeDataInfo = StoreInfoParser.parse(intent.getStringExtra("intent_result_storeinfo"));
                }
                
                CommonUtils.logDebug("EGVideoAPP", "VideoSupport ActivityResult resultCode = " + resultCode);
                
                // 5555 means an update is offered: an update intent of type 1118 is built from the
                // detail info. If the update is essential it is started, a force-close broadcast
                // is sent and the screen closes; otherwise it is started for result 14 and this
                // intent is kept for that result. Both paths return, skipping handleCountryResult
                // and the super call; an exception falls through to handleCountryResult with the
                // store info already parsed.
                if (resultCode == 5555) {
                    try{
                        CommonStructure.UpdateInfo updateInfo = CommonUtils.parseUpdateInfo("VideoSupport ActivityResult", intent);
                        
                        Intent updateManagerIntent = UpdateIntentFactory.createUpdateIntent(1118, 
                                                                                updateInfo.appId, 
                                                                                updateInfo.versionCode, 
                                                                                updateInfo.versionName, 
                                                                                updateInfo.contentSize, 
                                                                                updateInfo.downloadUri, 
                                                                                updateInfo.signature, 
                                                                                updateInfo.deltaUri, 
                                                                                updateInfo.deltaSize, 
                                                                                updateInfo.deltaSignature,
                                                                                updateInfo.updateMessage);
                        
                        CommonUtils.logDebug("EGVideoAPP", "VideoMain INTENT_RESULT_UPDATE_ESSENTIAL = " + intent.getBooleanExtra("intent_result_update_essential", false));
                        if (intent.getBooleanExtra("intent_result_update_essential", false)) {
                            startActivity(updateManagerIntent);
                            
                            sendBroadcast(new Intent("com.samsung.everglades.ACTION_FORCE_CLOSE_EVERGLADES_SUICIDE"));                    
                            finish();
                            return;
                        } 
                        
                        startActivityForResult(updateManagerIntent, 14);
                        updateIntent = intent;
                         
                        return;
                    } catch (Exception e){
                        CommonUtils.logError("EGVideoAPP", "VideoSupport ActivityResult UpdateManager = " + e.getMessage());
                    }
                }        
                
                CommonUtils.logDebug("EGVideoParser", "VideoSupport ActivityResult COUNTRYCODE_REQUEST storeDataInfo = " +  storeDataInfo);
                
                handleCountryResult(storeDataInfo, intent);
            }
            break;
        }
        
        default:
            break;
        
        }
        
        // Reached for results 4, 14 and 7 without an early return, and for any other code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Non-null store info with account store info present proceeds with the pending request;
     * missing account store info shows an attention dialog; null store info resets the country,
     * refreshes the main screen and closes.
     */
    private void handleCountryResult(HubStoreDataInfo storeDataInfo, Intent intent) {
        
        if(storeDataInfo != null) {
            parseStoreResult("COUNTRYCODE_REQUEST", intent);
            
            // account is inherited; with store info the server state becomes 4 and a fresh client
            // is fetched. If that client is not ready the screen stays open and
            // onStoreDataReceived finishes the request later.
            if (getStoreInfo() != null) {
                serverState =  4 ;
                retryRequest();
                
                contentProviderClient = ContentProviderClient.getInstance(VideoSupport.this);
                
                if (ContentProviderClient.isReady()) {
                    if (requestState == RequestType.Request_Detail) {
                        requestState = RequestType.Not_Request;
                        openDetails(productId, productType);
                    } else if (requestState == RequestType.Request_Setting) {
                        requestState = RequestType.Not_Request;
                        openSettings();
                    }
                    finish();
                }
            
                downloadManager = DownloadManager.getInstance(VideoSupport.this);
            } else {
                hideLoading(true);
                
                // The offline flag from the result intent picks between the no-network and
                // missing-info messages; both dialogs end in finishHandler.
                if (intent.getBooleanExtra("intent_result_offlinemode", false) == true) {
                    DialogHelper.showErrorDialog(VideoSupport.this, getText(R.string.alert_attention), getString(R.string.no_network_connection), finishHandler);
                } else {
                    DialogHelper.showErrorDialog(VideoSupport.this, getText(R.string.alert_attention), getString(R.string.not_enough_main_info), finishHandler);
                }
            }
        } else {
            hideLoading(true);
            // Marks network state 3 and server state 1 before resetting the stored country, then
            // tells the main screen to refresh with main_refresh 2.
            networkState = 3;
            serverState =  1 ;
            
            CommonUtils.setLastError(this, 20);
            
            DialogHelper.showToast(this, getString(R.string.not_supported_country), Toast.LENGTH_LONG);
            
            Intent iintent = new Intent("com.samsung.everglades.video.ACTION_MAIN_SCREEN_REFRESH");
            iintent.putExtra("main_refresh", 2);
            this.sendBroadcast(iintent);
     
            finish();
        }        
    }
    
    /**
     * Unlike the other paths this does not reset requestState; it opens the pending details or
     * settings and then always closes the screen.
     */
    private final Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(requestState == RequestType.Request_Detail){
                openDetails(productId, productType);
            }else if(requestState == RequestType.Request_Setting){
                openSettings();
            }                
            finish();   
        }
    };
    
   
    /**
     * Broadcasts a main-screen refresh with main_refresh 1 only when the preference differs from
     * the snapshot, then updates the snapshot so a repeated call with no change sends nothing.
     */
    private void notifyShowYnChanged()
    {
        String newShowYn = CommonUtils.getPreference(this, "tv_show_yn");
        
        if( !showYn.equals(newShowYn) ) {
            Intent iintent = new Intent("com.samsung.everglades.video.ACTION_MAIN_SCREEN_REFRESH");
            iintent.putExtra("main_refresh", 1);
            this.sendBroadcast(iintent);
        }
            
        showYn = newShowYn;
    }

    /**
     * Does nothing when the id is -1 or the type is null. Type "01" sends store_type 1 and any
     * other type sends 2, so "02" gives store_type 2.
     */
    private void openDetails(int productId, String productType) {
        if (productId != -1 && productType != null){

            Intent intent = new Intent(this, Details.class);
            intent.putExtra("product_id", productId);
            if (productType.equals("01")) {
                intent.putExtra("product_type", productType);
                intent.putExtra("store_type", 1);
            } else {
                intent.putExtra("product_type", productType);
                intent.putExtra("store_type", 2);
            }
            
            startActivity(intent);
        }
    }

    /**
     * isExpected is true when called from onCreate and false from onStoreDataReceived. The dialog
     * is hidden except when unexpected with state 1, which keeps the screen waiting. For
     * Request_Detail, state 0 hides the dialog, opens details and closes; state 1 keeps everything
     * open for the next call.
     */
    private void finishRequest(int store_data_info_state, boolean isExpected){
        
        boolean bFinish = true;
        
        if(isExpected || store_data_info_state != 1){
            hideLoading(true);
        }
        
        if(requestState == RequestType.Request_SignIn){
            // sign-in requests only close this screen when the store data did not arrive
            if(isExpected){
                openSignIn(false);
                bFinish = false;
            }else{
                if(store_data_info_state == 0){
                    openSignIn(false);
                    bFinish = false;
                }else if(store_data_info_state == 1){
                    bFinish = false;
                }
            }
            // Reset in every sign-in case, so a later call finds no sign-in request pending.
            requestState = RequestType.Not_Request;
            
        }else if(requestState == RequestType.Request_Detail){        
            
            if(isExpected){
                requestState = RequestType.Not_Request;
                openDetails(productId, productType);
            }else{
                if(store_data_info_state != 1){
                    requestState = RequestType.Not_Request;
                    
                    openDetails(productId, productType);
                }else{
                    bFinish = false;
                }
            }
            
        }else if(requestState == RequestType.Request_Setting){
            
            if(isExpected){                
                openSettings();
            }else{
                if(store_data_info_state != 1){                   
                    openSettings();      
                }else{
                    bFinish = false;
                }
            }
        }
        
        // False only where a sign-in screen was opened or the data state was 1; Not_Request falls
        // through and closes.
        if(bFinish){       
            finish();
        }
    }
    
    /**
     * Same dialog as elsewhere; both flags are ignored and Back on release closes the dialog and
     * the screen.
     */
    @Override
    public  void showLoading(boolean abForce, boolean abBack) {
        
        if (loadingDialog == null) {

            loadingDialog = new ProgressDialog(VideoSupport.this);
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

    /**
     * forceClose is only logged; the dialog is always dismissed and the reference cleared, with
     * errors logged.
     */
    @Override
    public void hideLoading(boolean forceClose) {
        
        CommonUtils.logDebug("EGVideoDEBUG" , "abHideLoading forceClose = " + forceClose);
        
        if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                    loadingDialog = null;
                } catch (Exception e) {
                    CommonUtils.logError("EGVideoDEBUG", "Occured Progress Dismiss Exception = " + e.getMessage());
                }
        }
    }

    @Override
    public void onStateChanged(int state) {
       
    }

    /**
     * Any message closes the screen.
     */
    @Override
    public void onError(int action_Type, String message) {
        finish();
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public boolean isLoading() {
        
        if(loadingDialog != null) return true;
        
        return false;
    }

    /**
     * Sets server state 5, sends request 414 with the stored hide-purchase product id when that
     * preference is non-null, then completes the pending request with isExpected false so state
     * decides whether to open it.
     */
    @Override
    public void onStoreDataReceived(int state) 
    {
        notifyShowYnChanged();
        
        CommonUtils.logDebug("EGVideoDEBUG" , "mRequestState = " + requestState);
        CommonUtils.logDebug("EGVideoDEBUG", "abReceiverStoreData state = " + state);

        serverState = 5;
        
        //purchase hide pid option request after store data
        String hidePurchasePid = CommonUtils.getPreference(this, "hide_purchase_prudctid");
        if(hidePurchasePid!=null){
            Bundle bundle = new Bundle();
            bundle.putString("hide_purchase_product_id", hidePurchasePid);
            contentProviderClient.sendRequest(414,bundle);
        }
        finishRequest(state, false);
    }
    
    

}
