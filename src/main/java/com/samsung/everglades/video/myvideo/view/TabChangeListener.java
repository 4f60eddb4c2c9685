/*
 * The tabs of the library screen (VideoMain) on android.R.id.tabhost: tab 0 personal (the video
 * list, viewed as Pref "lastViewAs"), tab 1 devices (list type 10). The selected tab is kept in Pref
 * "lastTab". A tab whose permissions are not held is not entered: they are requested with request
 * code 3 (devices) or 4 (personal), and VideoMain switches the tab once they are granted.
 */
package com.samsung.everglades.video.myvideo.view;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.ContentChanger;

public class TabChangeListener implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    private static final String[] TAB_TAGS = { "personal", "devices" };
    private static final int[] TAB_TITLES = { R.string.personal, R.string.devices };

    private final Activity mActivity;
    private TabHost mTabHost;
    private int mCurrentTab = -1;

    public TabChangeListener(Activity activity) {
        mActivity = activity;
    }

    public void init(TabHost tabHost) {
        mTabHost = tabHost;
        mTabHost.setup();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i])
                    .setIndicator(mActivity.getString(TAB_TITLES[i])).setContent(this));
        }
        int lastTab = Pref.get(mActivity).loadInt("lastTab", 0);
        mTabHost.setCurrentTab(lastTab);
        mTabHost.setOnTabChangedListener(this);
        showTab(lastTab);
    }

    public void setCurrentTab(int tabIndex) {
        if (mTabHost == null) {
            return;
        }
        if (mTabHost.getCurrentTab() != tabIndex) {
            mTabHost.setCurrentTab(tabIndex);
        } else if (mCurrentTab != tabIndex) {
            showTab(tabIndex);
        }
    }

    /** Sets the tab titles again from the resources (after a configuration change). */
    public void updateTabWidgetGUI() {
        if (mTabHost == null) {
            return;
        }
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            TextView title = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            if (title != null) {
                title.setText(TAB_TITLES[i]);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int tab = mTabHost.getCurrentTab();
        if (tab == mCurrentTab) {
            return;
        }
        String[] permissions = (tab == 1) ? PermissionUtil.getDevicesTabPermissionGroup(mActivity)
                : PermissionUtil.getPersonalTabPermissionGroup();
        if (permissions != null && !PermissionUtil.hasSelfPermission(mActivity, permissions)) {
            Utils.log("TabChangeListener - permissions missing for tab " + tab);
            // Stay on the shown tab until the permissions are granted.
            mTabHost.setOnTabChangedListener(null);
            mTabHost.setCurrentTab(mCurrentTab);
            mTabHost.setOnTabChangedListener(this);
            PermissionUtil.checkAndRequestPermissions(mActivity, permissions,
                    (tab == 1) ? Permissions.RequestCode.DEVICES_TAB_CLICK_PERMISSION_HANDLE
                            : Permissions.RequestCode.PERSONAL_TAB_CLICK_PERMISSION_HANDLE);
            return;
        }
        showTab(tab);
    }

    private void showTab(int tab) {
        mCurrentTab = tab;
        Pref.get(mActivity).saveState("lastTab", tab);
        int listType = (tab == 1) ? ListType.Type.DEVICES
                : Pref.get(mActivity).loadInt("lastViewAs", 0);
        ContentChanger.getInstance(mActivity).setContentFragment(listType);
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mActivity);
    }
}
