/*
 * Builds and shows a sectioned list of devices from two sources: registered devices read from a
 * cursor supplied by SLinkUtil, and nearby devices from ASFUtil. Each section starts with a header
 * row and gets a placeholder row when it has no devices. The registered section is left out
 * entirely when the SLink provider is unavailable. refresh() rebuilds the list and its adapter
 * from scratch; it runs on resume, after debounced content changes on the SLink device and video
 * URIs, and on library state key 9. Tapping a row opens a nearby file list or, after an optional
 * confirmation dialog, a registered device's file list. Listener, content observer and wake lock
 * are paired across onResume and onPause, while the network receiver lives until onDestroy.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.NearbyFileList;
import com.samsung.everglades.video.myvideo.activities.SLinkFileList;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.common.VideoComLibHolder;
import com.samsung.everglades.video.myvideo.list.DeviceItem;
import com.samsung.everglades.video.myvideo.list.DevicesAdapter;
import com.samsung.android.allshare.Device;
import com.sec.android.mmapp.framework.video.VideoComLibrary;
import com.sec.android.mmapp.framework.video.VideoConstants;
import com.sec.android.touchwiz.widget.TwCheckBox;

import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends Fragment implements VideoComLibrary.OnStateChangedObserver {

    /**
     * Extra key under which the selected nearby provider's ID is handed to NearbyFileList.
     */
    private static final String KEY_DEVICE_UDN = "KEY_DEVICE_UDN";
    /**
     * Set to the DEVICES type in onCreateView and passed to every Executor call made for the
     * options menu.
     */
    private ListType mListType;
    private DevicesAdapter mDeviceArrayAdapter = null;
    private ASFUtil mASFUtil = null;
    private VideoComLibrary mVPLib;
    /**
     * Row order is the registered section (header, then devices or a placeholder), then the nearby
     * section (header, then devices or a placeholder); click positions index straight into this
     * list.
     */
    private ArrayList<DeviceItem> mDevicesList;
    private ListView mListView = null;
    private FrameLayout mCounterLayout;
    private TextView mCounterView;
    /**
     * Last Wi-Fi state seen; set in onResume and updated by mNetWorkReceiver, which redraws the
     * list only when this flips.
     */
    private boolean mWifiConntected = false;
    /**
     * Counts the header and placeholder rows added through addTypeViewItem; reset to zero on each
     * rebuild.
     */
    private int mTypeViewCounts;
    /**
     * Number of registered-device rows; together with mTypeViewCounts it gives the position where
     * nearby devices begin.
     */
    private int mSLinkDeviceCounts;
    /**
     * Non-null exactly while the network receiver is registered, so it also serves as the
     * registration flag checked in onResume and onDestroy.
     */
    private IntentFilter mNetWorkFilter;
    private SLinkUtil mSLinkUtil;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Ignores clicks that arrive before the first rebuild.
            if (mDevicesList == null) {
                Utils.log("DevicesFragment - onItemClick - mDeviceList is null");
                return;
            }

            DeviceItem item = mDevicesList.get(position);
            if (item.isNearbyDevice()) {
                openNearbyFileList(position);
            } else if (item.isSLinkDevice() && !item.noNetworkMode()) {
                checkAndShowRegisteredDeviceInfoDialog(item);
            }
        }

        private void openNearbyFileList(int position) {
            Utils.log("DevicesFragment - openNearbyFileList");

            // Converts a list position into an offset inside the nearby section by subtracting
            // every row above it. Example: registered header, two registered devices and the
            // nearby header give 2 type rows plus 2 devices, so position 4 maps to 0. With no
            // registered devices the placeholder counts as a type row: header, placeholder and
            // nearby header give 3, so position 3 maps to 0.
            int nonNearbyItemCounts = mTypeViewCounts + mSLinkDeviceCounts;
            final int nearbyOnlyPostion = position - nonNearbyItemCounts;
            // A negative offset means the tapped row sits above the nearby devices, so nothing
            // opens.
            if (nearbyOnlyPostion < 0) {
                return;
            }

            // When the Wi-Fi notice is needed, the list opens only from the dialog's positive
            // button; otherwise it opens at once.
            if (Utils.isChinaWifiPopupNeeded(getActivity())) {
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

        private void callNearbyFileList(int nearbyOnlyPostion) {
            if (mASFUtil != null) {
                // The offset selects the provider whose ID is read back through
                // getSelectedRemoteProvider for both the intent extra and the log line.
                mASFUtil.setSelectedRemoteDevice(nearbyOnlyPostion);
            }

            if (getActivity() != null) {
                // Deletes the rows under VideoConstants.CONTENT_URI, with no selection given,
                // before the new file list starts.
                getActivity().getContentResolver().delete(VideoConstants.CONTENT_URI, null, null);
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), NearbyFileList.class);
            intent.putExtra(KEY_DEVICE_UDN, mASFUtil.getSelectedRemoteProvider().getID());
            startActivity(intent);

            Utils.log("DevicesFragment - getID() = " + mASFUtil.getSelectedRemoteProvider().getID());
        }

        private void checkAndShowRegisteredDeviceInfoDialog(final DeviceItem item) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            final Pref pref = Pref.get(activity);
            // After the user ticks the box and presses OK, this stays true, and later taps go
            // straight to the file list.
            final boolean hasPopupConfirmed = pref.loadBoolean(
                    "samsung_link_charge_warning_popup_confirmed", false);

            if (!hasPopupConfirmed) {
                // Prevents a second dialog from stacking when the row is tapped again while one is
                // still showing.
                if (mDialog == null || !mDialog.isShowing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                            AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                    LayoutInflater layoutInflater = (LayoutInflater) builder.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.registered_device_info_popup,
                            null, false);
                    final TwCheckBox checkBox = (TwCheckBox) view.findViewById(R.id.check_box);
                    mDialog = builder
                            .setTitle(R.string.s_link_load_content)
                            .setView(view)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The preference is saved only when OK is pressed with the box
                                    // ticked; Cancel, or OK without the tick, means the dialog
                                    // appears again next time.
                                    if (checkBox.isChecked()) {
                                        pref.saveState(
                                                "samsung_link_charge_warning_popup_confirmed",
                                                true);
                                    }
                                    dialog.dismiss();
                                    openSLinkFileList(item);
                                    mDialog = null;
                                }
                            })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mDialog = null;
                                        }
                                    }).create();
                    mDialog.show();
                }
            } else {
                openSLinkFileList(item);
            }
        }

        private void openSLinkFileList(DeviceItem item) {
            Activity a = getActivity();
            // Skips the launch if the fragment has left its activity or the activity is not
            // resumed, for example when OK is pressed after the screen has changed.
            if (a == null || !a.isResumed()) {
                return;
            }
            Utils.log("DevicesFragment - openSLinkFileList");
            Intent i = new Intent(a, SLinkFileList.class);
            i.putExtra("list_type", ListType.Type.SLINK_FILE_LIST);
            i.putExtra("s_link_file_list_title", item.getDeviceName());
            // Registered device IDs are built in setSLinkDevices as "" plus the cursor's integer
            // _id, so parsing returns that same number.
            i.putExtra("s_link_device_id", Integer.parseInt(item.getDeviceID()));
            startActivity(i);
        }

        // Shared by both dialog buttons and the showing check above; null whenever no dialog from
        // this listener is open.
        private AlertDialog mDialog;
    };

    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Utils.log("DevicesFragment - contentObserver has called!");
            // Each change cancels the pending message and schedules a new one 1000 ms later. A
            // burst of notifications from the device and video URIs therefore collapses into one
            // rebuild, one second after the last notification.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SAMSUNG_LINK_PROVIDER_OBERVER_CALLED);
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_SAMSUNG_LINK_PROVIDER_OBERVER_CALLED), 1000);
            }
        }
    };

    private static final int MSG_SAMSUNG_LINK_PROVIDER_OBERVER_CALLED = 100;
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAMSUNG_LINK_PROVIDER_OBERVER_CALLED:
                    Activity activity = getActivity();
                    // A delayed message can still fire after pause, so the rebuild runs only while
                    // the activity is resumed; onResume rebuilds the list in any case.
                    if (activity != null && activity.isResumed()) {
                        refresh();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast, but only redraws rows through
            // notifyDataSetChanged, without rebuilding them, and only when the Wi-Fi state
            // actually changed.
            boolean currentState = Utils.isWifiConnected(context);
            if (mWifiConntected != currentState) {
                mWifiConntected = currentState;
                if (mDeviceArrayAdapter != null) {
                    mDeviceArrayAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Utils.log("DevicesFragment - onCreateView() enter");

        setHasOptionsMenu(true);

        mSLinkUtil = SLinkUtil.getInstance(getActivity());

        mListType = new ListType(ListType.Type.DEVICES);
        View root = inflater.inflate(R.layout.device_list_main, null);
        setupView(root);

        return root;
    }

    @Override
    public void onResume() {
        Utils.log("DevicesFragment - onResume() enter");
        super.onResume();

        // Registers this fragment for OnStateChanged; onPause removes it again with clearObserver.
        mVPLib = VideoComLibHolder.getInstance(getActivity().getApplicationContext());
        mVPLib.setStateChangeListener(this);

        // Read before the adapter is built so the receiver compares later broadcasts against the
        // current state.
        mWifiConntected = Utils.isWifiConnected(getActivity());

        setDeviceAdapter();

        if (mListView != null) {
            mListView.invalidate();
        }

        // Paired with unregisterContentObserver in onPause, so provider changes trigger refreshes
        // only while the fragment is resumed.
        registerContentObserver();

        // Registered once and kept across pauses until onDestroy, so repeated resumes never
        // register the receiver twice.
        if (mNetWorkFilter == null) {
            registerNetworkReceiver();
        }

        if (Utils.supportMoreMenu()) {
            Utils.checkMoreMenu();
        }

        // The wake lock taken here is released in onPause. A second rebuild follows only when
        // updateEnabledAndGetBeRefreshed returns true, on top of the setDeviceAdapter call above.
        if (mSLinkUtil != null) {
            mSLinkUtil.acquireWakeLock(getActivity());
            mSLinkUtil.setSyncPriority();
            if (mSLinkUtil.updateEnabledAndGetBeRefreshed()) {
                refresh();
            }
        }
        Utils.log("DevicesFragment - onResume() end");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVPLib != null) {
            mVPLib.clearObserver();
        }
        unregisterContentObserver();
        if (mSLinkUtil != null) {
            mSLinkUtil.releaseWakeLock();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the application context, so it is removed from that same
        // context; clearing the filter afterwards marks it as unregistered.
        if (mNetWorkFilter != null && getActivity() != null) {
            getActivity().getApplicationContext().unregisterReceiver(mNetWorkReceiver);
        }
        mNetWorkFilter = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Args args = new Args();
        args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        // Building and preparing the menu are both delegated to Executor, each with a fixed
        // command code plus this fragment's list type.
        Executor.execute(7, args);
    }

    public MenuItem mSearchMenuItem;
    public MenuItem mDeleteMenuItem;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Args args = new Args();
        args.setActivity(getActivity()).setMenu(menu).setListType(mListType);
        Executor.execute(8, args);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Args args = new Args();
        args.setActivity(getActivity()).setListType(mListType).setMenuItemId(menuItem.getItemId());
        // The selected item's ID is also used as the Executor command code; the return value still
        // comes from super.
        Executor.execute(itemId, args);
        return super.onOptionsItemSelected(menuItem);
    }

    private void setupView(View view) {
        mASFUtil = ASFUtil.getInstance(getActivity().getApplicationContext());
        mListView = (ListView) view.findViewById(R.id.device_list_view);

        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setSelector(R.drawable.list_selector);
            mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mListView.setTextFilterEnabled(false);
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
        setupCounterTextView(view);
        // Hides the counter until setDeviceAdapter knows the real device count.
        updateDeviceCount(0);
    }

    private void setupCounterTextView(View view) {
        mCounterLayout = (FrameLayout) view.findViewById(R.id.list_fixed_layout);
        LinearLayout counterLayout = (LinearLayout) view
                .findViewById(R.id.list_fixed_counter_layout);
        // Only this inner layout is forced visible; updateDeviceCount shows or hides the outer
        // mCounterLayout.
        counterLayout.setVisibility(View.VISIBLE);

        mCounterView = (TextView) view.findViewById(R.id.list_fixed_counter_text);
    }

    /**
     * Each call builds a new list and a new adapter instead of updating the old ones; the previous
     * adapter is cleared first.
     */
    private void setDeviceAdapter() {
        initDevicesList();

        if (mDeviceArrayAdapter != null) {
            mDeviceArrayAdapter.clear();
            mDeviceArrayAdapter = null;
        }

        if (mDevicesList != null && mListView != null) {
            mDeviceArrayAdapter = new DevicesAdapter(getActivity(), mDevicesList);
            mListView.setAdapter(mDeviceArrayAdapter);

            // Subtracts header and placeholder rows so that only real devices are counted.
            // Example: registered header, placeholder, nearby header and two nearby devices make 5
            // rows minus 3 type rows, so the counter shows 2.
            updateDeviceCount(mDevicesList.size() - mTypeViewCounts);
        }
    }

    private void initDevicesList() {
        if (mDevicesList != null) {
            mDevicesList.clear();
            mDevicesList = null;
        }

        mDevicesList = new ArrayList<DeviceItem>();
        mTypeViewCounts = 0;
        mSLinkDeviceCounts = 0;

        // Registered rows must come before nearby rows, because openNearbyFileList derives nearby
        // offsets from the counts gathered in this order.
        setSLinkDevices();
        setNearbyDevices();
    }

    private void setSLinkDevices() {
        // Without an available SLink provider, the whole registered section, header included, is
        // left out.
        if (getActivity() == null || mDevicesList == null || mSLinkUtil == null
                || !mSLinkUtil.isSLinkProviderAvailable()) {
            return;
        }

        addTypeViewItem(getActivity().getResources().getString(R.string.registerd_device), 2);
        Cursor cursor = mSLinkUtil.getDevicesCursor();
        boolean isSignedIn = mSLinkUtil.isSignedIn();
        boolean hasSamsungAccount = mSLinkUtil.isSamsungAccountExists();
        Utils.log("setSLinkDevices - isSignedIn:" + isSignedIn);
        // Device rows are added only when a Samsung account exists, the user is signed in and the
        // cursor has rows; otherwise a single placeholder row of type 4 follows the header.
        if (hasSamsungAccount && isSignedIn && cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String deviceName = mSLinkUtil.getDeviceNameByCursor(cursor);
                    String networkMode = mSLinkUtil.getNetworkModeByCursor(cursor);
                    // The row's _id serves both as the item's device ID and as the key for its
                    // video count.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int videoCount = mSLinkUtil.getVideoCount(id);
                    mDevicesList.add(new DeviceItem("" + id, deviceName, 0,
                            networkMode, videoCount));
                    cursor.moveToNext();
                }
            }
            // Equals the number of device rows just added, since the loop adds one row per cursor
            // row.
            mSLinkDeviceCounts = cursor.getCount();
        } else {
            addTypeViewItem(null, 4);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private void setNearbyDevices() {
        if (getActivity() == null || mDevicesList == null) {
            return;
        }

        addTypeViewItem(getActivity().getResources().getString(R.string.nearby_device), 3);
        if (mASFUtil == null) {
            mASFUtil = ASFUtil.getInstance(getActivity().getApplicationContext());
        }
        List<Device> remoteDeviceList = null;
        // Nearby devices are queried only when the nearby media server package is installed;
        // otherwise the section gets its header and the placeholder row.
        if (mASFUtil != null
                && Utils.isPackageAvailable(getActivity().getApplicationContext(),
                        "com.sec.android.nearby.mediaserver")) {
            remoteDeviceList = mASFUtil.getRemoteDeviceList();
        }
        if (remoteDeviceList != null && remoteDeviceList.size() != 0) {
            for (Device device : remoteDeviceList) {
                // Leaves this phone itself out of the nearby rows.
                if (mASFUtil != null && !mASFUtil.isMyDevice(getActivity(), device)) {
                    mDevicesList.add(new DeviceItem(device.getID(), device.getName(), 1));
                }
            }
        } else {
            addTypeViewItem(null, 5);
        }
    }

    /**
     * Every header and placeholder row is added here, which keeps mTypeViewCounts equal to the
     * number of non-device rows.
     */
    private void addTypeViewItem(String sectionName, int type) {
        mDevicesList.add(new DeviceItem(null, sectionName, type));
        mTypeViewCounts++;
    }

    /**
     * Full rebuild, called from onResume, the content observer's handler and OnStateChanged.
     */
    public void refresh() {
        setDeviceAdapter();

        if (mListView != null) {
            mListView.invalidate();
        }
        if (Utils.supportMoreMenu()) {
            Utils.checkMoreMenu();
        }
    }

    @Override
    public void OnStateChanged(final int key, final int value) {
        Utils.log("DevicesFragment - OnStateChanged");
        // deviceCnt is only logged; whether the list refreshes depends on key alone.
        int deviceCnt = 0;

        if (Utils.isPackageAvailable(getActivity(), "com.sec.android.nearby.mediaserver")
                && mVPLib != null) {
            if (mVPLib.getRemoteDeviceList() != null) {
                deviceCnt = mVPLib.getRemoteDeviceList().size();
            }
        }

        Utils.log("DevicesFragment - deviceCnt:" + deviceCnt);

        // Only state key 9 triggers a rebuild; all other keys, and value, are ignored.
        if (key == 9) {
            refresh();
        }
    }

    private void updateDeviceCount(int count) {
        if (mCounterLayout == null || mCounterView == null) {
            return;
        }

        // Zero or negative counts hide the bar. Example: a count of 3 is formatted into
        // count_devices and shown in upper case.
        if (count > 0) {
            mCounterLayout.setVisibility(View.VISIBLE);
            String countText = getResources().getString(R.string.count_devices, count);
            mCounterView.setText(countText.toUpperCase());
        } else {
            mCounterLayout.setVisibility(View.GONE);
        }

    }

    private void registerContentObserver() {

        ContentResolver resolver = getActivity().getContentResolver();
        // The same observer watches both URIs and their descendants, and the single call in
        // unregisterContentObserver removes both registrations.
        resolver.registerContentObserver(SLinkUtil.CONTENT_URI_DEVICE, true, mContentObserver);
        resolver.registerContentObserver(SLinkUtil.CONTENT_URI_VIDEOS, true, mContentObserver);
    }

    private void unregisterContentObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void registerNetworkReceiver() {
        mNetWorkFilter = new IntentFilter();
        mNetWorkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Delivers CONNECTIVITY_ACTION broadcasts to mNetWorkReceiver from now until onDestroy
        // unregisters it.
        getActivity().getApplicationContext().registerReceiver(mNetWorkReceiver, mNetWorkFilter);
    }
}
