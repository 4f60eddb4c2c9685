/*
 * Sets which options-menu groups and items are visible for the current list just before the menu
 * is shown. execute copies the activity, menu, list type and count from Args into fields that
 * every private helper reads, then branches on the numeric list type and list attribute. Attribute
 * 1 builds the selection-mode actions from MultiSelector counts. Other attributes of list types 0
 * to 2 show main-menu items, pruned by cloud, Dropbox, folder and local-count checks. List types
 * 10 to 12 toggle one group each. Every path then clears ThumbHoverViewer's delayed message and
 * force-stops it.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.common.VZCloudUtils;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.samsung.everglades.video.myvideo.list.ThumbHoverViewer;

public class MenuPrepareOptionsMenuCmd implements ICommand {

    /**
     * These four fields are reassigned at the start of each execute and read by the helpers, which
     * are only called from execute after the assignment.
     */
    private Activity mActivity;
    private Menu mMenu;
    private ListType mListType;
    private CloudUtil mCloudUtil;

    @Override
    public void execute(Args args) {
        mActivity = args.getActivity();
        mMenu = args.getMenu();
        mListType = args.getListType();
        int counts = args.getCount();
        mCloudUtil = CloudUtil.get(mActivity);
        int listAttribute = mListType.getListAttribute();

        Utils.log("MenuPrepareOptionsMenuCmd listType: " + mListType.getListType());
        Utils.log("MenuPrepareOptionsMenuCmd attribute: " + listAttribute);
        Utils.log("MenuPrepareOptionsMenuCmd counts: " + counts);

        switch (mListType.getListType()) {
            case 0:
            case 1:
            case 2:
                // Attribute 1 is selection mode: its menus come only from the selection counts,
                // and the break skips the count-based logic below.
                if (listAttribute == 1) {
                    updateNewSelectionListMenus();
                    break;
                }

                // Attribute 2 leaves the menu exactly as inflated.
                if (listAttribute == 2) {
                    // do nothing
                } else {
                    // With no items the stored cloud view option picks the layout: the default 0
                    // hides the whole main group and prepares only the VZCloud item, while any
                    // other value shows just search and the cloud view option.
                    if (counts <= 0) {
                        int lastCloudViewOption = Pref.get(mActivity).loadInt(
                                "lastCloudViewOption", 0);
                        if (lastCloudViewOption == 0) {
                            mMenu.setGroupVisible(R.id.main_menu, false);
                            updateVZCloud();
                        } else {
                            updatePersonalMenusForCloud();
                        }
                    } else {
                        updatePersonalMenus();
                    }
                }
                break;

            case 10:
                if (mActivity != null) {
                    // The device group is visible only when the SLink provider is available and
                    // the user is signed in; with a null activity the group keeps its current
                    // state.
                    mMenu.setGroupVisible(R.id.device_menu,
                            SLinkUtil.getInstance(mActivity).isSLinkProviderAvailable() &&
                            SLinkUtil.getInstance(mActivity).isSignedIn() ? true : false);
                }
                break;

            case 11:
                if (listAttribute == 0) {
                    // The file group for list types 11 and 12 shows only when the list has at
                    // least one item and the attribute is 0; other attributes leave it untouched.
                    mMenu.setGroupVisible(R.id.asf_file_menu, counts > 0 ? true : false);
                }
                break;

            case 12:
                if (listAttribute == 0) {
                    mMenu.setGroupVisible(R.id.slink_file_menu, counts > 0 ? true : false);
                }

            default:
                break;
        }
        // Runs after every list type, so an open hover preview never outlives a menu refresh.
        ThumbHoverViewer.getInstance().removeDelayedMessage();
        ThumbHoverViewer.getInstance().forceStop();
    }

    /**
     * Shows the whole main group and then only hides items, so each check below can only remove an
     * item and their order does not change the result.
     */
    private void updatePersonalMenus() {

        mMenu.setGroupVisible(R.id.main_menu, true);
        // Next, the cloud view option is hidden when cloud is unavailable or when neither Dropbox
        // nor Tcloud video is available.
        updateVZCloud();
        // cloudViewOption
        if (!mCloudUtil.isCloudAvailable() ||
                (!mCloudUtil.isDropboxCloudVideoAvailable() && !mCloudUtil
                        .isTcloudVideoAvailable()))
            setVisibility(R.id.action_cloud_view_option, false);

        // Delete is hidden for MODEL_T, for cloud content, for a Dropbox folder attribute, and for
        // folder contents opened from a Dropbox folder, a flag that OpenFolderCmd writes to Pref
        // before opening the folder.
        if (Features.MODEL_T ||
                mCloudUtil.isContentInDropbox() ||
                mCloudUtil.isContentInTcloud() ||
                mListType.isDropboxFolderAttr() ||
                (Pref.get(mActivity).loadBoolean("is_dropbox_folder_contents", false)
                        && mListType.isFolderContent())) {
            setVisibility(R.id.action_delete, false);
        }

        // no local videos then hide the delete menu
        hideNormalCountDependentMenus();

        // Folder Screen
        if (mListType.isFolder()) {
            setVisibility(R.id.action_sortby, false);
        }

        // Folder contents cannot change the cloud view or the view-by layout.
        if (mListType.isFolderContent()) {
            setVisibility(R.id.action_cloud_view_option, false);
            setVisibility(R.id.action_viewby, false);
        }

        if (mListType.isSplitFolderContent()) {
            setVisibility(R.id.action_cloud_view_option, false);
        }

        // AutoPlay
        if (Utils.isEasyMode(mActivity)) {
            setVisibility(R.id.action_autoplay_settings, false);
        }
    }

    /**
     * Hiding the group must come first; showing search and the cloud view option before it would
     * let the group call hide them again.
     */
    private void updatePersonalMenusForCloud() {
        mMenu.setGroupVisible(R.id.main_menu, false);
        setVisibility(R.id.action_search, true);
        setVisibility(R.id.action_cloud_view_option, true);
        updateVZCloud();
    }

    private void updateVZCloud() {
        VZCloudUtils.prepareOptionsMenu(mActivity, mMenu, R.id.menu_vzcloud);
    }

    /**
     * If the count query throws SecurityException, localCounts stays 0, so delete is hidden
     * whenever the local count cannot be read.
     */
    private void hideNormalCountDependentMenus() {
        int localCounts = 0;
        try {
            localCounts = DB.getInstance(mActivity).getLocalVideoCount();
        } catch (SecurityException se) {
            Utils.log("hideNormalCountDependentMenus()-SecurityException" + se);
        }
        Utils.log("MenuPrepareOptionsMenuCmd - hideNormalCountDependentMenus() localCounts :"
                + localCounts);
        if (localCounts < 1) {
            setVisibility(R.id.action_delete, false);
        }
    }

    /**
     * Nothing selected hides the selection group. Otherwise the one- or many-item helper sets the
     * base items, then the Knox helpers run last so their hiding overrides what the case helpers
     * showed.
     */
    private void updateNewSelectionListMenus() {
        MultiSelector mMultiSelector = MultiSelector.getInstance(mActivity);
        int selectedCount = mMultiSelector.getSelectedItemCount();
        if (selectedCount > 0) {
            int cloudItemCount = mMultiSelector.getCloudSelectedItemCount();
            int privateItemCount = mMultiSelector.getPrivateItemCount();
            int drmItemCount = mMultiSelector.getDrmItemCount();
            int slowFastItemCount = mMultiSelector.getSlowFastItemCount();
            if (selectedCount > 1) {
                multipleSelectedCase(cloudItemCount, privateItemCount, drmItemCount, selectedCount,
                        slowFastItemCount);
            } else if (selectedCount == 1) {
                singleSelectedCase(cloudItemCount, privateItemCount, drmItemCount,
                        slowFastItemCount);
            }
            updateKnox4SelectionMode(cloudItemCount);
            checkVideoEditor4Knox();
        } else {
            mMenu.setGroupVisible(R.id.selectoin_mode_menu, false);
        }
    }

    /**
     * With one cloud item only download and details appear. Otherwise delete is shown, and for
     * non-DRM items the edit entry depends on slow/fast content: with one such item, state 2 shows
     * the video editor if the slow motion package is installed, and state 3 falls to the default
     * branch of updateEditMenu, which hides all three edit items.
     */
    private void singleSelectedCase(int cloudItemCount, int privateItemCount, int drmItemCount,
            int slowFastItemCount) {
        mMenu.setGroupVisible(R.id.selectoin_mode_menu, false);
        if (cloudItemCount > 0) {
            // the selected item is a cloud item
            setVisibility(R.id.action_download, true);
        } else {
            setVisibility(R.id.action_delete_done, true);
            if (!(drmItemCount > 0)) {
                if (!mListType.isFolder()) {
                    setVisibility(R.id.action_share, true);
                    updateSendtoAnotherDeviceMenu(true);
                }

                if (slowFastItemCount == 1) {
                    if (Utils.isPackageAvailable(
                            mActivity.getApplicationContext(), "com.samsung.app.slowmotion")) {
                        updateEditMenu(true, 2);
                    } else {
                        updateEditMenu(true, 3);
                    }
                } else {
                    updateEditMenu(true, Utils.EDIT_MENU_STATE);
                }
            }

            // Rename is offered for single files but not for folders.
            if (!mListType.isFolder()) {
                setVisibility(R.id.action_rename, true);
            }

            // When private storage is mounted the item's current place decides between remove and
            // move. When it is only ready, move is offered and remove stays as inflated.
            if (mActivity != null
                    && Utils.isPrivateMounted(mActivity.getApplicationContext())) {
                if (privateItemCount > 0) {
                    setVisibility(R.id.action_remove_from_private, true);
                } else {
                    setVisibility(R.id.action_move_to_private, true);
                }
            } else if (mActivity != null
                    && Utils.isPrivateReady(mActivity.getApplicationContext())) {
                setVisibility(R.id.action_move_to_private, true);
            }
        }
        // Details is shown for every single selection, cloud or not.
        setVisibility(R.id.action_details, true);
    }

    /**
     * Details always appears. With any cloud item, download shows only when every selected item is
     * cloud (3 of 3, but not 2 of 3), and the edit entry is hidden. Without cloud items, delete
     * shows, and any DRM item hides the edit entry.
     */
    private void multipleSelectedCase(int cloudItemCount, int privateItemCount, int drmItemCount,
            int selectedCount, int slowFastItemCount) {
        mMenu.setGroupVisible(R.id.selectoin_mode_menu, false);
        setVisibility(R.id.action_details, true);

        if (cloudItemCount > 0) {
            // selected items consist of cloud items or not(private/local).
            if (cloudItemCount == selectedCount) {
                // All selected items are cloud items
                setVisibility(R.id.action_download, true);
            }
            updateEditMenu(false, Utils.EDIT_MENU_STATE);
        } else {
            setVisibility(R.id.action_delete_done, true);
            if (drmItemCount > 0) {
                updateEditMenu(false, Utils.EDIT_MENU_STATE);
            } else {
                if (!mListType.isFolder()) {
                    setVisibility(R.id.action_share, true);
                    updateSendtoAnotherDeviceMenu(true);
                }

                // Any slow/fast item among several selected passes state 3, which hides all three
                // edit items.
                if (slowFastItemCount > 0) {
                    updateEditMenu(true, 3);
                } else {
                    updateEditMenu(true, Utils.EDIT_MENU_STATE);
                }

                // Move and remove are set explicitly as a pair: only when every selected item is
                // private (3 of 3) is remove shown. A mix such as 2 of 3, or none private, shows
                // move instead.
                if (Utils.isPrivateMounted(mActivity.getApplicationContext())) {
                    if (privateItemCount > 0) {
                        if (privateItemCount == selectedCount) {
                            // All selected items are private items
                            setVisibility(R.id.action_move_to_private, false);
                            setVisibility(R.id.action_remove_from_private, true);
                        } else {
                            // selected items consist of private items or not(cloud/local).
                            setVisibility(R.id.action_move_to_private, true);
                            setVisibility(R.id.action_remove_from_private, false);
                        }
                    } else {
                        setVisibility(R.id.action_move_to_private, true);
                        setVisibility(R.id.action_remove_from_private, false);
                    }
                } else if (Utils.isPrivateReady(mActivity.getApplicationContext())) {
                    // Private in private locked state.
                    setVisibility(R.id.action_move_to_private, true);
                    setVisibility(R.id.action_remove_from_private, false);
                }
            }
        }
    }

    /**
     * Applies only when Knox file relay is available and the list is not a folder list. Cloud
     * items disable move. On Knox 2 with move support, Knox mode offers only remove and normal
     * mode only move. Without move support both are off. On non-Knox-2 devices, move is shown and
     * remove is left as is.
     */
    private void updateKnox4SelectionMode(int cloudItemCount) {
        if (KnoxUtil.isKnoxFileRelayAvailable(mActivity) && !mListType.isFolder()) {

            if (cloudItemCount > 0) {
                // cloud items can't be moved to Knox
                setVisibilityAndEnabled(R.id.action_move_to_knox, false);
            } else {
                if (KnoxUtil.isKnox2(mActivity.getApplicationContext())) {
                    if (KnoxUtil.isSupportMoveTo(mActivity.getApplicationContext())) {
                        if (KnoxUtil.isKnoxMode(mActivity.getApplicationContext())) {
                            setVisibilityAndEnabled(R.id.action_move_to_knox, false);
                            setVisibilityAndEnabled(R.id.action_remove_from_knox, true);
                        } else {
                            setVisibilityAndEnabled(R.id.action_move_to_knox, true);
                            setVisibilityAndEnabled(R.id.action_remove_from_knox, false);
                        }
                    } else {
                        setVisibilityAndEnabled(R.id.action_move_to_knox, false);
                        setVisibilityAndEnabled(R.id.action_remove_from_knox, false);
                    }
                } else {
                    setVisibilityAndEnabled(R.id.action_move_to_knox, true);
                }
            }
        }
    }

    /**
     * Runs after the selection helpers, so in Knox mode it hides the edit item chosen by
     * Utils.EDIT_MENU_STATE even if they had shown it.
     */
    private void checkVideoEditor4Knox() {
        if (mActivity != null && KnoxUtil.isKnoxMode(mActivity.getApplicationContext())) {
            updateEditMenu(false, Utils.EDIT_MENU_STATE);
        }
    }

    /**
     * A missing id is ignored, which lets the same helpers run against menus that lack some items.
     */
    private void setVisibility(int id, boolean value) {
        MenuItem m = mMenu.findItem(id);
        if (m != null)
            m.setVisible(value);
    }

    /**
     * Visibility and enabled state are set to the same value, so a hidden item is also disabled.
     */
    private void setVisibilityAndEnabled(int id, boolean value) {
        MenuItem m = mMenu.findItem(id);
        if (m != null)
            m.setVisible(value).setEnabled(value);
    }

    /**
     * The state picks the item: 0 is the edit item, 1 the studio item, 2 the video editor, and any
     * other value hides all three regardless of visible.
     */
    private void updateEditMenu(boolean visible, int state) {

        Utils.log(true, "updateEditMenu() : " + state);

        switch (state) {
            case 0:
                setVisibility(R.id.action_edit, visible);
                break;
            case 1:
                // With the storycam package installed, studio shows for up to 15 items when
                // visible is true (16 hides it). Without the package it follows visible only for
                // exactly one item. In folder lists the count is the number of items inside the
                // selected folders.
                boolean isAvailableVideoClip = Utils.isPackageAvailable(mActivity, "com.sec.android.app.storycam");
                MultiSelector ms = MultiSelector.getInstance(mActivity);
                int selectedItemCount = ms.getSelectedItemCount();
                if (mListType.isFolder()) {
                    selectedItemCount = ms.getNumberOfItemFromFolers();
                }

                Utils.log(true, "updateEditMenu() : isAvailableVideoClip = " + isAvailableVideoClip
                        + " selectedItemCount = " + selectedItemCount);
                if (isAvailableVideoClip) {
                    if (selectedItemCount <= 15 && visible) {
                        setVisibility(R.id.action_studio, true);
                    } else {
                        setVisibility(R.id.action_studio, false);
                    }
                } else {
                    if (selectedItemCount == 1) {
                        setVisibility(R.id.action_studio, visible);
                    } else {
                        setVisibility(R.id.action_studio, false);
                    }
                }
                break;

            case 2:
                setVisibility(R.id.action_video_editor, visible);
                break;
            default:
                setVisibility(R.id.action_video_editor, false);
                setVisibility(R.id.action_edit, false);
                setVisibility(R.id.action_studio, false);
                break;
        }
    }

    /**
     * Shows the item only when SLink is available, the user is signed in, and at least one device
     * row reports a network mode other than "OFF". The loop stops at the first such device, and a
     * null or empty cursor hides the item.
     */
    private void updateSendtoAnotherDeviceMenu(boolean visible) {
        Utils.log(true, "updateSendtoAnotherDeviceMenu() visible = " + visible);
        SLinkUtil slink = SLinkUtil.getInstance(mActivity);
        boolean deviceConnected = false;

        if (slink.isSLinkProviderAvailable() && slink.isSignedIn()) {
            Cursor c = slink.getDevicesCursor();
            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String sNetworkMode = slink.getNetworkModeByCursor(c);
                    if (!"OFF".equals(sNetworkMode)) {
                        deviceConnected = true;
                        break;
                    }
                }
                if (deviceConnected) {
                    setVisibility(R.id.action_sendto_another_device, visible);
                } else {
                    setVisibility(R.id.action_sendto_another_device, false);
                }
            } else {
                setVisibility(R.id.action_sendto_another_device, false);
            }
            // The cursor is closed after both the found and not-found outcomes; the null check
            // covers a provider that returned no cursor.
            if (c != null && !c.isClosed())
                c.close();
        } else {
            setVisibility(R.id.action_sendto_another_device, false);
        }
    }
}
