/*
 * Runs the device de-authorization flow. When the launching intent carries device status "02", it
 * clears the stored status, shows an error dialog, and on that dialog's handler starts a chain of
 * content-provider requests (types 411 and 412) and local DRM domain calls. Responses arrive as
 * broadcasts in responseReceiver, which matches each one to the request id stored for it and takes
 * the next step. Asynchronous DRM results arrive as events whose meaning depends on domainState. A
 * successful device removal clears account and DRM state and finishes with result 1, while failure
 * dialogs are given failHandler, which finishes with result 2.
 */
package com.samsung.everglades.video.activity;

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

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class LaunchFlow extends BaseActivity2 {

    /**
     * Tracks which local DRM domain operation is waiting for its asynchronous EVENT_PROCESSED
     * broadcast; the receiver reads it to choose the next step and resets it to DOMAIN_STATE_NONE
     * once that step is taken.
     */
    private enum DomainState {
        DOMAIN_STATE_NONE,
        DOMAIN_STATE_REJOIN,
        DOMAIN_STATE_LEAVE,
        DOMAIN_STATE_LEAVE_FOR_DASH
    }

    /**
     * Created lazily by showLoading and set back to null by a forced hideLoading; isLoading
     * reports whether it is non-null.
     */
    ProgressDialog loadingDialog = null;
    /**
     * Non-cancellable progress shown while the removal chain runs; dismissed on successful removal
     * or in onDestroy.
     */
    private ProgressDialog deletingDialog;

    private String deviceStatus;
    /**
     * User id from the launching intent, sent with every 411 and 412 request in the chain.
     */
    private String oldUserId;

    private LaunchFlow.DomainState domainState = LaunchFlow.DomainState.DOMAIN_STATE_NONE;

    /**
     * Limits how many rejoin requests are sent again after a local join completes; the countdown
     * is in the EVENT_PROCESSED branch of the receiver.
     */
    private int rejoinRetriesLeft = 3;

    /**
     * onCreate can finish early on a missing intent or extras before registering, so onDestroy
     * unregisters only when this is set.
     */
    private boolean receiverRegistered;

    // Request Identifiers
    private long rejoinRequestId;
    /**
     * Each request id is overwritten whenever its request is sent again, so a response is matched
     * only against the latest request of its kind.
     */
    private long leaveRequestId;
    private long removeDeviceRequestId;

    /**
     * Singleton client shared by the handlers and the receiver; sendRequest returns the id that
     * matchesRequest later compares.
     */
    private ContentProviderClient requestManager;

    // Data Holders
    private CommonStructure.ProductGroup domainResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent or extras there is no device status or user id to act on, so the
        // activity finishes before any receiver is registered.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // showLoading builds a dialog only when none exists, so this call shows it and the repeat
        // at the end of onCreate does nothing.
        showLoading(false, false);
        rejoinRetriesLeft = 3;
        requestManager = ContentProviderClient.getInstance(this);
        deviceStatus = bundle.getString("device_status");
        oldUserId = bundle.getString("device_old_user_id");

        // Only status "02" starts the removal chain; any other value, or none, leaves the activity
        // waiting behind the loading dialog. The status stored in ContentProviderHelper is cleared
        // before the dialog is shown.
        if (deviceStatus != null && deviceStatus.equals("02")) {
            ContentProviderHelper.getInstance(this).setDeviceStatus(null);
            DialogHelper.showErrorDialog(this, getText(R.string.de_authorization),
                    getText(R.string.de_authorized), deleteHandler);
        }

        // Both DRM event actions and the content-provider response action go to the same
        // responseReceiver, which branches on the action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.everglades.video.drm.EVENT_PROCESSED");
        intentFilter.addAction("com.samsung.everglades.video.drm.EVENT_NOT_PROCESSED");
        registerReceiver(responseReceiver, intentFilter);
        // The DRM agent's events come from outside the app, the store's responses from the app alone.
        CommonUtils.registerOwnReceiver(this, responseReceiver, new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE"));
        receiverRegistered = true;
        showLoading(false, false);
    }

    /**
     * Handed to the de-authorization dialog in onCreate. It starts the chain by showing a deleting
     * dialog whose key listener returns true for every key, so Back cannot dismiss it, then sends
     * request 411 with method "02" and the old user id, storing its id as rejoinRequestId.
     */
    public final Handler deleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            deletingDialog = ProgressDialog.show(LaunchFlow.this, "", getText(R.string.deleting), true, false);
            deletingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("domain_method", "02");
            bundle.putString("domain_userid", oldUserId);
            rejoinRequestId = requestManager.sendRequest(411, bundle);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(responseReceiver);
            receiverRegistered = false;
        }
        // A forced hide closes the loading dialog, and the deleting dialog is dismissed here, so
        // neither is left open when the activity is destroyed.
        hideLoading(true);
        if (deletingDialog != null) {
            deletingDialog.dismiss();
            deletingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Both parameters are ignored; a dialog is built and shown only when none exists, so repeated
     * calls keep a single dialog.
     */
    @Override
    public void showLoading(boolean absolute, boolean hideContent) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.sv_loading));
            // Canceled events are consumed. Of the rest, only a released Menu is consumed, and a
            // released Back closes the dialog and finishes the activity while still returning
            // false.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = true;
                    if (!event.isCanceled()) {
                        result = false;
                        if (KeyEvent.ACTION_UP == event.getAction()) {
                            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                finish();
                            }
                            if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
                                result = true;
                            }
                        }
                    }
                    return result;
                }
            });
            // show can throw BadTokenException when the activity window is no longer valid; the
            // field stays set in that case, so isLoading still reports true.
            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean absolute) {
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + absolute);
        // Only a forced hide closes the dialog; hideLoading(false) does nothing. Exceptions from
        // dismiss or cancel are ignored, and after a clean close the field is nulled so the next
        // showLoading builds a new dialog.
        if (loadingDialog != null && absolute) {
            try {
                loadingDialog.dismiss();
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onProgress(int totalProgress) {
    }

    /**
     * An error reported through the base activity callback ends the activity without setting a
     * result.
     */
    @Override
    public void onError(int where, String description) {
        finish();
    }

    @Override
    public void onLoadComplete(int state) {
        return;
    }

    @Override
    public void onStateChanged(int statusCode) {
        return;
    }

    @Override
    public boolean isLoading() {
        return loadingDialog != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Canceled events are consumed without dispatch. A released Back ends the flow with result
        // 2, the same code the failure handlers use, and every other event goes to normal
        // dispatch.
        boolean result = true;
        if (!event.isCanceled()) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setResult(2);
                finish();
            } else {
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }

    /**
     * Given to every failure dialog in the receiver; ends the flow with result 2.
     */
    public final Handler failHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setResult(2);
            finish();
        }
    };

    public final Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setResult(2);
            finish();
        }
    };

    /**
     * Routes by msg.arg1: 0, 1 and 2 go to resultHandler, 9 to webHandler, and any other value is
     * dropped. Only msg.what is passed on, as the what of an empty message, so other fields are
     * lost. For example arg1 2 with what 1 reaches resultHandler as what 1 and finishes the
     * activity.
     */
    public Handler messageRouter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0: // Drop down
                case 1: // Drop down
                case 2:
                    resultHandler.sendEmptyMessage(msg.what);
                    break;
                case 9:
                    webHandler.sendEmptyMessage(msg.what);
                    break;
            }
        }
    };

    /**
     * Every message sets result 2, but only what 1 also finishes the activity; other values leave
     * it open.
     */
    public final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setResult(2);
            switch (msg.what) {
                case 1:
                    setResult(2);
                    finish();
                    break;
            }
        }
    };

    /**
     * For what 1 opens a fixed web page with an ACTION_VIEW intent; other values do nothing.
     */
    public final Handler webHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")));
                    break;
            }
        }
    };

    /**
     * Every step of the chain after the first request runs here. Responses are checked against the
     * three stored ids in the order rejoin, leave, remove, and a response that matches none is
     * ignored.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.samsung.everglades.video.contentProvider.RESPONSE")) {
                        Bundle data = intent.getExtras();
                        if (data != null) {
                            // The parsed message is needed for matching. A false response_msg
                            // means the request failed, and its error code and text go to
                            // ResponseDispatcher with messageRouter as the handler for the reply.
                            RequestMessage message = requestManager.parseMessage(data);
                            boolean result = data.getBoolean("response_msg");
                            if (!result) {
                                int statusCode = data.getInt("error_code");
                                String message2 = data.getString("error_msg");
                                ResponseDispatcher.dispatchError(LaunchFlow.this,
                                        requestTag, statusCode, message2, messageRouter);
                            } else {
                                if (requestManager.matchesRequest(message, rejoinRequestId)) {
                                    try {
                                        // The parsed result is kept in domainResponse because the
                                        // LEAVE step reads its domain id, key and server when the
                                        // DRM event arrives later.
                                        domainResponse = (CommonStructure.ProductGroup) ResponseParser.parse(message.requestId);
                                        if (domainResponse != null) {
                                            // Result 0 with no local domain membership sends a 411
                                            // with method "01" to the server. With membership, the
                                            // local leave starts and its outcome is awaited as an
                                            // EVENT_PROCESSED broadcast in state LEAVE; a non-zero
                                            // return from leaveDomain fails at once.
                                            if (domainResponse.resultCode == 0) {
                                                if (!AppStateHelper.isDomainJoined(domainResponse.domainId, domainResponse.domainKey)) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("domain_method", "01");
                                                    bundle.putString("domain_userid", oldUserId);
                                                    leaveRequestId = requestManager.sendRequest(411, bundle);
                                                } else {
                                                    CommonUtils.logDebug("EGVideoDRM", "[DRM] Leave Domain L1");
                                                    domainState = DomainState.DOMAIN_STATE_LEAVE;
                                                    int leaveDomainResult = AppStateHelper.leaveDomain(
                                                            domainResponse.domainServer,
                                                            domainResponse.domainId, domainResponse.domainKey);
                                                    CommonUtils.logDebug("EGVideoDRM", "leaveDomainResult == " + leaveDomainResult);
                                                    if (leaveDomainResult != 0) {
                                                        DialogHelper.showErrorDialog(LaunchFlow.this,
                                                                getText(R.string.authorisation_failed),
                                                                getText(R.string.device_authorisation_failed),
                                                                failHandler);
                                                    }
                                                }
                                            } else if (domainResponse.resultCode == 1052) {
                                                // Result 1052 skips the domain steps and sends
                                                // removal request 412 directly.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("delete_device_uid", null);
                                                bundle.putString("old_user_id", oldUserId);
                                                removeDeviceRequestId = requestManager.sendRequest(
                                                        412, bundle);
                                            } else {
                                                DialogHelper.showErrorDialog(LaunchFlow.this,
                                                        getText(R.string.authorisation_failed),
                                                        getText(R.string.device_authorisation_failed),
                                                        failHandler);
                                            }
                                        } else {
                                            DialogHelper.showErrorDialog(LaunchFlow.this,
                                                    getText(R.string.authorisation_failed),
                                                    getText(R.string.device_authorisation_failed),
                                                    failHandler);
                                        }
                                    } catch (ClassCastException e) {
                                        // A response of another type makes the cast fail. The same
                                        // request is sent again and its new id replaces the old
                                        // one, so the earlier response no longer matches.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(
                                                "domain_method", "02");
                                        bundle.putString(
                                                "domain_userid", oldUserId);
                                        rejoinRequestId = requestManager.sendRequest(
                                                411, bundle);
                                    }
                                } else if (requestManager.matchesRequest(message, leaveRequestId)) {
                                    try {
                                        CommonStructure.ProductGroup leaveResponse = (CommonStructure.ProductGroup) ResponseParser.parse(message.requestId);
                                        if (leaveResponse != null) {
                                            // Codes 0, 4002, 1051 and 4005 are all accepted here.
                                            // Each starts a local join with the domain data from
                                            // this response, and state REJOIN makes the next
                                            // EVENT_PROCESSED count as a rejoin retry.
                                            if (leaveResponse.resultCode == 0
                                                    || leaveResponse.resultCode == 4002
                                                    || leaveResponse.resultCode == 1051
                                                    || leaveResponse.resultCode == 4005) {
                                                CommonUtils.logDebug("EGVideoDRM", "###### index J1");
                                                domainState = DomainState.DOMAIN_STATE_REJOIN;
                                                int joinDomainResult = AppStateHelper.joinDomain(leaveResponse.domainServer,
                                                        leaveResponse.domainId, leaveResponse.domainKey);
                                                CommonUtils.logDebug("EGVideoDRM", "joinDomainResult == " + joinDomainResult);
                                                if (joinDomainResult != 0) {
                                                    DialogHelper.showErrorDialog(LaunchFlow.this,
                                                            getText(R.string.authorisation_failed),
                                                            getText(R.string.device_authorisation_failed),
                                                            failHandler);
                                                }
                                            } else {
                                                DialogHelper.showErrorDialog(LaunchFlow.this,
                                                        getText(R.string.authorisation_failed),
                                                        getText(R.string.device_authorisation_failed),
                                                        failHandler);
                                            }
                                        } else {
                                            DialogHelper.showErrorDialog(LaunchFlow.this,
                                                    getText(R.string.authorisation_failed),
                                                    getText(R.string.device_authorisation_failed),
                                                    failHandler);
                                        }
                                    } catch (ClassCastException e) {
                                        // Same resend-on-cast-failure as the rejoin branch, here
                                        // for the method "01" request.
                                        Bundle bundle = new Bundle();
                                        bundle.putString(
                                                "domain_method", "01");
                                        bundle.putString(
                                                "domain_userid", oldUserId);
                                        leaveRequestId = requestManager.sendRequest(
                                                411, bundle);
                                    }
                                } else if (requestManager.matchesRequest(message, removeDeviceRequestId)) {
                                    try {
                                        CommonStructure.SectionInfo removeDeviceResponse = (CommonStructure.SectionInfo) ResponseParser.parse(message.requestId);
                                        if (removeDeviceResponse != null) {
                                            // Success clears the stored account, the DRM state,
                                            // the stored device status and the old user id, then
                                            // finishes with result 1, the only place this activity
                                            // sets that result.
                                            if (removeDeviceResponse.resultCode == 0) {
                                                AccountStore.getInstance(LaunchFlow.this).clearAccount();
                                                CommonUtils.resetDrmState(LaunchFlow.this, true);
                                                if (deletingDialog != null) {
                                                    deletingDialog.dismiss();
                                                }
                                                ContentProviderHelper.getInstance(LaunchFlow.this).setDeviceStatus(null);
                                                ContentProviderHelper.getInstance(LaunchFlow.this).setOldUserId(null);
                                                LaunchFlow.this.setResult(1);
                                                finish();
                                            } else {
                                                DialogHelper.showErrorDialog(LaunchFlow.this,
                                                        getText(R.string.authorisation_failed),
                                                        getText(R.string.device_authorisation_failed),
                                                        failHandler);
                                            }
                                        } else {
                                            DialogHelper.showErrorDialog(LaunchFlow.this,
                                                    getText(R.string.authorisation_failed),
                                                    getText(R.string.device_authorisation_failed),
                                                    failHandler);
                                        }
                                    } catch (ClassCastException e) {
                                        // Same resend-on-cast-failure for the removal request.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("delete_device_uid", null);
                                        bundle.putString("old_user_id", oldUserId);
                                        removeDeviceRequestId = requestManager.sendRequest(412, bundle);
                                    }
                                }
                            }
                        }
                    } else if (action.equals("com.samsung.everglades.video.drm.EVENT_PROCESSED")) {
                        // After a local join completes, another 411 with method "02" is sent while
                        // retries remain, which can lead back through leave and join. Starting
                        // from 3, the first three completed joins each send a request as the count
                        // drops to 2, 1 and 0, and the fourth shows the failure dialog.
                        if (domainState == DomainState.DOMAIN_STATE_REJOIN) {
                            if (rejoinRetriesLeft <= 0) {
                                DialogHelper.showErrorDialog(
                                        LaunchFlow.this,
                                        getText(R.string.authorisation_failed),
                                        getText(R.string.device_authorisation_failed),
                                        failHandler);
                            } else {
                                rejoinRetriesLeft--;
                                Bundle bundle = new Bundle();
                                bundle.putString("domain_method", "02");
                                bundle.putString("domain_userid", oldUserId);
                                rejoinRequestId = requestManager.sendRequest(411, bundle);
                            }
                            // The state is reset on both paths, so a further event with no new
                            // operation started does nothing.
                            domainState = DomainState.DOMAIN_STATE_NONE;
                        } else if (domainState == DomainState.DOMAIN_STATE_LEAVE) {
                            // Reads the domain data kept from the rejoin response that entered
                            // LEAVE. While the domain still reports joined, nothing happens and
                            // the state stays LEAVE for the next event. Once it has been left, a
                            // joined DASH domain is left next; otherwise removal request 412 is
                            // sent.
                            if (!AppStateHelper.isDomainJoined(domainResponse.domainId, domainResponse.domainKey)) {
                                if (AppStateHelper.isDashDomainJoined(domainResponse.domainId, domainResponse.domainKey)) {
                                    CommonUtils.logDebug("EGVideoDRM", "[DRM] Leave Domain For DASH L1");
                                    domainState = DomainState.DOMAIN_STATE_LEAVE_FOR_DASH;
                                    int leaveDomainForDashResult = AppStateHelper.leaveDomainForDash(
                                            domainResponse.domainServer,
                                            domainResponse.domainId, domainResponse.domainKey);
                                    CommonUtils.logDebug("EGVideoDRM", "leaveDomainForDashResult == " + leaveDomainForDashResult);
                                    if (leaveDomainForDashResult != 0) {
                                        DialogHelper.showErrorDialog(
                                                LaunchFlow.this,
                                                getText(R.string.authorisation_failed),
                                                getText(R.string.device_authorisation_failed),
                                                failHandler);
                                        // A failed DASH leave resets the state so no DASH
                                        // completion is awaited.
                                        domainState = DomainState.DOMAIN_STATE_NONE;
                                    }
                                } else {
                                    CommonUtils.logDebug("EGVideoDRM", "mRequestIdRemoveDevices start");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("delete_device_uid", null);
                                    bundle.putString("old_user_id", oldUserId);
                                    removeDeviceRequestId = requestManager.sendRequest(412,
                                            bundle);
                                    domainState = DomainState.DOMAIN_STATE_NONE;
                                }
                            }
                        } else if (domainState == DomainState.DOMAIN_STATE_LEAVE_FOR_DASH) {
                            // Completion of the DASH leave moves straight to removal request 412.
                            Bundle bundle = new Bundle();
                            bundle.putString("delete_device_uid", null);
                            bundle.putString("old_user_id", oldUserId);
                            removeDeviceRequestId = requestManager.sendRequest(
                                    412, bundle);
                            domainState = DomainState.DOMAIN_STATE_NONE;
                        }
                    } else if (action.equals("com.samsung.everglades.video.drm.EVENT_NOT_PROCESSED")) {
                        // Any unprocessed DRM event fails the flow, whatever the domainState.
                        DialogHelper.showErrorDialog(LaunchFlow.this,
                                getText(R.string.authorisation_failed),
                                getText(R.string.device_authorisation_failed),
                                failHandler);
                    }
                }
            }
        }
    };

}
