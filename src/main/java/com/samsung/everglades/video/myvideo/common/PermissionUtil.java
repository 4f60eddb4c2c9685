/*
 * Checks Android runtime permissions and requests the missing ones, showing a rationale popup in
 * cases where the system dialog is not used. checkAndRequestPermissions is the entry point. It
 * returns true when every permission is held; otherwise it installs a new
 * RequestPermissionRationalePopup on the activity, passes it to requestPermissions and returns
 * false. When Features.SUPPORT_RUNTIME_PERMISSIONS is off, every hasSelfPermission check reports
 * granted. The other helpers verify grant results, remember first requests in Pref, and pick the
 * permission groups for the personal and devices tabs.
 */
package com.samsung.everglades.video.myvideo.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.everglades.video.myvideo.cmd.IRationalePopup;
import com.samsung.everglades.video.myvideo.dialogs.RequestPermissionRationalePopup;

import java.util.ArrayList;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * The activity must implement IRationalePopup, or the cast throws ClassCastException.
     */
    public static boolean checkAndRequestPermissions(final Activity activity, final String[] group, final int rationaleCode){
        boolean result;
        Log.d("TAG", "checkAndRequestPermissions requestCode: " + rationaleCode);
        if (hasSelfPermission(activity, group)) {
            // all permissions already granted
            Log.d("TAG", "checkAndRequestPermissions, already have requested permissions.");
            result = true;
        } else {
            // not granted.
            ((IRationalePopup)activity).setRationalePopup(new RequestPermissionRationalePopup());
            requestPermissions(activity, group,((IRationalePopup)activity).getRationalePopup(), rationaleCode);
            result = false;
        }
        return result;
    }
    /**
     * An empty array counts as all granted.
     */
    public static boolean verifyPermissions(final int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public static boolean hasSelfPermission(final Context context, final String[] permissions) {
        boolean result;
        // Without runtime permission support everything counts as granted, even a null array; with
        // it, a null array counts as not granted.
        if (!Features.SUPPORT_RUNTIME_PERMISSIONS) {
            result = true;
        }
        else if(permissions == null)
            result = false;
        else {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            result = true;
        }
        return result;

    }
    public static boolean hasSelfPermission(final Context context, final String permission) {
        if (!Features.SUPPORT_RUNTIME_PERMISSIONS) {
            return true;
        } else {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
    /**
     * Callers must check first, because this throws when nothing is missing. Returns true only
     * when the system request is issued.
     */
    public static boolean requestPermissions(
            final Activity activity, final String[] permissions,
            final RequestPermissionRationalePopup rationalePopup, final int rationaleCode) {

        boolean result;
        ArrayList<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        Log.d(TAG, "unsatisfiedPermissions size = " + permissionList.size());

        if (permissionList.size() == 0) {
            // all requested permissions are already granted
            throw new RuntimeException("Request permission activity was called even though all permissions are satisfied.");
        }
        // Each missing permission is handled in one of three ways. It is skipped if the system
        // will show a rationale, or recorded and skipped on its first request. Otherwise it
        // triggers the popup and an early return with no system request. For example, two
        // permissions that were both refused before, with no rationale due, bring up the popup for
        // the whole missing list.
        for(String permission : permissionList){
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                continue;
            }
            else if (Features.CHECK_FIRST_TIME_PERMISSION && permissionFirstTime(activity, permission)) {//first time req
                addPermissionToPref(activity,permission);
                continue;
            } else {
                if (rationalePopup != null) {
                    final RequestPermissionRationalePopup popup = rationalePopup.setPermissions(permissionList)
                            .setRequestCode(rationaleCode).setContext(activity).create();
                    popup.show();
                }
                result = false;
                return result;
            }
        }
        Log.d(TAG, "request permissions");
        // Requests only the missing permissions, with rationaleCode as the request code.
        activity.requestPermissions(
                permissionList.toArray(new String[permissionList.size()]),
                rationaleCode);
        result = true;
        return result;
    }
    public static boolean permissionFirstTime(Activity activity, String permission) {
        // A permission counts as first-time until addPermissionToPref stores true under the
        // permission name as the key.
        return !Pref.get(activity).loadBoolean(permission, false);
    }
    public static void addPermissionToPref(Activity activity, String permission) {
        Pref.get(activity).saveState(permission, true);
    }
    public static String[] getPersonalTabPermissionGroup(){
        String[] listPermissions;
        if(Features.SKT_CLOUD)
            listPermissions = Permissions.Group.LIST_SKT_CLOUD_REQUIRED_PERMISSIONS;
        else if(Features.SUPPORT_SAMSUNG_CLOUD)
            listPermissions = Permissions.Group.LIST_SAMSUNG_CLOUD_REQUIRED_PERMISSIONS;
        else
            listPermissions = Permissions.Group.PERSONAL_PERMISSION_GROUP;
        return listPermissions;
    }
    public static String[] getDevicesTabPermissionGroup(Context context){
        // Null when S Link is unsupported; hasSelfPermission then reports false if runtime
        // permissions are supported.
        String[] listPermissions = null;
        if(SLinkUtil.getInstance(context).isSupportSlink())
            listPermissions = Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP;
        return listPermissions;
    }
}
