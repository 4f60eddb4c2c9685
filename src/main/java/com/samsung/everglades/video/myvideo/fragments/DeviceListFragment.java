/*
 * Shows two device lists on one screen: devices registered with SLink, only when SLinkUtil reports
 * support, and nearby devices found through ASFUtil. Each list sits under a Section header with a
 * title, a device count and a refresh button that turns into a spinner during a search. onResume
 * rebuilds both lists from scratch, and refreshSLink and refreshNearby each make a new item list
 * and a new adapter, then size the ListView to fit every row. Updates come from a content observer
 * on the SLink provider, the OnAllShareDeviceChangedObserver callback, an image cache listener and
 * a connectivity broadcast, and most of them go through mHandler, which debounces them and stops
 * spinners after a timeout. onResume registers the observers, the receiver and the wake lock, and
 * onPause releases them. Menu building and menu actions are handed to Executor with numeric
 * command ids.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.allshare.Device;
import com.samsung.android.sdk.samsunglink.SlinkSignInUtils;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.activities.NearbyFileList;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.DeviceListItem;
import com.samsung.everglades.video.myvideo.list.DevicesListAdapter;
import com.samsung.everglades.video.myvideo.list.SLinkDevicesListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This Fragment represents Device view.<br/>
 * SLink View, Nearby View.<br/>
 */
public class DeviceListFragment extends Fragment implements ASFUtil.OnAllShareDeviceChangedObserver {

    /**
     * Intent extra key under which callNearbyFileList passes the selected remote provider's ID to
     * NearbyFileList.
     */
    private static final String KEY_DEVICE_UDN = "KEY_DEVICE_UDN";

    /**
     * Message codes handled by mHandler: a debounced provider change, the ends of the nearby and
     * SLink refresh spinners, a re-measure of the SLink list height after an in-place update, and
     * a nearby adapter notify after device images change.
     */
    private static final int MSG_SAMSUNG_LINK_PROVIDER_OBSERVER_CALLED = 100;
    private static final int MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP = 200;
    private static final int MSG_UPDATE_SLINK_LISTVIEW_HEIGHT = 300;
    private static final int MSG_NOTIFY_NEARBY_DEVICE_DATA_CHANGED =  400;
    private static final int MSG_SLINK_REFRESH_BUTTON_STOP = 500;

    /**
     * Milliseconds a refresh spinner stays up before the handler restores the refresh button and
     * the count; a new tap restarts the 5000 ms wait.
     */
    private static final int TIME_TO_EXPIRE = 5000;

    private SLinkUtil mSLinkUtil = null;

    private ListType mListType;

    private ListView mSLinkDevicesListView = null;
    /**
     * Filled from the SLink device cursor; devices whose network mode is "OFF" are placed after
     * the others.
     */
    private ArrayList<DeviceListItem> mSLinkDevicesList; // registered device list
    private SLinkDevicesListAdapter mSLinkDeviceArrayAdapter = null;

    private ListView mNearbyDevicesListView = null;
    /**
     * Holds only remote devices for which ASFUtil.isMyDevice is false, so its row positions can
     * differ from indices in ASFUtil's remote list (see callNearbyFileList).
     */
    private ArrayList<DeviceListItem> mNearbyDevicesList; // nearby devices list
    private DevicesListAdapter mNearbyDeviceArrayAdapter = null;

    private ASFUtil mASFUtil = null;

    /**
     * Last Wi-Fi state seen. onResume sets it and mNetWorkReceiver compares against it, so the
     * empty-view message is rewritten only when the state flips.
     */
    private boolean mWifiConntected = false;
    /**
     * Kept by prepareOptionMenu so that onResume and the handler can toggle the device_menu group
     * outside the normal menu callbacks when the sign-in state changes.
     */
    private Menu mMenu;

    private TextView mNearbyDevicesEmptyTextView;

    private RelativeLayout mSLinkDeviceEmptyView;
    private Button mSLinkGoToButton;
    private TextView mSLinkMessage;

    /**
     * mSlinkSection stays null when SLink is unsupported, because setupDeviceSLinkView is then
     * skipped.
     */
    private Section mSlinkSection;
    private Section mNearbySection;

    private Toast mDisabledByKnoxToast = null;

