package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.samsung.everglades.video.activity.LaunchFlow;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** The hub reports this device de-authorised; the store takes it out of the account. */
@RunWith(RobolectricTestRunner.class)
public class DeauthoriseDeviceTest {

    private ActivityController<? extends Activity> home;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        StoreHost.reset();
    }

    /** A store request as Ann from this device, straight to the server; its JSON answer. */
    private static String askStoreAsAnn(String type, String arguments) throws Exception {
        return StoreHost.askServer(type, "{\"user_token\":\"token-ann\"" + StoreHost.deviceIdArgument() + arguments + "}");
    }

    @Test
    public void deauthorisedDeviceLeavesTheAccount() throws Exception {
        // Ann signed in on this device earlier: it is registered and in her domain, her token and
        // a purchase are kept here.
        askStoreAsAnn("411", ",\"domain_method\":\"01\"");
        askStoreAsAnn("409", "");
        home = StoreScreens.openStore();
        Application app = RuntimeEnvironment.getApplication();
        ContentProviderHelper.getInstance(app).setUserToken("token-ann");
        TestPurchases.add(app, 1001, "01", "The Lighthouse Keeper");

        Intent intent = new Intent(app, LaunchFlow.class);
        intent.putExtra("device_status", "02");
        intent.putExtra("device_old_user_id", "u1001");
        assertTrue(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported); // the hub starts it by class
        final Activity flow = Robolectric.buildActivity(LaunchFlow.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.getString(R.string.de_authorized), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoreHost.waitFor(() -> flow.isFinishing(), 20000);

        // 411 leave (the DRM domain joined again first where the agent had lost it), 412 remove.
        assertEquals(1, shadowOf(flow).getResultCode());
        assertFalse(AppStateHelper.isDomainJoined("dom-u1001", null));
        assertTrue(askStoreAsAnn("412", ",\"old_user_id\":\"u1001\"").contains("\"resultCode\":4009"));
        try (Cursor rows = AccountStore.getInstance(app).query(app, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
