/*
 * Controls a menu entry and a launch action for the VZ Cloud app. prepareOptionsMenu hides the
 * given item, then shows it with the app's label only when the device sales code equals "VZW"
 * (ignoring case), the VZ Cloud package is installed as an enabled system app, and its label can
 * be read. The sales code is read once when the class loads. launchVZCloud starts whatever
 * activity handles the given action and only logs if none does.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public final class VZCloudUtils {
    private static final String TAG = "VZCloudUtils";

    public static final String VZW_CLOUD_VIDEOS = "com.vcast.mediamanager.ACTION_VIDEOS";
    private static final String VZW_ClOUD_PKGNAME = "com.vcast.mediamanager";
    /**
     * Read from the system property once, at class load.
     */
    private static final String SALES_CODE = SystemProperties.get("ro.csc.sales_code"); //read sales code
    // sales code of the operator for which VZ Cloud is enabled
    private static final String OPERATOR = "VZW";
    private static final boolean ISVZW = OPERATOR.equalsIgnoreCase(SALES_CODE);

    /* returns the VZ Cloud app label, or null if the package is not installed */
    private static String getVZCloudAppName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String vzCloudAppName = null;
        try {
            final ApplicationInfo info = pm.getApplicationInfo(VZW_ClOUD_PKGNAME, 0);
            vzCloudAppName = (String) pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVZCloudAppName|Package not found");
        }
        return vzCloudAppName;
    }

    public static void prepareOptionsMenu(Context ctx,
                                          Menu menu,
                                          int menuitem) {
        // A menu that lacks the item is left untouched.
        MenuItem item = menu.findItem(menuitem);
        if (item != null) {
            item.setVisible(false);
            /*supply sales code for which Vzcloud should be enabled.*/
            if (ISVZW && isVZCloudEnabled(ctx)) {
                String vzcld_name = getVZCloudAppName(ctx);
                if (vzcld_name != null) {
                    item.setVisible(true);
                    item.setTitle(vzcld_name);
                }
            }
        }
    }

    /**
     * True only when the package is installed, carries FLAG_SYSTEM and is enabled. A missing
     * package is logged and gives false.
     */
    private static boolean isVZCloudEnabled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        boolean isVzcloudEnabled = false;
        PackageInfo pkginfo = null;
        try {

            pkginfo = pm.getPackageInfo(
                    VZW_ClOUD_PKGNAME, 128);
            if (((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                    pkginfo.applicationInfo.enabled)) {
                isVzcloudEnabled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "hasVZCloudpkg|Package not found");
        }
        return isVzcloudEnabled;
    }

    public static void launchVZCloud(Context context,
                                     String action) { // keep action as "CONSTANT VZW_CLOUD_VIDEOS" //="com.vcast.mediamanager.ACTION_VIDEOS"
        // The intent carries only the action, so the system resolves it to any activity that
        // handles that action.
        Intent vzIntent = new Intent();
        vzIntent.setAction(action);
        try {
            context.startActivity(vzIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "launchVZCloud| intent not found");
        }
    }

}
