package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.samsung.everglades.video.activity.AddPaymentMethod;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hub app hands a coupon number to the store, which registers it to the user. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCouponTest {

    private ActivityController<? extends Activity> home;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        StoreHost.reset();
    }

    /**
     * The hub's coupon registration for a number; the finished activity. With no store data
     * loaded, the hub answers the activity's store-info request.
     */
    private static Activity redeem(String couponNumber) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.sec.everglades.videos.launch.coupon.registration").setPackage(app.getPackageName());
        intent.putExtra("intent_result_coupon_number", couponNumber);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(AddPaymentMethod.class.getName(), target.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(AddPaymentMethod.class, intent).setup().get();
        if (BaseActivity2.appState == 0) {
            StoreHost.answerCountryCode(activity);
        }
        StoreHost.waitFor(() -> activity.isFinishing(), 10000);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void couponIsRegisteredOnceThenRefused() throws Exception {
        home = StoreScreens.openStore();
        Application app = RuntimeEnvironment.getApplication();
        // Ann signed in to the store earlier; her token is kept.
        ContentProviderHelper.getInstance(app).setUserToken("token-ann");

        Activity first = redeem("WELCOME5");
        assertEquals(0, shadowOf(first).getResultCode());
        assertEquals("Coupon registered", shadowOf(first).getResultIntent().getStringExtra("intent_result_errormessage"));

        // The store now holds the coupon for Ann, so the same number is refused (4022 -> 7002).
        Activity second = redeem("WELCOME5");
        assertEquals(7002, shadowOf(second).getResultCode());
        assertEquals("You have already registered this coupon",
                shadowOf(second).getResultIntent().getStringExtra("intent_result_errormessage"));

        // A number the store does not know (4021 -> 7003).
        Activity unknown = redeem("NO-SUCH-COUPON");
        assertEquals(7003, shadowOf(unknown).getResultCode());
    }

    /** With no store screen in the process, each registration first loads the store data through the hub. */
    @Test
    public void couponWithNoStoreScreenLoadsTheStoreFirst() throws Exception {
        String[] codes = { "WELCOME5", "WELCOME5", "NO-SUCH-COUPON" };
        int[] results = { 0, 7002, 7003 };
        for (int i = 0; i < codes.length; i++) {
            StoreHost.reset();
            StoreHost.makeServiceBindable(ContentProviderService.class);
            // Ben signed in to the store earlier; his token is kept (set after the reset, so that
            // no helper of an earlier test holds it).
            ContentProviderHelper.getInstance(RuntimeEnvironment.getApplication()).setUserToken("token-ben");
            assertEquals(results[i], shadowOf(redeem(codes[i])).getResultCode());
        }
    }
}
