package com.samsung.everglades.video.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The error dialog of a failed store reply, as the store screens show it
 * (DialogHelper.showErrorDialog(activity, CommonUtils.getErrorMessage(...), handler)): known result
 * codes get the app's own text, others the server's message, and OK reports what 1 to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreErrorDialogTest {

    @Test
    public void errorTextFollowsResultCodeAndOkReportsToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] answer = { -1 };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.what;
            }
        };

        DialogHelper.showErrorDialog(activity, CommonUtils.getErrorMessage(activity, "Server says no", 9001), handler);
        AlertDialog noData = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_data), shadowOf(noData).getMessage().toString());

        noData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer[0]);

        DialogHelper.showErrorDialog(activity, CommonUtils.getErrorMessage(activity, "Server says no", 4711), handler);
        AlertDialog other = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Server says no", shadowOf(other).getMessage().toString());
    }
}
