/*
 * Shows the app name, version fields and a notice text that is fetched from the content provider
 * service with request type 203. onResume sends the request while nothing is held yet, and
 * responseReceiver fills the notice view or falls back to a fixed text on error, failure or empty
 * content. initViews rebuilds the whole layout, so after a configuration change the text is
 * applied again from announcementInfo. On some models an extra line holds a tappable link built by
 * makeLink.
 */
package com.samsung.everglades.video.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.everglades.video.BaseActivity2;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;

public class Information extends BaseActivity2 {
    private TextView versionNameView;
    private TextView versionInfoView;
    private TextView announcementView;
    private TextView linkView;
    /**
     * Held across configuration changes so the notice can be shown again without a new request;
     * while it is null, every onResume sends another request.
     */
    private CommonStructure.RecommendInfo announcementInfo = null;
    private ProgressDialog progressDialog = null;
    /**
     * Used for sending the request, decoding response bundles and matching ids.
     */
    private ContentProviderClient requestManager;
    private CustomActionBar actionBar;
    private long requestId;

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
                if (bundle == null) {
                    return;
                }
                // Unlike the decode step, this receiver does not check requestManager for null; it
                // is set in onCreate before registration.
                message = requestManager.parseMessage(bundle);

                // Every error response closes the dialog and shows the fixed fallback text instead
                // of the server's notice.
                if (!bundle.getBoolean("response_msg")) {
                    hideLoading(true);
                    announcementView.setText("Responsible for the content of Video Hub\n\nExample Media GmbH\nExample Haus\nMusterstrasse 1\n12345 Musterstadt\nDeutschland\n\nManaging Director: Jane Doe\nE-mail: support@videohub.example\n\nResponsible for content: Mr. John Roe\nRegister of Commerce: Example Regional Court\nRegister of Commerce: HRB0000\nVAT registration number: DE000000000");
                } else {
                    // Only the answer to this screen's latest request is handled; others sharing
                    // the broadcast are dropped.
                    if (!requestManager.matchesRequest(message, requestId)) {
                        return;
                    }
                    try {
                        // The dialog is closed as soon as parsing returns, whether or not there is
                        // a result.
                        announcementInfo = (CommonStructure.RecommendInfo) ResponseParser.parse(message.requestId);
                        hideLoading(true);
                        if(announcementInfo != null) {
                            if (announcementInfo.resultCode == 0 && announcementInfo.content != null
                                    && !announcementInfo.content.equals("")) {
                                // Result code 0 is the only case that shows server text; anything
                                // else, or a null result, falls back to the fixed text.
                                showAnnouncement(announcementInfo.content);
                            } else {

                                announcementView.setText("Responsible for the content of Video Hub\n\nExample Media GmbH\nExample Haus\nMusterstrasse 1\n12345 Musterstadt\nDeutschland\n\nManaging Director: Jane Doe\nE-mail: support@videohub.example\n\nResponsible for content: Mr. John Roe\nRegister of Commerce: Example Regional Court\nRegister of Commerce: HRB0000\nVAT registration number: DE000000000");
                            }
                        }  else {

                            announcementView.setText("Responsible for the content of Video Hub\n\nExample Media GmbH\nExample Haus\nMusterstrasse 1\n12345 Musterstadt\nDeutschland\n\nManaging Director: Jane Doe\nE-mail: support@videohub.example\n\nResponsible for content: Mr. John Roe\nRegister of Commerce: Example Regional Court\nRegister of Commerce: HRB0000\nVAT registration number: DE000000000");
                        }
                    } catch (ClassCastException e) {
                        // If the parsed object is not of the expected type, the same request is
                        // sent again and the dialog stays open.
                        Bundle param = new Bundle();
                        param.putString("eula_typecode", "06");
                        requestId = requestManager.sendRequest(203, param);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announcementInfo = null;

        // Set before the receiver is registered, so the receiver can always use it.
        requestManager = ContentProviderClient.getInstance(this);
        if (contentProviderHelper == null) {
            contentProviderHelper = ContentProviderHelper.getInstance(this);
        }
        announcementInfo = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE");
        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);

        // Builds the views before onResume can show loading or the receiver can write to
        // announcementView.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends only while no answer is held, so returning to the screen after success does not
        // request again.
        if (announcementInfo == null) {
            showLoading(false, false);
            Bundle param = new Bundle();
            param.putString("eula_typecode", "06");
            requestId = requestManager.sendRequest(203, param);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the super call removes the receiver while the activity is still
        // intact.
        unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initViews calls setContentView again, so every view field now points to a new view and
        // the notice must be set once more.
        initViews();
        // Null or empty content gives the fixed fallback text, the same as an error response.
        if (announcementInfo != null && announcementInfo.resultCode == 0 && announcementInfo.content != null
                && !announcementInfo.content.equals("")) {
            showAnnouncement(announcementInfo.content);
        } else {
            announcementView
                    .setText("Responsible for the content of Video Hub\n\nExample Media GmbH\nExample Haus\nMusterstrasse 1\n12345 Musterstadt\nDeutschland\n\nManaging Director: Jane Doe\nE-mail: support@videohub.example\n\nResponsible for content: Mr. John Roe\nRegister of Commerce: Example Regional Court\nRegister of Commerce: HRB0000\nVAT registration number: DE000000000");

        }
    }

    private void initViews() {
        setContentView(R.layout.video_information);
        actionBar = (CustomActionBar) findViewById(R.id.cv_action_bar);
        actionBar.setTitle(getString(R.string.information));
        actionBar.setSearchMenuVisibility(View.GONE);
        actionBar.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Information.this.finish();
            }
        });
        versionNameView = (TextView) findViewById(R.id.tv_version_name);

        versionInfoView = (TextView) findViewById(R.id.tv_version_info);

        announcementView = (TextView) findViewById(R.id.tv_announcement);
        // The notice starts empty; it is filled later by the receiver or by
        // onConfigurationChanged.
        versionNameView.setText(getText(R.string.app_name));

        announcementView.setText("");
        linkView = (TextView) findViewById(R.id.tv_link_url);
        // The link line is only set up on models for which isKoreanModel is true; on other models
        // its visibility stays as the layout sets it.
        if ( CommonUtils.isKoreanModel() ) {
            try
            {
                linkView.setVisibility(View.VISIBLE);
                String link = getString(R.string.about_link_url);
                Spannable s = makeLink(link, "http://www.ftc.go.kr/info/bizinfo/communicationView.jsp?apv_perm_no=0000000000000000000&area1=&area2=&currpage=1&searchKey=04&searchVal=0000000000&stdate=&enddate=", 0, link.length());
                linkView.setText(s);
                linkView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            catch (ActivityNotFoundException e)
            {
                CommonUtils.logDebug("EGVideoAPP", "Link ActivityNotFoundException Url");
            }
        }
    }

    /**
     * Wraps the whole text in a SpannableString and marks start..end as a link; the exclusive
     * flags keep text typed at either edge out of the link.
     */
    private Spannable makeLink(String view, String url, int start, int end){
        Spannable spanText = new SpannableString (view);
        spanText.setSpan(new URLSpan( url ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    // finds the span from the first "http://" to the end of the last ".com"
    private LinkRange parseLinkRange(String text)
    {
        LinkRange range  = new LinkRange();
        range.start = text.indexOf("http://");
        range.end = text.lastIndexOf(".com");
        if(range.end >= 0)
            range.end = range.end + (".com").length();

        return range;
    }

    /**
     * Plain holder for the two indices returned by parseLinkRange.
     */
    private class LinkRange{
        public int start;
        public int end;
    }

    private void showAnnouncement(String text)
    {
        LinkRange lr = parseLinkRange(text);
        if(lr.start >= 0 && lr.end >= 0 && lr.end > lr.start)
        {
            String url = text.substring(lr.start, lr.end);
            Spannable s = makeLink(text, url, lr.start, lr.end);
            announcementView.setText(s);
            // LinkMovementMethod is needed for a tap on the URL span to open it.
            announcementView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            announcementView.setText(text);
        }
    }

    @Override
    public void onError(int command, String value) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showLoading(boolean arg0, boolean arg1) {
        // Only one dialog is created; the flags are not used.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(this.getString(R.string.sv_loading));
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean isSendEvent = true;
                    // Canceled events are reported as handled, and a menu key release (code 82) is
                    // consumed; on a back key release (code 4 with key-up action 1) the dialog
                    // closes and the screen finishes.
                    if (!event.isCanceled() == true) {
                        if (1 == event.getAction()) {
                            if (4 == event.getKeyCode()) {
                                dialog.dismiss();
                                dialog.cancel();
                                Information.this.finish();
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
                // A lost window token is only logged; progressDialog remains set, so later calls
                // do not make a new one.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e)
            {
                CommonUtils.logError("EGVideoDEBUG", "Occured BadTokenException!");
            }
        }
    }

    @Override
    public void hideLoading(boolean forceClose) {
        CommonUtils.logDebug("EGVideoDEBUG", "abHideLoading forceClose = " + forceClose);
        if (progressDialog != null) {
            // Only a forced close removes the dialog; every call in this class passes true.
            if (forceClose) {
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
    public boolean isLoading() {
        // Always false, even while the dialog is on screen.
        return false;
    }

    @Override
    public void onLoadComplete(int currentPosition) {

    }


}
