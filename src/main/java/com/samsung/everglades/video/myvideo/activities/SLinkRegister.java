/*
 * Settings screen with one checkbox showing whether this device is signed in through SLinkUtil.
 * Tapping the row toggles the box, and unchecking it opens a confirmation dialog. Cancel or
 * dismissal checks the box again. Confirming locks the row, shows a progress dialog and runs the
 * deregistration on a background thread. A delayed handler message closes the progress dialog four
 * seconds later.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;

public class SLinkRegister extends Activity {
    private CheckBox registerCheckBox;
    private RelativeLayout mRegisterLayout;
    private AlertDialog mDialog = null;
    private static final int HANDLE_DISSMISS_PROGRESS_DIALOG = 0;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Delay in milliseconds (4000, so 4 s) before the handler dismisses the progress dialog. It
     * runs on its own schedule, not when the background thread ends.
     */
    private static final int DELAY_DISSMISS_PROGRESS_DIALOG = 4000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the permission check. It treats every message as a request to dismiss the
        // progress dialog, whatever its what code is.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            dismissProgressDialog();
            super.handleMessage(msg);
            }
        };
        if(!PermissionUtil.hasSelfPermission(SLinkRegister.this, Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP)) {
            finish();
        }else{
            setContentView(R.layout.slink_register);
            this.getActionBar().setTitle(R.string.settings);
            mProgressDialog = new ProgressDialog(this);
            registerCheckBox = (CheckBox) findViewById(R.id.register_checkbox);
            mRegisterLayout = (RelativeLayout) findViewById(R.id.slink_register_device_layout);
            mRegisterLayout.setOnClickListener(mRegisterLayoutListener);
            // The checkbox starts from the sign-in state read here, and this screen does not read
            // that state again.
            registerCheckBox.setChecked(SLinkUtil.getInstance(this).isSignedIn());
        }
    }

    private View.OnClickListener mRegisterLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The toggle happens first, so the box already shows unchecked while the confirmation
            // is open. Checking it back on starts nothing.
            registerCheckBox.toggle();
            if(!registerCheckBox.isChecked()) {
                showPopupDeregistered();
            }
        }
    };

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            // This method does not call super. Returning false for any other item lets the
            // framework continue its normal menu handling.
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showPopupDeregistered() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final SLinkUtil mSLinkUtil = SLinkUtil.getInstance(this);

        dialogBuilder.setTitle(R.string.registerd_device);
        dialogBuilder.setMessage(R.string.deregisterd_device_message);

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel and dismissal both restore the checked state, because no deregistration
                // was started.
                registerCheckBox.setChecked(true);
                dialog.dismiss();
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                registerCheckBox.setChecked(true);
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(getString(R.string.deregisterd_device), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox is made unclickable and dimmed to half opacity, and the row loses
                // its listener, so a second deregistration cannot be started. Nothing on this
                // screen enables them again.
                showProgressDialog();
                    registerCheckBox.setClickable(false);
                    registerCheckBox.setAlpha(0.5f);
                mRegisterLayout.setOnClickListener(null);
                mRegisterLayout.setClickable(false);
                mRegisterLayout.setFocusable(false);
                // deregisterDevice(1) and requestRefresh run off the UI thread, followed by a 1500
                // ms sleep. An interrupt during that work is only printed.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (mSLinkUtil != null) {
                                mSLinkUtil.deregisterDevice(1);
                                mSLinkUtil.requestRefresh();
                            }
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                dialog.dismiss();
            }

        });
        // If creating or showing the dialog throws, the exception is printed and no dialog
        // appears.
        try {
            mDialog = dialogBuilder.create();
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.setMessage(getString(R.string.deregistered_progress_message));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        // The dismiss message is queued on every call, so the progress dialog closes 4000 ms after
        // the confirm tap, whatever the deregistration outcome.
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(HANDLE_DISSMISS_PROGRESS_DIALOG,
                    DELAY_DISSMISS_PROGRESS_DIALOG);
        }
    }

    private void dismissProgressDialog(){
        // The isDestroyed check makes a delayed message that arrives after the activity is
        // destroyed do nothing.
        if(mProgressDialog != null && mProgressDialog.isShowing()
                && !isDestroyed()){
            mProgressDialog.dismiss();
        }
    }
}