    /**
     * Gets the SLinkUtil and ASFUtil instances and the list type before inflating, because
     * setupDevicesView reads mSLinkUtil to decide whether to build the SLink part at all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Utils.log("DevicesFragment - onCreateView() enter");

        setHasOptionsMenu(true);
        ImageCache.setContext(getActivity().getApplicationContext());
        mSLinkUtil = SLinkUtil.getInstance(getActivity());
        mASFUtil = ASFUtil.getInstance(getActivity().getApplicationContext());
        mListType = new ListType(ListType.Type.DEVICES);
        mSLinkUtil.callScsCoreInitServiceIfNeeded();

        View root = inflater.inflate(R.layout.device_list_view, null);

        setupDevicesView(root);

        return root;
    }

    @Override
    public void onResume() {
        Utils.log("DevicesFragment - onResume() enter");
        super.onResume();
        // Registers for device-change callbacks; onPause clears this, so callbacks arrive only
        // while the fragment is resumed.
        mASFUtil.setOnAllShareDeviceChangedObserver(this);
        // Seeds the Wi-Fi state that the network receiver compares against, since the receiver is
        // not registered while paused.
        mWifiConntected = Utils.isWifiConnected(getActivity());
        setNearbyDeviceImageCacheListener();
        // Both lists are rebuilt on every resume: SLink first, together with its provider
        // observer, only when supported, and then the nearby list.
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            refreshSLink();
            registerSLinkContentObserver();
        }        
        refreshNearby();
        registerNetworkReceiver();
        // mMenu is still null if the options menu has not been prepared yet; once it is set, the
        // device_menu group is shown only when the user is signed in.
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.device_menu, mSLinkUtil.isSignedIn());
            prepareOptionMenu(mMenu);
        }
        // The wake lock is taken and the sync priority raised only for a signed-in user; when
        // updateEnabledAndGetBeRefreshed returns true, both lists are rebuilt a second time.
        if (mSLinkUtil != null && mSLinkUtil.isSignedIn()) {
            mSLinkUtil.acquireWakeLock(getActivity());
            mSLinkUtil.setSyncPriority();
            if (mSLinkUtil.updateEnabledAndGetBeRefreshed()) {
                refresh();
            }
        }

        // Runs after the rebuild because the focus chain depends on whether the SLink empty view
        // ended up visible.
        setFocusSequence();

        Utils.log("DevicesFragment - onResume() end");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set up: the device-change observer, the provider observer and wake
        // lock when SLink is supported, the image cache listener and the network receiver.
        if (mASFUtil != null) {
            mASFUtil.clearObserver();
        }
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            unregisterSLinkContentObserver();
            mSLinkUtil.releaseWakeLock();
        }
        ImageCache.setDeviceListOnUpdatedListener(null);
        // The receiver was registered on the application context, so it is unregistered there too;
        // mNetWorkFilter is non-null once registerNetworkReceiver has run.
        if (mNetWorkFilter != null) {
            getActivity().getApplicationContext().unregisterReceiver(mNetWorkReceiver);
        }
        // Drops any pending spinner timeouts and calls updateRefresh directly, so a search cut
        // short by pausing leaves no spinner on screen and the counts match the current lists.
        mHandler.removeMessages(MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP);
        mHandler.removeMessages(MSG_SLINK_REFRESH_BUTTON_STOP);
        updateRefresh();
    }

    /**
     * Returns both headers to their idle state: refresh button shown, spinner hidden and the count
     * taken from the current list size.
     */
    private void updateRefresh() {
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            updateRefreshSLink();
        }
        updateRefreshNearby();
    }

    /**
     * Skipped when the SLink section was never built or its count view was not found.
     */
    private void updateRefreshSLink() {
        if(mSlinkSection != null && mSlinkSection.mSectionCount != null){
            mSlinkSection.showRefreshBtn();
            mSlinkSection.mSectionCount.setText(updateSectionCountText(mSLinkDevicesList.size()));
            mSlinkSection.mSectionCount.setContentDescription(mSlinkSection.mSectionCount.getText());
        }

    }

    /**
     * Also checks the nearby list, which exists only after the first refreshNearby.
     */
    private void updateRefreshNearby() {
        if(mNearbySection != null && mNearbySection.mSectionCount != null && mNearbyDevicesList != null){
            mNearbySection.showRefreshBtn();
            mNearbySection.mSectionCount.setText(updateSectionCountText(mNearbyDevicesList.size()));
            mNearbySection.mSectionCount.setContentDescription(mNearbySection.mSectionCount.getText());
        }        
    }

    @Override
    public void onDestroy() {
        // onPause treats a non-null filter as the sign that the network receiver is registered.
        mNetWorkFilter = null;
        super.onDestroy();
    }

    /**
     * Menu inflation is handed to Executor as command 7 with the activity, the menu and the list
     * type; the fragment adds no items itself.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Args args = new Args();
        args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        Executor.execute(7, args);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        prepareOptionMenu(menu);
    }

    /**
     * The selected item's id is used directly as the Executor command id, and the superclass
     * result is returned whatever the command did.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Args args = new Args();
        args.setActivity(getActivity()).setListType(mListType).setMenuItemId(menuItem.getItemId());
        Executor.execute(itemId, args);
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Shared by onPrepareOptionsMenu, onResume and the provider-change handler; it remembers the
     * menu and runs Executor command 8 on it.
     */
    private void prepareOptionMenu(Menu menu) {
        mMenu = menu;

        Args args = new Args();
        args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        Executor.execute(8, args);
    }

    /**
     * The SLink part is built only when SLinkUtil reports support; the nearby part is set up in
     * every case, and the focus links are set once the views exist.
     */
    private void setupDevicesView(View view) {
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            setupDeviceSLinkView(view);
        }
        setupDeviceNearbyView(view);

        setFocusSequence();
    }

    /**
     * The divider, the SLink list or empty layout and the SLink header live in ViewStubs and are
     * inflated here, so none of them exist when SLink is unsupported; each findViewById below
     * depends on its stub having been inflated first.
     */
    private void setupDeviceSLinkView(View view){
        ViewStub listDividerStub = (ViewStub)view.findViewById(R.id.list_divider_stub);
        listDividerStub.inflate();
        ViewStub slinkStub = (ViewStub)view.findViewById(R.id.slink_empty_or_list_view_layout_stub);
        slinkStub.inflate();
        mSLinkDeviceEmptyView = (RelativeLayout) view.findViewById(R.id.slink_no_device);
        mSLinkGoToButton = (Button) view.findViewById(R.id.go_to_button_text);
        PlatformCompat.setHoverPopupType(mSLinkGoToButton, 0);
        mSLinkMessage = (TextView) view.findViewById(R.id.empty_view_device_text);
        ViewStub slinkSectionStub = (ViewStub) view.findViewById(R.id.slink_device_section_stub);
        slinkSectionStub.inflate();
        // pos 0 makes the section use refresh_image_slink, the id that setFocusSequence links to.
        mSlinkSection = new Section(view.findViewById(R.id.slink_device_section), R.string.registerd_device, 0);

        mSlinkSection.mRefreshImgBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                updateSlinkRefresh();
            }
        });

        // Key events reach the image inside the button: Enter or D-pad center on key-up starts a
        // search, and every other key is left unconsumed.
        mSlinkSection.mRefreshImage.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                boolean handled = false;

                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        updateSlinkRefresh();
                        handled = true;
                    }
                }

                return handled;
            }
        });

        // Starts in the idle state, with the refresh button shown and the spinner hidden.
        mSlinkSection.showRefreshBtn();
        mSLinkDevicesListView = (ListView) view.findViewById(R.id.slink_device_list_view);
        if (mSLinkDevicesListView != null) {
            mSLinkDevicesListView.setVisibility(View.VISIBLE);
            // Lets focus move into focusable views inside the rows.
            mSLinkDevicesListView.setItemsCanFocus(true);
            mSLinkDevicesListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
            mSLinkDevicesListView.setTextFilterEnabled(false);
        }
    }

    private void setupDeviceNearbyView(View view){
        // Any pos other than 0 selects refresh_image_nearby.
        mNearbySection = new Section(view.findViewById(R.id.nearby_device_section),R.string.nearby_device,1);
        mNearbySection.mRefreshImgBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                updateNearbyRefresh();
            }
        });

        // Same key handling as the SLink header, but it starts a nearby search.
        mNearbySection.mRefreshImage.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                boolean handled = false;

                if(event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        updateNearbyRefresh();
                        handled = true;
                    }
                }

                return handled;
            }
        });
        mNearbySection.showRefreshBtn();
        mNearbyDevicesEmptyTextView = (TextView) view.findViewById(R.id.nearby_no_device_text);
        mNearbyDevicesListView = (ListView) view.findViewById(R.id.nearby_device_list_view);
        if (mNearbyDevicesListView != null) {
            mNearbyDevicesListView.setVisibility(View.VISIBLE);
            mNearbyDevicesListView.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
            mNearbyDevicesListView.setTextFilterEnabled(false);
            // Only the nearby list gets a row click listener, which opens the tapped device's file
            // list.
            mNearbyDevicesListView.setOnItemClickListener(mOnNearbyDeviceItemClickListener);
        }
    }

    /**
     * Builds the D-pad chain from top to bottom: SLink refresh image, then the go-to button when
     * the empty view and button are visible, or the SLink list otherwise, then the nearby refresh
     * image, then the nearby list, with matching up links. Without SLink only the nearby links are
     * set.
     */
    private void setFocusSequence(){
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            if (mSLinkDeviceEmptyView != null && mSLinkDeviceEmptyView.getVisibility() == View.VISIBLE
                    && mSLinkGoToButton.getVisibility() == View.VISIBLE) {
                mSlinkSection.mRefreshImage.setNextFocusDownId(R.id.go_to_button_text);
                mSLinkGoToButton.setNextFocusDownId(R.id.refresh_image_nearby);
                mSLinkGoToButton.setNextFocusUpId(R.id.refresh_image_slink);
                mNearbySection.mRefreshImage.setNextFocusUpId(R.id.go_to_button_text);
            } else {
                mSlinkSection.mRefreshImage.setNextFocusDownId(R.id.slink_device_list_view);
                mSLinkDevicesListView.setNextFocusDownId(R.id.refresh_image_nearby);
                mSLinkDevicesListView.setNextFocusUpId(R.id.refresh_image_slink);
                mNearbySection.mRefreshImage.setNextFocusUpId(R.id.slink_device_list_view);
            }
        }
        // These two nearby links are set whichever branch ran above.
        mNearbySection.mRefreshImage.setNextFocusDownId(R.id.nearby_device_list_view);
        mNearbyDevicesListView.setNextFocusUpId(R.id.refresh_image_nearby);
    }

    /**
     * When KnoxUtil.isKnoxMode is true, a toast is shown and no search starts. Otherwise the
     * header shows the spinner and the search_device text, a 5000 ms timeout is armed, and
     * Executor command 15 is run.
     */
    private void updateNearbyRefresh(){
        Utils.log(true, "updateNearbyRefresh()");
        if (KnoxUtil.isKnoxMode(getActivity().getApplicationContext())) {
            if(mDisabledByKnoxToast == null){
                // The toast text is looked up by resource name in the "android" package at run
                // time, not in this app's resources.
                mDisabledByKnoxToast = Toast.makeText(getActivity(), Resources.getSystem().
                        getIdentifier("knox_feature_disabled_toast", "string", "android"), Toast.LENGTH_SHORT);
                mDisabledByKnoxToast.show();
                mDisabledByKnoxToast = null;
            }
        } else {
            mNearbySection.showRefreshProgress();
            mNearbySection.mSectionCount.setText(R.string.search_device);
            mNearbySection.mSectionCount.setContentDescription(mNearbySection.mSectionCount.getText());
            // Focus moves to the spinner because the refresh button that held it is now hidden.
            mNearbySection.mRefreshProgress.requestFocus();

            if (mHandler != null) {
                // Removing before sending leaves only one timeout pending, so repeated taps
                // restart the 5000 ms wait instead of stacking stops.
                mHandler.removeMessages(MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP), TIME_TO_EXPIRE);
            }

            Args args = new Args().setActivity(getActivity());
            Executor.execute(15, args);
        }
    }

    /**
     * Does nothing unless DEVICES_SLINK_PERMISSION_GROUP is granted. The spinner ends either at
     * the timeout or earlier, when a provider change reaches the handler, which sends
     * MSG_SLINK_REFRESH_BUTTON_STOP at once.
     */
    private void updateSlinkRefresh(){
        if(PermissionUtil.hasSelfPermission(getActivity(), Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP)){
            Utils.log(true, "updateSlinkRefresh()");
            mSLinkUtil.requestRefresh();
            mSlinkSection.showRefreshProgress();
            mSlinkSection.mSectionCount.setText(R.string.search_device);
            mSlinkSection.mSectionCount.setContentDescription(mSlinkSection.mSectionCount.getText());
            mSlinkSection.mRefreshProgress.requestFocus();

            if (mHandler != null) {
                mHandler.removeMessages(MSG_SLINK_REFRESH_BUTTON_STOP);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SLINK_REFRESH_BUTTON_STOP), TIME_TO_EXPIRE);
            }
        }
    }

    /**
     * Full rebuild of the nearby list: a new item list, the old adapter cleared and dropped, a new
     * adapter bound, and the list height set to fit all rows.
     */
    private void setNearbyDeviceAdapter(){
        initNearbyDevicesList();

        if (mNearbyDeviceArrayAdapter != null) {
            mNearbyDeviceArrayAdapter.clear();
            mNearbyDeviceArrayAdapter = null;
        }

        if (mNearbyDevicesList != null && mNearbyDevicesListView != null) {
            mNearbyDeviceArrayAdapter = new DevicesListAdapter(getActivity(), mNearbyDevicesList);
            mNearbyDevicesListView.setAdapter(mNearbyDeviceArrayAdapter);

            // The height is a fixed pixel value computed from the rows, so it has to be recomputed
            // after every new adapter.
            setListViewHeight(mNearbyDevicesListView);
        }
    }

    /**
     * The old list is emptied before the reference is replaced; setNearbyDevices then fills the
     * new list.
     */
    private void initNearbyDevicesList() {
        if (mNearbyDevicesList != null) {
            mNearbyDevicesList.clear();
            mNearbyDevicesList = null;
        }
        mNearbyDevicesList = new ArrayList<DeviceListItem>();
        setNearbyDevices();
    }

    // allShare section End

    // sLink section start
    private void setSLinkDeviceAdapter(){
        // Same rebuild as the nearby list, done for SLink: a new item list read from the provider,
        // a new adapter and a fitted height.
        initSLinkDevicesList();

        if (mSLinkDeviceArrayAdapter != null) {
            mSLinkDeviceArrayAdapter.clear();
            mSLinkDeviceArrayAdapter = null;
        }

        if (mSLinkDevicesList != null && mSLinkDevicesListView != null) {
            mSLinkDeviceArrayAdapter = new SLinkDevicesListAdapter(getActivity(), mSLinkDevicesList);
            mSLinkDevicesListView.setAdapter(mSLinkDeviceArrayAdapter);

            setListViewHeight(mSLinkDevicesListView);
        }
    }

    /**
     * setSLinkDevices returns early when the fragment is detached, which leaves the new list
     * empty.
     */
    private void initSLinkDevicesList(){
        if (mSLinkDevicesList != null) {
            mSLinkDevicesList.clear();
            mSLinkDevicesList = null;
        }

        mSLinkDevicesList = new ArrayList<DeviceListItem>();
        setSLinkDevices();
    }

    /**
     * Makes the list view tall enough to show every row at once instead of scrolling inside its
     * own bounds. Each row is created by the adapter and measured at no more than the list's
     * current width with free height, and the heights are summed with one divider between each
     * pair. For example, 3 rows of 120 px with a 2 px divider give 360 + 4 = 364 px.
     */
    private static void setListViewHeight(ListView devicelistView) {
        ListAdapter myListAdapter = devicelistView.getAdapter();
        if (myListAdapter != null) {
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(devicelistView.getWidth(), View.MeasureSpec.AT_MOST);
            int deviceCount = myListAdapter.getCount();
            Utils.log("DeviceListFragment - setListViewHeight() : DeviceCount = " + deviceCount);
            for (int size = 0; size < deviceCount; size++) {
                View listItem = myListAdapter.getView(size, null, devicelistView);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = devicelistView.getLayoutParams();
            // The row count minus one is the number of dividers between rows.
            params.height = totalHeight + (devicelistView.getDividerHeight() * (myListAdapter.getCount() - 1));
            devicelistView.setLayoutParams(params);
            devicelistView.requestLayout();
        }
    }

    /**
     * Called by setNearbyDevices after it has seen a non-empty remote list. The list is fetched
     * again here, shown in place of the empty text, and given one row for each device that
     * isMyDevice rejects; the header count is the number of rows added, so this phone is not
     * counted.
     */
    private void addNearbyDeviceList() {
        if (mASFUtil != null) {
            List<Device> remoteDeviceList = mASFUtil.getRemoteDeviceList();
            // Checked again because the list is fetched anew here and may differ from what the
            // caller saw.
            if(remoteDeviceList == null || remoteDeviceList.size() <=0) {
                return;
            }
            mNearbyDevicesEmptyTextView.setVisibility(View.GONE);
            mNearbyDevicesListView.setVisibility(View.VISIBLE);
            for (Device device : remoteDeviceList) {
                if (mASFUtil != null && !mASFUtil.isMyDevice(device)) {
                    mNearbyDevicesList.add(new DeviceListItem(device.getID(), device.getName(), device.getIcon()));
                }
            }

            mNearbySection.mSectionCount.setText(updateSectionCountText(mNearbyDevicesList.size()));
        }
    }

    /**
     * Nearby devices are read only when the nearby media server package is installed; otherwise,
     * or when no remote devices are reported, the list is hidden and setNoVideoNearby shows the
     * empty message.
     */
    private void setNearbyDevices(){
        if(getActivity() == null || mNearbyDevicesList == null)
            return;

        if (mASFUtil == null)
            mASFUtil = ASFUtil.getInstance(getActivity().getApplicationContext());

        List<Device> remoteDeviceList = null;

        if (mASFUtil != null &&
                Utils.isPackageAvailable(getActivity().getApplicationContext(), "com.samsung.android.nearby.mediaserver")) {
            remoteDeviceList = mASFUtil.getRemoteDeviceList();
        }

        if (remoteDeviceList != null && remoteDeviceList.size() != 0) {
            addNearbyDeviceList();
        } else {
            mNearbyDevicesListView.setVisibility(View.GONE);
            setNoVideoNearby();
        }
    }

    /**
     * Reads every row of the SLink device cursor into mSLinkDevicesList, clearing and reusing the
     * list when it exists. "OFF" devices are gathered separately and appended at the end, so rows
     * A (ON), B (OFF), C (ON) become A, C, B. updateSLinkDeviceList relies on this method running
     * without creating a new adapter.
     */
    private void addSLinkDeviceList() {

        if (mSLinkDevicesList != null) {
            mSLinkDevicesList.clear();
        } else {
            mSLinkDevicesList = new ArrayList<DeviceListItem>();
        }
        ArrayList<DeviceListItem> disableDevicesList = new ArrayList<DeviceListItem>();

        if (mSLinkUtil != null) {
            Cursor cursor = mSLinkUtil.getDevicesCursor();
            // moveToFirst is false for an empty cursor; the loop is then skipped and the
            // visibility of the empty view is left unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                setSLinkEmptyViewVisible(false);
                while (!cursor.isAfterLast()) {
                    String deviceName = mSLinkUtil.getDeviceNameByCursor(cursor);
                    String networkMode = mSLinkUtil.getNetworkModeByCursor(cursor);
                    // The same "_id" column is read twice: the int is used for the item id and the
                    // video count query, the long for the icon lookup.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    long devicesId = cursor.getLong(cursor.getColumnIndex("_id"));
                    int videoCount = mSLinkUtil.getVideoCount(id);
                    Bitmap deviceIcon = mSLinkUtil.getDeviceIcon(devicesId, cursor);
                    // devices whose network is off are listed after the others
                    if ("OFF".equals(networkMode)) {
                        disableDevicesList.add(new DeviceListItem(id+"",deviceName,
                                deviceIcon, networkMode, videoCount));
                    } else {
                        mSLinkDevicesList.add(new DeviceListItem(id+"",deviceName,
                                deviceIcon,networkMode, videoCount));
                    }
                    cursor.moveToNext();

                }
                // Appending here puts the "OFF" devices at the end, in cursor order.
                for(int i = 0; i < disableDevicesList.size(); i++) {
                    mSLinkDevicesList.add(disableDevicesList.get(i));
                }

                mSlinkSection.mSectionCount.setText(updateSectionCountText(mSLinkDevicesList.size()));

            }
            // The cursor is closed whether or not it had rows; if the list came out empty, the
            // count shows zero and, with SLink supported, refreshSLink rebuilds the adapter from
            // scratch.
            if (cursor != null) {
                cursor.close();
                if (mSLinkDevicesList.size() == 0){
                    mSlinkSection.mSectionCount.setText(updateSectionCountText(mSLinkDevicesList.size()));
                    if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
                        refreshSLink();
                    }
                }
            }
        }
    }

    /**
     * The SLink section is shown only when SLinkUtil reports the provider available, and hidden
     * otherwise. The list is filled only when an account exists, the user is signed in and there
     * is at least one device row; any other combination shows the empty view through
     * setNoVideoSLink.
     */
    private void setSLinkDevices(){
        if(getActivity() == null || mSLinkDevicesList == null)
            return;

        if(mSLinkUtil != null && mSLinkUtil.isSLinkProviderAvailable()) {
            mSlinkSection.mSection.setVisibility(View.VISIBLE);
            // This cursor is used only for its row count and closed below; addSLinkDeviceList
            // opens its own.
            Cursor cursor = mSLinkUtil.getDevicesCursor();
            boolean isSignedIn = mSLinkUtil.isSignedIn();
            boolean hasSamsungAccount = mSLinkUtil.isSamsungAccountExists();

            Utils.log("setSLinkDevices - isSignedIn:" + isSignedIn);

            if (hasSamsungAccount && isSignedIn && cursor != null && cursor.getCount() > 0) {
                addSLinkDeviceList();
            } else {
                setNoVideoSLink();
            }

            if (cursor != null) {
                cursor.close();
            }
            // Records the sign-in state through Utils.insertLog, with 1000 when signed in and 0
            // otherwise.
            Utils.insertLog(getActivity(), "VPSL", isSignedIn ? 1000 : 0);
        } else {
            mSlinkSection.mSection.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header count text. Zero uses count_devices, except in French, Bengali and
     * Persian, where the first "1" of the singular string is replaced with "0"; one uses the
     * singular string; any other count fills count_devices. Example: 0 in "fr" gives the singular
     * text with 0, 0 in "en" gives count_devices with 0, and 3 gives count_devices with 3. A
     * detached fragment gets a single space, since getResources needs an attached activity.
     */
    private String updateSectionCountText(int count){
        String language = Locale.getDefault().getLanguage();
        return isAdded() ? (count == 0 && ("fr".equals(language) || "bn".equals(language) || "fa".equals(language))
                ? getResources().getString(R.string.count_single_device).replaceFirst("1", "0")
                        : count == 1 ? getResources().getString(R.string.count_single_device) :
                            getResources().getString(R.string.count_devices, count)) : " ";
    }

    /**
     * Public full rebuild of both lists, used by onResume, the provider-change handler and the
     * state-change callback; the SLink list is skipped when SLink is unsupported.
     */
    public void refresh() {
        if (mSLinkUtil != null && mSLinkUtil.isSupportSlink()) {
            refreshSLink();
        }
        refreshNearby();
    }

    /**
     * invalidate asks for a redraw once the new adapter is bound.
     */
    private void refreshSLink() {
        setSLinkDeviceAdapter();
        if(mSLinkDevicesListView != null){
            mSLinkDevicesListView.invalidate();
        }
    }

    private void refreshNearby(){
        setNearbyDeviceAdapter();
        if(mNearbyDevicesListView != null){
            mNearbyDevicesListView.invalidate();
        }
    }

    /**
     * Updates the SLink list in place without a new adapter; returns false when no adapter exists
     * yet, so the caller can fall back to a full refresh.
     */
    private boolean updateSLinkDeviceList(){
        boolean result = false;
        addSLinkDeviceList();
        if(mSLinkDeviceArrayAdapter != null){
            mSLinkDeviceArrayAdapter.notifyDataSetChanged();
            // invalidateViews makes the list rebuild each visible row from the adapter.
            mSLinkDevicesListView.invalidateViews();
            result = true;
        }
        return result;
    }

    /**
     * The SLink list and its empty view are shown one at a time; either may be null when its
     * layout was not inflated.
     */
    private void setSLinkEmptyViewVisible(boolean visible) {
        if(visible) {
            if(mSLinkDevicesListView != null) {
                mSLinkDevicesListView.setVisibility(View.GONE);
            }
            if(mSLinkDeviceEmptyView != null) {
                mSLinkDeviceEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(mSLinkDevicesListView != null) {
                mSLinkDevicesListView.setVisibility(View.VISIBLE);
            }
            if(mSLinkDeviceEmptyView != null) {
                mSLinkDeviceEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the SLink empty view by state. When signed in, it shows the details text and the
     * button opens SLinkUtil's how-to-use intent. When not signed in, it asks the user to sign in
     * if an account exists, or picks a message by Features.REPLACE_SEC_BRAND_AS_GALAXY_JPN if none
     * does; in both of these cases the button opens the SlinkSignInUtils sign-in intent. The count
     * is reset to zero at the end.
     */
    private void setNoVideoSLink() {
        setSLinkEmptyViewVisible(true);
        String str = "";
        if (SLinkUtil.getInstance(getActivity()).isSignedIn()) {
            mSLinkMessage.setText(R.string.no_video_details_info_s_link);

            str = getActivity().getResources().getString(R.string.menu_details);
            mSLinkGoToButton.setText(str);

            mSLinkGoToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The click does nothing unless the SLink permission group is granted.
                    if(PermissionUtil.hasSelfPermission(getActivity(), Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP)){
                        Intent intent = SLinkUtil.getInstance(getActivity()).getHowToUseViewIntent();
                        if (intent != null) {
                            try {
                                // In lock task mode the intent gets FLAG_ACTIVITY_NEW_TASK;
                                // setFlags replaces any flags the intent already carried.
                                if (Utils.isInLockTaskMode(getActivity())) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Utils.log("Activity Not found!!!");
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Target Activity Not Found",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Utils.log("DevicesFragment : fail to how to use intent");
                        }
                    }
                }
            });            
        } else {
            if (SLinkUtil.getInstance(getActivity()).isSamsungAccountExists()) {
                mSLinkMessage.setText(R.string.no_video_info_s_link_sign_in);

                str = getActivity().getResources().getString(R.string.go_to_samsung_link_register);
            } else {
                int msgResId = Features.REPLACE_SEC_BRAND_AS_GALAXY_JPN ?
                    R.string.no_video_info_s_link_no_sign_in_jpn : R.string.no_video_info_s_link_no_sign_in;
                mSLinkMessage.setText(msgResId);

                str = getActivity().getResources().getString(R.string.go_to_samsung_link);
            }

            mSLinkGoToButton.setText(str);

            mSLinkGoToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(PermissionUtil.hasSelfPermission(getActivity(), Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP)){
                        Intent intent = SlinkSignInUtils.getInstance(getActivity()).createSignInActivityIntent();
                        if (intent != null) {
                            try {
                                if (Utils.isInLockTaskMode(getActivity())) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Utils.log("Activity Not found!!!");
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Target Activity Not Found",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Utils.log("DevicesFragment : fail to create singin intent");
                        }
                    }
                }
            });
        }
        // The content description equals the button text, so TalkBack reads the words on screen.
        mSLinkGoToButton.setContentDescription(str);
        mSlinkSection.mSectionCount.setText(updateSectionCountText(0));
    }

    private String getTalkbackStringForBtn(CharSequence stringSeq){
        return stringSeq + " " + getActivity().getResources().getString(R.string.talkback_select_button);
    }

    /**
     * Picks one of four messages from the Wi-Fi connection state and Utils.isChinaModel. It then
     * sets the empty text's top margin to device_top_margin and its bottom margin to
     * device_side_margin, keeping the existing side margins.
     */
    private void setNoVideoNearby() {
        mNearbyDevicesEmptyTextView.setVisibility(View.VISIBLE);
        if (Utils.isWifiConnected(getActivity())) {
            if (!Utils.isChinaModel()) {
                mNearbyDevicesEmptyTextView.setText(R.string.no_video_info_nearby);
            } else {
                mNearbyDevicesEmptyTextView.setText(R.string.no_video_info_nearby_for_chn);
            }
        } else {
            if (!Utils.isChinaModel()) {
                mNearbyDevicesEmptyTextView.setText(R.string.no_video_no_network_info_nearby);
            } else {
                mNearbyDevicesEmptyTextView.setText(R.string.no_video_no_network_info_nearby_for_chn);
            }
        }

        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.device_side_margin);
        int margin_top = getActivity().getResources().getDimensionPixelSize(R.dimen.device_top_margin);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mNearbyDevicesEmptyTextView.getLayoutParams();
        // setMarginsRelative takes start, top, end and bottom; start and end are filled here from
        // leftMargin and rightMargin.
        param.setMarginsRelative(param.leftMargin, margin_top, param.rightMargin, margin);
        mNearbyDevicesEmptyTextView.setLayoutParams(param);

        // While a nearby search timeout is pending, the header keeps its search_device text;
        // otherwise it shows a count of zero.
        if (!mHandler.hasMessages(MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP)) {
            mNearbySection.mSectionCount.setText(updateSectionCountText(0));
        }
    }

    /**
     * One observer watches both the device and video URIs, including descendants, so either kind
     * of change leads to the same debounced update; a single unregister call removes both.
     */
    private void registerSLinkContentObserver() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        contentResolver.registerContentObserver(SLinkUtil.CONTENT_URI_DEVICE, true, mSLinkContentObserver);
        contentResolver.registerContentObserver(SLinkUtil.CONTENT_URI_VIDEOS, true, mSLinkContentObserver);
    }

    private void unregisterSLinkContentObserver() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        contentResolver.unregisterContentObserver(mSLinkContentObserver);
    }

    private IntentFilter mNetWorkFilter;

    //Register listener
    private void registerNetworkReceiver() {
        // A new filter is made on each resume, and the receiver listens for connectivity changes
        // on the application context.
        mNetWorkFilter = new IntentFilter();
        mNetWorkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().getApplicationContext().registerReceiver(mNetWorkReceiver, mNetWorkFilter);
    }

    /**
     * Each image cache update cancels any pending notify message and posts a new one, so a burst
     * of updates leads to few adapter notifies.
     */
    private void setNearbyDeviceImageCacheListener() {
        ImageCache.setDeviceListOnUpdatedListener(new ImageCache.OnDeviceListUpdatedListener(){
            @Override
            public void onUpdated(){
                if(mHandler != null){
                    mHandler.removeMessages(MSG_NOTIFY_NEARBY_DEVICE_DATA_CHANGED);
                    mHandler.sendEmptyMessage(MSG_NOTIFY_NEARBY_DEVICE_DATA_CHANGED);
                }
            }
        });
    }

    /**
     * Wraps one section header: title, count, refresh button container, spinner and refresh image.
     * If the given view is null, every field stays null, which updateRefreshSLink and
     * updateRefreshNearby check for.
     */
    class Section {
        FrameLayout mSection;
        TextView mSectionTitle;
        TextView mSectionCount;
        LinearLayout mRefreshImgBtn;
        ProgressBar mRefreshProgress;
        ImageView mRefreshImage;
        public Section(View view, int id, int pos){
            if(view != null){
                mSection = (FrameLayout) view;
                mSectionTitle = (TextView) mSection.findViewById(R.id.device_section_title);
                mSectionTitle.setText(getActivity().getResources().getString(id));
                // The title's content description appends the tts_header string after a comma.
                mSectionTitle.setContentDescription(mSectionTitle.getText()+ ", " + getActivity().getResources().getString(R.string.tts_header));
                mSectionCount = (TextView) mSection.findViewById(R.id.device_section_count);
                mRefreshImgBtn = (LinearLayout) mSection.findViewById(R.id.refresh_device_button);
                mRefreshProgress = (ProgressBar) mSection.findViewById(R.id.refresh_device_progress);
                if(pos == 0){
                    mRefreshImage = (ImageView) mSection.findViewById(R.id.refresh_image_slink);
                    mRefreshImage.setContentDescription(getActivity().getResources().getString(R.string.video_slink_scan_for_registered_devices));
                }
                else{
                    mRefreshImage = (ImageView) mSection.findViewById(R.id.refresh_image_nearby);
                    mRefreshImage.setContentDescription(getActivity().getResources().getString(R.string.video_allshare_scan_for_nearby_devices));
                }
            }
        }

        /**
         * Idle state: button shown and spinner hidden; showRefreshProgress is the reverse.
         */
        public void showRefreshBtn(){
            showViewItem(mRefreshImgBtn, true);
            showViewItem(mRefreshProgress, false);
        }

        private void showRefreshProgress(){
            showViewItem(mRefreshImgBtn, false);
            showViewItem(mRefreshProgress, true);
        }

        /**
         * A null view is ignored.
         */
        private void showViewItem(View view, boolean show){
            int visibility = show ? View.VISIBLE : View.GONE;
            if(view != null) view.setVisibility(visibility);
        }
    }

    /**
     * The device count is computed only for the log; the lists are rebuilt only when key is 9, and
     * other keys are ignored.
     */
    @Override
    public void OnAllShareStateChanged(int key, int value) {

        int deviceCnt = 0;
        Utils.log("DevicesFragment - OnStateChanged");
        if (Utils.isPackageAvailable(getActivity(),
                "com.samsung.android.nearby.mediaserver") && mASFUtil != null && mASFUtil.getRemoteDeviceList() != null) {
            deviceCnt = mASFUtil.getRemoteDeviceList().size();
        }
        Utils.log("DevicesFragment - deviceCnt:" + deviceCnt);
        if (key == 9) {
            refresh();
        }
    }

    /**
     * Every change cancels the pending message and posts it again 500 ms later, so the handler
     * runs once, 500 ms after the last change in a burst.
     */
    private ContentObserver mSLinkContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(mHandler != null){
                mHandler.removeMessages(MSG_SAMSUNG_LINK_PROVIDER_OBSERVER_CALLED);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMSUNG_LINK_PROVIDER_OBSERVER_CALLED), 500);
            }
        }
    };

    /**
     * Created with the looper of the thread that constructs the fragment; list and view updates
     * from the observers, the image cache and the timeouts all pass through it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            Utils.log(true, "DeviceListFragment : handleMessage - " + msg.what);
            switch(msg.what){
                // Updates the menu group first; the lists are touched only while the activity is
                // resumed. When an account exists and the user is signed in, the list is updated
                // in place and re-measured by a later message, or fully rebuilt if no adapter
                // exists yet; otherwise both lists are rebuilt.
                case MSG_SAMSUNG_LINK_PROVIDER_OBSERVER_CALLED:
                    Activity activity = getActivity();
                    boolean isSignedIn = mSLinkUtil.isSignedIn();
                    boolean hasSamsungAccount = mSLinkUtil.isSamsungAccountExists();
                    if (mMenu != null) {
                        mMenu.setGroupVisible(R.id.device_menu, isSignedIn);
                        prepareOptionMenu(mMenu);
                    }
                    if (activity != null && activity.isResumed()) {
                        if(hasSamsungAccount && isSignedIn) {
                            boolean isUpdated = updateSLinkDeviceList();
                            // The height is re-measured in a separate message, on a later pass of
                            // the queue, after the views have been invalidated.
                            if(isUpdated) {
                                mHandler.sendMessage(mHandler
                                        .obtainMessage(MSG_UPDATE_SLINK_LISTVIEW_HEIGHT));
                            } else {
                                refresh();
                            }
                        } else {
                            refresh();
                        }
                        // New provider data has arrived, so the pending SLink timeout is cancelled
                        // and the stop is sent at once.
                        mHandler.removeMessages(MSG_SLINK_REFRESH_BUTTON_STOP);
                        mHandler.sendMessage(mHandler
                                .obtainMessage(MSG_SLINK_REFRESH_BUTTON_STOP));
                    }
                    break;
                case MSG_UPDATE_SLINK_LISTVIEW_HEIGHT:
                    setListViewHeight(mSLinkDevicesListView);
                    break;
                // End of a nearby search timeout: the button and the real count come back, and the
                // button takes focus again.
                case MSG_NEARBY_DEVICE_REFRESH_BUTTON_STOP:
                    mNearbySection.showRefreshBtn();
                    if (mNearbyDevicesList != null) {
                        mNearbySection.mSectionCount.setText(updateSectionCountText(mNearbyDevicesList.size()));
                    }
                    mNearbySection.mRefreshImgBtn.requestFocus();
                    break;
                // Image updates only need the existing rows redrawn, not a rebuild.
                case MSG_NOTIFY_NEARBY_DEVICE_DATA_CHANGED:
                    if(mNearbyDeviceArrayAdapter != null) {
                        mNearbyDeviceArrayAdapter.notifyDataSetChanged();
                    }
                    break;
                // Skipped when SLink was never set up or its list has not been built.
                case MSG_SLINK_REFRESH_BUTTON_STOP:
                    if (mSlinkSection != null && mSLinkDevicesList != null) {
                        mSlinkSection.showRefreshBtn();
                        mSlinkSection.mSectionCount.setText(updateSectionCountText(mSLinkDevicesList.size()));
                        mSlinkSection.mRefreshImgBtn.requestFocus();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Acts only when the Wi-Fi state differs from mWifiConntected, and rewrites the empty message
     * only while it is on screen.
     */
    private final BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConntected = Utils.isWifiConnected(context);
            if (mWifiConntected != isConntected) {
                mWifiConntected = isConntected;
                if (mNearbyDevicesEmptyTextView != null && mNearbyDevicesEmptyTextView.isShown()) {
                    setNoVideoNearby();
                }
            }

        };
    };
    /**
     * When Utils.isChinaWifiPopupNeeded is true, the file list opens only after the dialog's
     * positive button.
     */
    private AdapterView.OnItemClickListener mOnNearbyDeviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position,
                final long id) {
            if (mNearbyDevicesList == null) {
                Utils.log("DevicesFragment - onItemClick - mDeviceList is null");
                return;
            }
            Utils.log("DevicesFragment - openNearbyFileList");

            // Copied to a final local so the dialog callback can use it.
            final int nearbyOnlyPostion = position;
            if(Utils.isChinaWifiPopupNeeded(getActivity())){
                Utils.showChinaWifiConceptDialog(getActivity(), new Utils.DoOnPositiveButton() {
                    @Override
                    public void doSomething() {
                        callNearbyFileList(nearbyOnlyPostion);
                    }
                });
            } else {
                callNearbyFileList(nearbyOnlyPostion);
            }
        }
        // Maps the row position to an index in ASFUtil's remote list, selects that device, and
        // starts NearbyFileList with the selected provider's ID under KEY_DEVICE_UDN. Example: the
        // remote list [TV, this phone, tablet] shows the rows [TV, tablet]; tapping row 1 finds
        // this phone at index 1, so the index becomes 2, the tablet.
        private void callNearbyFileList(int nearbyOnlyPostion) {
            if (mASFUtil != null) {
                // The rows leave out this phone, the remote list does not: each of this phone's
                // entries up to the tapped one moves the index one place on.
                List<Device> remoteDeviceList = mASFUtil.getRemoteDeviceList();
                // The bound i <= nearbyOnlyPostion moves up with each shift, so entries for this
                // phone that lie past the original position but before the target are also
                // counted.
                for (int i = 0; remoteDeviceList != null && i <= nearbyOnlyPostion && i < remoteDeviceList.size(); i++) {
                    if (mASFUtil.isMyDevice(remoteDeviceList.get(i))) {
                        nearbyOnlyPostion++;
                    }
                }
                mASFUtil.setSelectedRemoteDevice(nearbyOnlyPostion);
            }

            // No activity is started when the selection yields no provider.
            if (getActivity() != null && mASFUtil != null
                    && mASFUtil.getSelectedRemoteProvider() != null) {
                Intent intent = new Intent(getActivity().getApplicationContext(),
                        NearbyFileList.class);
                intent.putExtra(KEY_DEVICE_UDN, mASFUtil.getSelectedRemoteProvider().getID());
                Utils.log("DevicesFragment - getID() = " + mASFUtil.getSelectedRemoteProvider().getID());
                startActivity(intent);
            }
        }
    };
}
