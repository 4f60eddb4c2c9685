package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.SignInFlow;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Signing in to the store with the Samsung account the hub app holds. */
@RunWith(RobolectricTestRunner.class)
public class StoreSignInTest {

    private ActivityController<? extends Activity> home;

    /** A fresh store server for each case: what a case signs in stays out of the next. */
    @Before
    public void startServer() throws Exception {
        StoreHost.startServer();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        StoreHost.reset();
        StoreHost.stopServer();
    }

    /**
     * The store home loaded, the Samsung account on the device; then the store sign-in started
     * for result, and the hub app's answer to its sign-in request.
     */
    private Activity signIn(String email, String userId, String token) throws Exception {
        home = StoreScreens.openStore();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.osp.app.signin"));

        Activity flow = Robolectric.buildActivity(SignInFlow.class, new Intent(app, SignInFlow.class)).setup().get();
        ShadowActivity.IntentForResult hub = shadowOf(flow).getNextStartedActivityForResult();
        assertEquals("com.sec.everglades.main.signin.request", hub.intent.getAction());
        assertEquals(1118, hub.intent.getIntExtra("from_where", 0));
        Intent answer = new Intent();
        answer.putExtra("intent_result_userid", userId);
        answer.putExtra("intent_result_accesstoken", token);
        shadowOf(flow).receiveResult(hub.intent, Activity.RESULT_OK, answer);
        return flow;
    }

    @Test
    public void signInJoinsTheDomainRegistersTheDeviceAndTellsOfNewEpisodes() throws Exception {
        // Ann follows "Station Nine", which has new episodes.
        StoreHost.askServer("313", "{\"user_token\":\"token-ann\",\"product_id\":2001}");
        final Activity flow = signIn("ann@example.com", "u1001", "token-ann");
        StoreHost.waitFor(() -> flow.isFinishing(), 20000);

        // 401, 411 join (and the DRM domain), 409, 402: signed in.
        assertEquals(1, shadowOf(flow).getResultCode());
        assertEquals(flow.getString(R.string.toast_sign_in_successful), ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("token-ann", ContentProviderHelper.getInstance(app).getUserToken());
        assertEquals("ann@example.com", ContentProviderHelper.getInstance(app).getPrevSignInAccount());
        assertTrue(AppStateHelper.isDomainJoined("dom-u1001", null));
        Notification episodes = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(2001);
        assertNotNull("no new-episode notification", episodes);
        Intent details = shadowOf(episodes.contentIntent).getSavedIntent();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals(2001, details.getIntExtra("product_id", 0));
        assertEquals("05", details.getStringExtra("product_type"));
        assertEquals(2, details.getIntExtra("store_type", 0));

        // The same account again: signed in at once, the hub app is not asked.
        Activity again = Robolectric.buildActivity(SignInFlow.class, new Intent(app, SignInFlow.class)).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(1, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        // Without a network the sign-in fails at once.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(SignInFlow.class, new Intent(app, SignInFlow.class)).setup().get();
        assertEquals(2, shadowOf(offline).getResultCode());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The date setting changed: the store's server-time reply (3). The app's provider then
        // serves the account, the token and that reply's server and device time in milliseconds.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        StoreHost.waitFor(() -> accountValue("device_time") != null, 10000);
        assertEquals("ann@example.com", accountValue("samsung_account"));
        assertEquals("token-ann", accountValue("user_id"));
        assertTrue(Math.abs(Long.parseLong(accountValue("server_time")) - Long.parseLong(accountValue("device_time"))) < 60000);
    }

    /** An account value as the app's provider serves it (content://com.samsung.videohub/tb_mediahub_data/key). */
    static String accountValue(String key) {
        try (Cursor value = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.samsung.videohub/tb_mediahub_data/" + key), null, null, null, null)) {
            return value.moveToFirst() ? value.getString(0) : null;
        }
    }

    @Test
    public void deviceLimitOffersTheHubsDeviceManagement() throws Exception {
        // Chi has registered a third device elsewhere: all of her three registrations are used.
        StoreHost.askServer("409", "{\"user_token\":\"token-chi\",\"device_id\":\"chi-tv\"}");
        final Activity flow = signIn("chi@example.com", "u1003", "token-chi");
        final String limitText = flow.getString(R.string.device_limit_reached);
        StoreHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && limitText.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);

        // 409 refused (4002): the device-management question, then the hub app's device management.
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(limitText, String.valueOf(shadowOf(limit).getMessage()));
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StoreHost.waitFor(() -> flow.isFinishing(), 5000);
        assertEquals(2, shadowOf(flow).getResultCode());
        assertEquals("com.sec.everglades.main.devicemanagement.request", shadowOf(flow).getNextStartedActivity().getAction());
    }

    @Test
    public void anotherAccountOnThisDeviceRemovesItFromTheFirst() throws Exception {
        // Ann signed in on this device earlier and bought a film; now Ben signs in here.
        StoreHost.askServer("411", "{\"user_token\":\"token-ann\",\"domain_method\":\"01\"" + StoreHost.deviceIdArgument() + "}");
        StoreHost.askServer("409", "{\"user_token\":\"token-ann\"" + StoreHost.deviceIdArgument() + "}");
        TestPurchases.add(RuntimeEnvironment.getApplication(), 1001, "01", "The Lighthouse Keeper");
        final Activity flow = signIn("ben@example.com", "u1002", "token-ben");
        StoreHost.waitFor(() -> flow.isFinishing(), 20000);

        // 411 join: the device is Ann's (1052), so 412 removes it from her account: result 3.
        assertEquals(3, shadowOf(flow).getResultCode());
        assertTrue(StoreHost.askServer("412", "{\"user_token\":\"token-ann\",\"old_user_id\":\"u1001\"" + StoreHost.deviceIdArgument() + "}")
                .contains("\"resultCode\":4009"));
        Application app = RuntimeEnvironment.getApplication();
        try (Cursor rows = AccountStore.getInstance(app).query(app, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(flow.getString(R.string.downloaded_videos_deleted), ShadowToast.getTextOfLatestToast());
    }
}
