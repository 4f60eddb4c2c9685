/*
 * Groups of Android permission names and the integer request codes that tag each permission
 * request, all held as interface constants so a caller can pass a group array together with a code
 * and match the code again when the result comes back.
 */
package com.samsung.everglades.video.myvideo.common;

import android.Manifest;

/**
 * Constants describing permission groups and permission request codes.
 */
public interface Permissions {
    /**
     * LIST is derived from PLAYER (0 + 1 = 1), so the two values stay distinct if PLAYER changes.
     */
    int PLAYER = 0;
    int LIST = PLAYER + 1;

    interface Group {
        String[] PERSONAL_PERMISSION_GROUP = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE };
        /**
         * This group holds no permissions.
         */
        String[] DEVICES_SLINK_PERMISSION_GROUP = {};
        String[] LIST_SKT_CLOUD_REQUIRED_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE };
        String[] LIST_SAMSUNG_CLOUD_REQUIRED_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE };
        String[] STORAGE_PERMISSION_GROUP = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE };
        String[] SLINK_PERMISSION_GROUP = { "com.samsung.android.sdk.samsunglink.permission.PUBLIC_ACCESS" };
    }

    /**
     * The tab codes run from 1 to 4, and the app-permission code is set apart at 10, so each
     * request can be told apart in a result callback.
     */
    interface RequestCode {
        int PERSONAL_TAB_LOAD_PERMISSION_HANDLE = 1;
        int DEVICES_TAB_LOAD_PERMISSION_HANDLE = 2;
        int DEVICES_TAB_CLICK_PERMISSION_HANDLE = 3;
        int PERSONAL_TAB_CLICK_PERMISSION_HANDLE = 4;
        int MANAGE_APP_PERMISSIONS_REQUEST = 10;
    }
}
