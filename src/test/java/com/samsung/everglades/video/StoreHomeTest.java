/*
 * Launches the manifest's launcher activity through StoreHost against a store server process
 * started once for the class. The first test plays the hub app's answer, waits for the store's
 * genre rows and promotions, checks their order and texts, toggles the promotion area with empty
 * and one-item data, and follows a row's "More" link. The second test removes the network and
 * checks the retry state. tearDown destroys the controller and resets process-wide state, so every
 * test must assign controller before anything can fail.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.PromotionAreaView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The store home, started as the app's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    /**
     * Set by each test; tearDown calls it without a null check.
     */
    private ActivityController<? extends Activity> controller;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        StoreHost.reset();
    }

    @Test
    public void launcherShowsTheStoresPromotionsAndGenreRows() throws Exception {
        controller = StoreHost.launch();
        final Activity home = controller.get();
        // The launched activity must be the one VideoEntryActivity exposes as its instance.
        assertSame(home, VideoEntryActivity.getInstance());

        // Without this answer the home has no server URL and never asks the store for rows.
        StoreHost.answerCountryCode(home);
        final View promotion = home.findViewById(R.id.iv_promotion_main_frame);
        // Promotions and rows arrive by separate replies, so both must be in; polls in 20 ms steps
        // for up to 20 s.
        StoreHost.waitFor(() -> promotion.getContentDescription() != null
                && StoreHost.texts(home.findViewById(R.id.ll_store_rows), false).contains("Family"), 20000);

        // One row per movie genre of the store, the best rated title of each row as promotion.
        List<String> rows = StoreHost.texts(home.findViewById(R.id.ll_store_rows), false);
        // Index 0 means the rows start with exactly this sequence: each genre label followed by
        // its "More" text, in the store's genre order.
        assertTrue(rows.toString(), Collections.indexOfSubList(rows,
                Arrays.asList("Drama", "More", "Comedy", "More", "Science Fiction", "More", "Family", "More")) == 0);
        // The promotion's description starts with the title of the best rated Drama title; the
        // first sub frame shows the best rated Comedy title.
        assertTrue(promotion.getContentDescription().toString().startsWith("The Lighthouse Keeper"));
        assertTrue(home.findViewById(R.id.iv_promotion_sub1_frame).getContentDescription().toString().startsWith("Laugh Track"));

        // An empty promotion list hides the area; a later list of one shows it again.
        PromotionAreaView area = home.findViewById(R.id.cv_promotion);
        final View promotions = home.findViewById(R.id.rl_promotion);
        // An empty QueryInfo has no items; the looper is idled before the visibility is read.
        area.setPromotionData(home, new CommonStructure.QueryInfo(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, promotions.getVisibility());
        CommonStructure.QueryInfo one = new CommonStructure.QueryInfo();
        one.items.add(new CommonStructure.ContentsList());
        one.items.get(0).title = "The Lighthouse Keeper";
        area.setPromotionData(home, one, 0);
        // Showing the area again is polled for up to 2 s rather than checked after one idle.
        StoreHost.waitFor(() -> promotions.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, promotions.getVisibility());

        // A row's "more" lists its genre (a tap counts after the double-tap guard's interval).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears earlier starts so the next started activity is the one this click causes.
        shadowOf(home).clearNextStartedActivities();
        // findViewById returns the first match, which is the Drama row's "More", hence category_id
        // "drama".
        home.findViewById(R.id.ll_store_item_category).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals("com.samsung.everglades.video.activity.StoreContentList", list.getComponent().getClassName());
        assertEquals("drama", list.getStringExtra("category_id"));
        assertEquals(1, list.getIntExtra("store_type", 0));
    }

    @Test
    public void withoutNetworkTheHomeOffersRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        controller = StoreHost.launch();
        Activity home = controller.get();
        View state = home.findViewById(R.id.cv_store_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertTrue(StoreHost.texts(state, false).contains(home.getString(R.string.no_connect_network)));
        // With no network, the home does not send its country-code request.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.btn_try_again).performClick();
        // A retry while still offline leaves the state view shown.
        assertEquals(View.VISIBLE, state.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.findViewById(R.id.btn_try_again).performClick();
        // Once the network is back, a retry hides the state view and sends the country-code
        // request that was held back.
        assertEquals(View.GONE, state.getVisibility());
        assertEquals("com.sec.everglades.main.countrycode.request",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
