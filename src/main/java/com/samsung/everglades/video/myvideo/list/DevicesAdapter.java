/*
 * Turns a list of DeviceItem rows into views for a device list, inflating a different layout for
 * each item type: empty-state panels for S-Link and nearby lists with no videos, section headers,
 * nearby device rows and S-Link device rows. Every non-null item is inflated anew rather than
 * reusing convertView, and then its name is written into title_text if the layout has one. The
 * nearby section header carries a refresh control. A click starts a discovery command through
 * Executor and swaps the button for a progress bar, and mHandler restores the button after five
 * seconds. The refresh views are kept in fields, so the nearby header bound most recently is the
 * one that toggles.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.samsunglink.SlinkSignInUtils;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.util.ArrayList;

public class DevicesAdapter extends ArrayAdapter<DeviceItem> {
    /**
     * Message code posted to mHandler when a refresh starts; any pending copy is removed first, so
     * the timer restarts.
     */
    private static final int EXPIRE_PROGRESS = 10;
    /**
     * Delay in milliseconds before the progress bar gives way to the refresh button again.
     */
    private static final int TIME_TO_EXPIRE = 5000;

    /**
     * Refresh controls of the nearby header bound most recently in getView; replaced each time
     * that header is rebound.
     */
    private ImageView mRefreshImgBtn;
    private ProgressBar mRefreshProgress;
    private Toast mDisabledByKnoxToast = null;

    public DevicesAdapter(Context context, ArrayList<DeviceItem> devices) {
        // Passes 0 as the layout resource because getView inflates its own layout for each row
        // type.
        super(context, 0, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItem device = getItem(position);

        // A null item returns convertView unchanged.
        if (device != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Types are tested in this order; an item matched by none of the first four branches
            // is drawn as an S-Link device row.
            if (device.isSLinkNoVideo()) {
                convertView = inflater.inflate(R.layout.empty_view_device, null);
                setNoVideoSLink(convertView);
            } else if (device.isNearbyNoVideo()) {
                convertView = inflater.inflate(R.layout.empty_view_device, null);
                setNoVideoNearby(convertView);
            } else if (device.isSection()) {
                convertView = inflater.inflate(R.layout.device_section, null);
                if (device.isNeabySection())
                    updateNearbyRefreshButton(convertView);
            } else if (device.isNearbyDevice()) {
                convertView = inflater.inflate(R.layout.device_row_dlna, null);
            } else {
                // An S-Link row followed by the nearby header is the last of its group, so its
                // divider is hidden. For example, with items [S_LINK_DEVICE, NEARBY_SECTION],
                // position 0 sees a nearby section at position 1 and gets isLastItem true.
                DeviceItem nextDevice = getItem(position + 1);
                boolean isLastItem = false;
                if (nextDevice.isNeabySection())
                    isLastItem = true;
                convertView = inflater.inflate(R.layout.device_row_slink, null);
                updateSLinkDeviceInfo(convertView, device, isLastItem);
            }
            // Runs for every kind of row; updateDeviceTitle skips layouts that have no title_text
            // view.
            updateDeviceTitle(convertView, device);
        }
        return convertView;
    }

    private void setNoVideoNearby(View convertView) {
        //set visibility empty_view_device_icon
        convertView.findViewById(R.id.empty_view_device_icon).setVisibility(View.GONE);

        //set visibility go_to_button_text
        TextView goToBtn = (TextView) convertView.findViewById(R.id.go_to_button_text);
        goToBtn.setVisibility(View.GONE);

        //set text empty_view_device_text
        TextView emptyViewText = (TextView) convertView
                .findViewById(R.id.empty_view_device_text);
        // Picks one of four messages from two tests: whether Wi-Fi is connected, and whether
        // Utils.isChinaModel reports a China model.
        if (Utils.isWifiConnected(getContext())) {
            if (!Utils.isChinaModel()) {
                emptyViewText.setText(R.string.no_video_info_nearby);
            } else {
                emptyViewText.setText(R.string.no_video_info_nearby_for_chn);
            }

        } else if (!Utils.isChinaModel()) {
            emptyViewText.setText(R.string.no_video_no_network_info_nearby);
        } else {
            emptyViewText.setText(R.string.no_video_no_network_info_nearby_for_chn);
        }
        // The side margin dimension is reused as the text's top and bottom margin, while its left
        // and right margins are kept.
        int width = getContext().getResources()
                .getDimensionPixelSize(R.dimen.device_side_margin);

        LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) emptyViewText
                .getLayoutParams();
        textParam.setMargins(textParam.leftMargin, width, textParam.rightMargin, width);
        emptyViewText.setLayoutParams(textParam);
    }

    private void setNoVideoSLink(View convertView) {
        //set text go_to_button_text
        TextView goToBtn = (TextView) convertView.findViewById(R.id.go_to_button_text);
        TextView emptyViewText = (TextView) convertView.findViewById(R.id.empty_view_device_text);
        // Starts empty; each branch sets the spoken label, which getTalkbackStringForBtn then
        // extends.
        CharSequence contentDescription = "";
        // When signed in, the button opens the how-to-use screen; otherwise it opens the sign-in
        // activity and is labelled for registration if an account exists.
        if (SLinkUtil.getInstance(getContext()).isSignedIn()) {
            emptyViewText.setText(R.string.no_video_info_s_link_sign_in);
            String goToString = getContext().getResources().getString(R.string.menu_details);
            contentDescription = goToString;
            goToBtn.setText(goToString);
            goToBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = SLinkUtil.getInstance(getContext()).getHowToUseViewIntent();
                    getContext().startActivity(intent);
                }
            });
        } else {
            if (SLinkUtil.getInstance(getContext()).isSamsungAccountExists()) {
                emptyViewText.setText(R.string.no_video_info_s_link_sign_in);
                String goToString =
                        getContext().getResources().getString(R.string.go_to_samsung_link_register);
                contentDescription = goToString;
                goToBtn.setText(goToString);
            } else {
                contentDescription =
                        getContext().getResources().getString(R.string.sign_in);
            }
            goToBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = SlinkSignInUtils.getInstance(getContext())
                            .createSignInActivityIntent();
                    getContext().startActivity(intent);
                }
            });
        }
        goToBtn.setContentDescription(getTalkbackStringForBtn(contentDescription));
    }

    /**
     * Appends a space and the localized select-button phrase, so a label X is read aloud as "X"
     * followed by that phrase.
     */
    private String getTalkbackStringForBtn(CharSequence btnString) {
        return btnString + " "
                + getContext().getResources().getString(R.string.talkback_select_button);
    }

    private void updateNearbyRefreshButton(View convertView) {
        // Kept in fields so the click handler and mHandler can toggle these views later.
        mRefreshImgBtn = (ImageView) convertView.findViewById(R.id.refresh_nearby_device_button);
        mRefreshImgBtn
                .setContentDescription(getContext().getResources().getString(
                        R.string.video_allshare_scan_for_nearby_devices));
        mRefreshProgress = (ProgressBar) convertView.findViewById(R.id.refresh_nearby_device_progress);
        mRefreshImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When Utils.isChinaWifiPopupNeeded returns true, the refresh waits for the
                // dialog's positive button; otherwise it starts at once.
                if (Utils.isChinaWifiPopupNeeded(getContext())) {
                    Utils.showChinaWifiConceptDialog(getContext(), new Utils.DoOnPositiveButton() {
                        @Override
                        public void doSomething() {
                            updateNearbyRefresh();
                        }
                    });
                } else {
                    updateNearbyRefresh();
                }
            }
        });
        // Binding always shows the button, so rebinding during a refresh hides the progress bar
        // before the timer fires.
        showRefreshBtn();
    }

    private void updateNearbyRefresh() {
        // While KnoxUtil.isKnoxEnabledStateOfKnox2 returns true, a short toast is shown and no
        // discovery starts.
        if (KnoxUtil.isKnoxEnabledStateOfKnox2()) {
            if (mDisabledByKnoxToast == null) {
                mDisabledByKnoxToast = Toast.makeText(getContext(),
                        getContext().getText(17039952), Toast.LENGTH_SHORT);
                mDisabledByKnoxToast.show();
                mDisabledByKnoxToast = null;
            }
        }
        else {
            showRefreshProgress();
            // The context is cast to Activity, so the adapter must be built with an Activity for a
            // refresh to run.
            Args args = new Args().setActivity((Activity) getContext());
            Executor.execute(15, args);
        }
    }

    private void showRefreshProgress() {
        showViewItem(mRefreshImgBtn, false);
        showViewItem(mRefreshProgress, true);
        // Removing the pending message makes repeated clicks extend the timeout instead of
        // stacking restores: clicks at 0 ms and 3000 ms restore the button at 8000 ms.
        mHandler.removeMessages(EXPIRE_PROGRESS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(EXPIRE_PROGRESS), TIME_TO_EXPIRE);
    }

    private void showRefreshBtn() {
        showViewItem(mRefreshImgBtn, true);
        showViewItem(mRefreshProgress, false);
    }

    private void showViewItem(View view, boolean isVisible) {
        int visibility = View.GONE;
        if (isVisible) {
            visibility = View.VISIBLE;
        }
        // The null check covers a call made before any nearby header has been bound.
        if (view != null)
            view.setVisibility(visibility);
    }

    private void updateSLinkDeviceInfo(View conView, DeviceItem device, boolean isLast) {
        TextView networkModeText = (TextView) conView.findViewById(R.id.network_text);
        TextView counterText = (TextView) conView.findViewById(R.id.counter_text);
        ImageView deviceDivider = (ImageView) conView.findViewById(R.id.device_divider);
        // A not-connected row hides the network label but keeps its space (INVISIBLE), and shows a
        // dimmed not_connected text in place of the count.
        if (device.noNetworkMode()) {
            networkModeText.setVisibility(View.INVISIBLE);
            counterText.setText(R.string.not_connected);
            counterText.setTextColor(getContext().getResources().getColor(R.color.device_list_dim_color));
        } else {
            networkModeText.setText(device.getNetworkMode());
            // count_video is a format string filled with the video count.
            counterText.setText(getContext().getResources().getString(R.string.count_video,
                    device.getVideoCount()));
            counterText.setTextColor(getContext().getResources().getColor(R.color.list_title_text));
        }

        // The divider is hidden only on the S-Link row just before the nearby header.
        if (isLast) {
            deviceDivider.setVisibility(View.GONE);
        } else {
            deviceDivider.setVisibility(View.VISIBLE);
        }
    }

    private void updateDeviceTitle(View conView, DeviceItem device) {
        TextView deviceNameTxt = (TextView) conView.findViewById(R.id.title_text);
        if (deviceNameTxt != null) {
            deviceNameTxt.setText(device.getDeviceName());

            // Only the not-connected case changes the color; other rows keep the layout's title
            // color.
            if (device.noNetworkMode()) {
                deviceNameTxt.setTextColor(getContext().getResources().getColor(
                        android.R.color.darker_gray));
            }
        }
    }

    // Restores the refresh button once the discovery progress has expired
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message restores the button; EXPIRE_PROGRESS is the only message sent to this
            // handler.
            showRefreshBtn();
        }
    };
}
