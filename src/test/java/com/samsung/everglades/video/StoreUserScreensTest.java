/*
 * Checks the favourites, coupon and settings screens of a signed-in user against a store server
 * shared by the class. Before each case the store home is opened and Ann's token is set, so later
 * requests go out as her unless a case replaces the token. Cases seed data by sending store
 * requests through the app's ContentProviderClient and waiting for the app's response broadcast,
 * then build the screen under test and poll its rendered texts. tearDown destroys the screen and
 * the home and resets StoreHost.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.samsung.everglades.video.activity.Coupon;
import com.samsung.everglades.video.activity.Favorite;
import com.samsung.everglades.video.activity.Settings;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Favourites, coupons and settings of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class StoreUserScreensTest {

    /**
     * Opened in openStore before each case and destroyed in tearDown.
     */
    private ActivityController<? extends Activity> home;
    /**
     * Holds the latest screen built; the coupon case destroys one and assigns a second, and
     * tearDown destroys only the one held here.
     */
    private ActivityController<? extends Activity> screen;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    /** The store home with the store loaded and Ann signed in. */
    @Before
    public void openStore() throws Exception {
        // Opening the store comes first; the token set after it is the one used by requests and
        // screens in the case.
        home = StoreScreens.openStore();
        ContentProviderHelper.getInstance(RuntimeEnvironment.getApplication()).setUserToken("token-ann");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        StoreHost.reset();
    }

    /** Sends a store request through the app's store client and lets its answer arrive. */
    private static void send(int type, Bundle args) throws Exception {
        // The count is taken before sending so that an answer already broadcast for an earlier
        // request is not taken for this one.
        ContentProviderClient client = ContentProviderClient.getInstance(RuntimeEnvironment.getApplication());
        final int before = answers();
        client.sendRequest(type, args);
        // Waits for any new response broadcast, for up to 20 seconds; the count does not tell
        // which request the answer belongs to.
        StoreHost.waitFor(() -> answers() > before, 20000);
    }

    /**
     * Counts every response broadcast the application has sent so far. The list only grows during
     * a case, so a count larger than one taken earlier means a new answer arrived.
     */
    private static int answers() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "com.samsung.everglades.video.contentProvider.RESPONSE".equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private List<String> shown(int viewId) {
        return StoreHost.texts(screen.get().findViewById(viewId), false);
    }

    @Test
    public void favouritesAreListedAndDeleted() throws Exception {
        // One Bundle serves both sends; the second putInt overwrites product_id, so the requests
        // carry 1001 and then 1005.
        Bundle add = new Bundle();
        add.putInt("product_id", 1001);
        send(313, add);
        add.putInt("product_id", 1005);
        send(313, add);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Favorite.class).putExtra("product_id", 1001);
        screen = Robolectric.buildActivity(Favorite.class, intent).setup();
        StoreHost.waitFor(() -> shown(R.id.lv_store_list).contains("The Lighthouse Keeper"), 20000);
        List<String> titles = shown(R.id.lv_store_list);
        // "Laugh Track" (1005, added last) is expected first, so the list follows the server's
        // order, not the order the titles were added in.
        assertTrue(titles.toString(), titles.indexOf("Laugh Track") == 0 && titles.contains("The Lighthouse Keeper"));

        // delete: the first tap shows the boxes, the second deletes the checked title (313)
        final Activity favourites = screen.get();
        favourites.findViewById(R.id.btn_footer).performClick();
        // Runs the posted work so the rows redraw with their checkboxes before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) favourites.findViewById(R.id.lv_store_list);
        // With "Laugh Track" at index 0, the child at index 1 is expected to be "The Lighthouse
        // Keeper", the row to be checked.
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_favoritecheck).getVisibility());
        row.findViewById(R.id.cb_favoritecheck).performClick();
        favourites.findViewById(R.id.btn_footer).performClick();

        // the list is loaded again without it; the details page of 1001 is told to refresh
        StoreHost.waitFor(() -> !shown(R.id.lv_store_list).contains("The Lighthouse Keeper"), 20000);
        // Only the first title is compared, so any other favourites Ann holds on the shared server
        // do not affect the check.
        assertEquals("[Laugh Track]", String.valueOf(shown(R.id.lv_store_list).subList(0, 1)));
        assertFalse(shown(R.id.lv_store_list).contains("The Lighthouse Keeper"));
        // Result code 1 is set once the delete has gone through.
        assertEquals(1, shadowOf(favourites).getResultCode());
    }

    @Test
    public void nextPageOfFavouritesKeepsThePlaceInTheList() throws Exception {
        // Ben follows all 34 titles, seasons and episodes: two pages (32 and 2)
        ContentProviderHelper.getInstance(RuntimeEnvironment.getApplication()).setUserToken("token-ben");
        // These 16 ids plus 2211 to 2228 (18 more) make the 34 titles that split into pages of 32
        // and 2.
        StringBuilder ids = new StringBuilder("1001 1002 1003 1004 1005 1006 2001 2002 2101 2102 2111 2112 2113 2121 2122 2201");
        for (int id = 2211; id <= 2228; id++) {
            ids.append(' ').append(id);
        }
        Bundle add = new Bundle();
        // All 34 ids go in one request as a string array under a different key from the single
        // product_id.
        add.putStringArray("product_id_list", ids.toString().split(" "));
        send(313, add);

        screen = Robolectric.buildActivity(Favorite.class, new Intent(RuntimeEnvironment.getApplication(), Favorite.class)).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.lv_store_list);
        // The first page holds 32 rows; selecting the last one, 31, is what makes the list ask for
        // the next page, after which the count reaches 34.
        StoreHost.waitFor(() -> list.getCount() == 32, 20000);
        list.setSelection(31);
        StoreHost.waitFor(() -> list.getCount() == 34, 20000);
        // A first visible position above 0 shows the list was not sent back to the top when the
        // second page was added.
        assertTrue(String.valueOf(list.getFirstVisiblePosition()), list.getFirstVisiblePosition() > 0);
        list.setSelection(33);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 of the adapter, not of the visible rows, is expected to be "Dive 18" by the
        // server's order.
        assertEquals("Dive 18", ((CommonStructure.ContentsList) list.getItemAtPosition(0)).title);
        // After moving to the last row, the rendered rows are expected to include "The Lighthouse
        // Keeper".
        assertTrue(shown(R.id.lv_store_list).toString(), shown(R.id.lv_store_list).contains("The Lighthouse Keeper"));
    }

    @Test
    public void couponsShowNoDataThenTheRedeemedCoupon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Coupon.class, new Intent(app, Coupon.class)).setup();
        // With no coupons the empty panel is shown instead of a list.
        StoreHost.waitFor(() -> screen.get().findViewById(R.id.rl_no_coupon).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.rl_no_coupon).getVisibility());
        // Destroyed before the field is reassigned, since tearDown only reaches the screen it
        // holds.
        screen.pause().stop().destroy();

        Bundle redeem = new Bundle();
        redeem.putString("redeem_id", "WELCOME5");
        // Redeems the code through the store client; the second screen built below loads the list
        // again and finds the new coupon.
        send(406, redeem);
        screen = Robolectric.buildActivity(Coupon.class, new Intent(app, Coupon.class)).setup();
        StoreHost.waitFor(() -> shown(R.id.ll_coupon_list).contains("Welcome credit"), 20000);
        assertTrue(shown(R.id.ll_coupon_list).toString(), shown(R.id.ll_coupon_list).contains("Welcome credit"));
        // Once a coupon is listed, the empty panel is hidden again.
        assertEquals(View.GONE, screen.get().findViewById(R.id.rl_no_coupon).getVisibility());
    }

    @Test
    public void settingsSetThePreferencesTheScreensRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup();
        Activity settings = screen.get();

        ((Spinner) settings.findViewById(R.id.sp_download_network)).setSelection(0);
        ((CheckBox) settings.findViewById(R.id.cb_tv_store)).performClick();
        // Lets the selection and click listeners run, since they write the preferences read below.
        shadowOf(Looper.getMainLooper()).idle();

        // Spinner position 0 is stored as "01"; the single click on the TV store box stores "N",
        // so the box started out checked.
        assertEquals("01", CommonUtils.getPreference(app, "download_network"));
        assertEquals("N", CommonUtils.getPreference(app, "tv_show_yn"));
        // Result code 1 is set on the settings screen after a setting changes.
        assertEquals(1, shadowOf(settings).getResultCode());
    }
}
