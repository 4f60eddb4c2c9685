/*
 * Builds RequestPermissionRationalePopup on a plain Robolectric activity and checks two outcomes.
 * Its Settings button must start this app's details screen for a result, carrying the request code
 * given to the builder. A popup for permissions whose group the package manager does not list must
 * still show, with one row for them. Each test chains setPermissions, setRequestCode and
 * setContext before create and show, then reads the latest AlertDialog from Robolectric's shadow.
 */
package com.samsung.everglades.video.myvideo.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.dialogs.RequestPermissionRationalePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The Settings button of the permission rationale popup opens this app's settings for a result. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppPermissionsCmdTest {

    @Test
    public void settingsButtonOpensTheAppsPermissionSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 3 set here is the value checked against the started activity's request code
        // below.
        new RequestPermissionRationalePopup().setPermissions(permissions).setRequestCode(3)
                .setContext(activity).create().show();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the button's posted work so the settings activity has been started when it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // IntentForResult holds both the intent and the request code the popup used with
        // startActivityForResult.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The "package:" scheme with this app's package name is what makes the details screen open
        // on this app.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(3, settings.requestCode);
    }

    /** Storage permissions in a group the device does not list (as on Android 10) still give a popup. */
    @Test
    public void popupDrawsARowForAGroupTheDeviceDoesNotList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> permissions = new ArrayList<String>();
        // Both storage permissions are registered with the shadow package manager, so the popup
        // finds PermissionInfo for each of them.
        for (String name : new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE }) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.packageName = "android";
            // Both permissions get the same unlisted group name; the row count asserted below
            // expects them folded into one row.
            info.group = "android.permission-group.UNDEFINED";
            shadowOf(activity.getPackageManager()).addPermissionInfo(info);
            permissions.add(name);
        }
        new RequestPermissionRationalePopup().setPermissions(permissions).setRequestCode(3)
                .setContext(activity).create().show();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) popup.findViewById(R.id.request_permission_rationale_list);
        // A ListView creates no child views until it is measured and laid out; an exact 1080 width
        // and a 1920 height limit let every row fit, so getChildCount counts all rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // Two permissions in one group give one row, not two.
        assertEquals(1, rows.getChildCount());
        // Checks that building the row did not dismiss or fail the popup.
        assertTrue(popup.isShowing());
    }
}
