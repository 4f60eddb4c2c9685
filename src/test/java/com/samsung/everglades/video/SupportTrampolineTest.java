/*
 * Launches VideoSupport as the player would, with a state number and a product, and checks what it
 * does once the hub's country-code answer arrives. The class starts its own server, whose
 * catalogue gives Ann one paid order for film 1001, and stops it after all cases. support() resets
 * StoreHost, sets Ann's token and makes both store services bindable before the activity is built.
 * One case expects the details page to open and the hidden purchase to reach the server; the other
 * expects an empty country answer to end with a toast and a main-screen refresh broadcast.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.VideoSupport;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.download.DownloadService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** VideoSupport opens the store screen the hub app asks for once the store info is in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTrampolineTest {

    /** The store server, where Ann owns film 1001. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A single paid order makes 1001 the only title Ann owns, so her owned total goes from 1
        // to 0 once the purchase is hidden.
        StoreHost.startServer(StoreHost.catalogWithOrders("[{\"orderId\": 62000001, \"orderItemId\": 620000011,"
                + " \"productId\": 1001, \"userId\": \"u1001\", \"pricingType\": \"01\", \"paid\": true}]"));
    }

    @AfterClass
    public static void stopServer() {
        StoreHost.stopServer();
    }

    @After
    public void tearDown() {
        StoreHost.reset();
        CommonUtils.setLastError(RuntimeEnvironment.getApplication(), 0); // the refused country locks the store for the process
    }

    /** Ann's owned titles, asked straight from the server. */
    private static String ownedByAnn() throws Exception {
        // Asks the server directly, without going through the app, so the check sees what the
        // server holds.
        return StoreHost.askServer("513", "{\"user_token\":\"token-ann\"}");
    }

    /** Ann signed in to the store earlier, the store services ready to be bound; VideoSupport started. */
    private static Activity support(int state) {
        // Resets before building as well as after each case, so each launch starts from the same
        // StoreHost state.
        StoreHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        ContentProviderHelper.getInstance(app).setUserToken("token-ann");
        StoreHost.makeServiceBindable(ContentProviderService.class);
        StoreHost.makeServiceBindable(DownloadService.class);
        Intent intent = new Intent(app, VideoSupport.class);
        intent.putExtra("vp_support_state", state);
        intent.putExtra("product_id", 1001);
        intent.putExtra("product_type", "01");
        return Robolectric.buildActivity(VideoSupport.class, intent).setup().get();
    }

    @Test
    public void detailOpensOnceTheStoreInfoArrivedAndHiddenPurchaseIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The key is used exactly as written; it names 1001 as the purchase to hide.
        CommonUtils.setPreference(app, "hide_purchase_prudctid", "1001");
        assertTrue(ownedByAnn().contains("\"total\":1"));
        final Activity support = support(2);
        assertTrue(app.getPackageManager().getActivityInfo(support.getComponentName(), 0).exported); // the player starts it by class
        StoreHost.answerCountryCode(support);
        // The wait ends once the trampoline has finished, by which time it has started the next
        // screen.
        StoreHost.waitFor(() -> support.isFinishing(), 10000);

        Intent details = shadowOf(support).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals(1001, details.getIntExtra("product_id", 0));
        assertEquals("01", details.getStringExtra("product_type"));
        // The store type is an int extra, while the product type stays the string "01".
        assertEquals(1, details.getIntExtra("store_type", 0));
        // 414: the store hides Ann's purchase of 1001.
        final String[] owned = new String[1];
        // The lambda cannot assign a local variable, so the one-slot array keeps the last reply
        // for the failure message.
        StoreHost.waitFor(() -> (owned[0] = ownedByAnn()).contains("\"total\":0"), 5000);
        assertTrue(owned[0], owned[0].contains("\"total\":0"));
    }

    @Test
    public void storeWithoutCountryRefreshesTheMainScreen() throws Exception {
        Activity support = support(5);
        // The request is kept so the hub's answer can be delivered to it below.
        ShadowActivity.IntentForResult request = shadowOf(support).getNextStartedActivityForResult();
        assertEquals("com.sec.everglades.main.countrycode.request", shadowOf(support).getNextStartedActivity().getAction());
        // The hub app has no store for this country: no store info.
        shadowOf(support).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        // With an empty answer the activity finishes without starting another screen.
        assertTrue(support.isFinishing());
        assertNull(shadowOf(support).getNextStartedActivity());
        assertEquals(support.getString(R.string.not_supported_country), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The refresh is expected to be the last broadcast sent.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("com.samsung.everglades.video.ACTION_MAIN_SCREEN_REFRESH", refresh.getAction());
        assertEquals(2, refresh.getIntExtra("main_refresh", 0));
    }
}
