/*
 * Starts the product screens under Robolectric against a local store server from StoreHost, and
 * checks what they show and launch. The server starts once per class with a catalog holding one
 * paid order, for product 2112. Each test keeps its activity controllers so tearDown can pause,
 * stop and destroy them and then reset StoreHost. signIn makes the content provider service
 * bindable, and through bindDownloads mounts storage, sets a user token and makes the download
 * service bindable. Tests answer the country-code request and poll with StoreHost.waitFor while
 * asynchronous responses arrive.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.Favorite;
import com.samsung.everglades.video.activity.TvSeasonList;
import com.samsung.everglades.video.activity.ViewStill;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.customview.EpisodeListAdapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Details, TvSeasonList and ViewStill, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * Every controller created through start(), or added directly, is torn down after its test so
     * no activity outlives it.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** The store server, where Ann owns episode 2112 ("Pressure Front") in HD. */
    private static String serverUrl;

    /**
     * Runs once for the whole class; serverUrl is read again by the country test to build the
     * hub's store info.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The catalog's single paid order, for product 2112, is what makes the second episode show
        // as owned in the season test.
        serverUrl = StoreHost.startServer(StoreHost.catalogWithOrders("[{\"orderId\": 61000001, \"orderItemId\": 610000011,"
                + " \"productId\": 2112, \"userId\": \"u1001\", \"pricingType\": \"01\", \"paid\": true}]"));
    }

    @AfterClass
    public static void stopServer() {
        StoreHost.stopServer();
    }

    @After
    public void tearDown() {
        // Each controller is taken through pause, stop and destroy in the order the controllers
        // were added.
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // StoreHost is reset here and again at the start of signIn, so each test begins from its
        // own setup.
        StoreHost.reset();
    }

    /** Ann signed in to the store, the store and download services ready to be bound. */
    private static void signIn() {
        // Resets first, then makes the content provider service bindable before the download
        // bindings are added.
        StoreHost.reset();
        StoreHost.makeServiceBindable(ContentProviderService.class);
        bindDownloads();
    }

    /** ... and a device with its storage mounted. */
    private static void bindDownloads() {
        // Storage is mounted and a token is set before the download service is made bindable. The
        // season test calls this on its own because its home screen is already started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        ContentProviderHelper.getInstance(app).setUserToken("token-ann");
        StoreHost.makeServiceBindable(DownloadService.class);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. Idling
     * afterwards runs work the activity posted before it is returned.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A tap after the double-tap guard's interval. */
    private static void tap(View view) {
        // Moves the looper clock one second forward so a click right after an earlier one is not
        // swallowed. performClick returns true only if a click listener ran, so a view without one
        // fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts whatever view has that id to TextView; a missing id throws and fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks one movie's detail screen through the quality switch, favourite, related tab, menu,
     * buy and an unpaid payment result. Each step waits on the store server's answers.
     */
    @Test
    public void detailsShowTheMovieAndItsBuyEndsUnpaid() throws Exception {
        signIn();
        Intent launch = new Intent("com.sec.everglades.videos.launch.detail");
        launch.putExtra("launch_detail_productid", "1001");
        launch.putExtra("launch_detail_producttype", 1);
        final Details details = start(Details.class, launch);
        StoreHost.answerCountryCode(details);
        final View detail = details.findViewById(R.id.cv_content_detail);
        // The title filling in shows the first detail response has been drawn; up to 20 seconds is
        // allowed for the server round trips.
        StoreHost.waitFor(() -> text(detail, R.id.tv_title).length() > 0, 20000);

        // 305: the product, in SD at first (the hub's default quality)
        assertEquals("The Lighthouse Keeper", text(detail, R.id.tv_title));
        assertEquals("$9.99", text(detail, R.id.tv_price_buy));
        assertEquals("$2.99", text(detail, R.id.tv_price_rent));
        assertTrue(text(detail, R.id.tv_size_description).endsWith(" / SD"));
        assertEquals("North Pier Films", text(details.findViewById(R.id.cv_detail_overview), R.id.tv_overview_studio_description));

        // The switch resized, its track moved: the thumb stays on the SD side.
        View quality = detail.findViewById(R.id.sw_switch);
        View track = detail.findViewById(R.id.switch_track);
        // Adds 8 px of left padding to force a new layout. After idling, the thumb's left edge
        // must equal half the track width.
        quality.setPadding(quality.getPaddingLeft() + 8, quality.getPaddingTop(), quality.getPaddingRight(), quality.getPaddingBottom());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(track.getWidth() / 2, detail.findViewById(R.id.switch_thumb).getLeft());

        // HD / SD: prices and size of the HD files
        tap(detail.findViewById(R.id.switch_track));
        // Tapping the track, not the thumb, switched the quality, so the buy and rent prices and
        // the size label now show the HD values.
        assertEquals("$14.99", text(detail, R.id.tv_price_buy));
        assertEquals("$4.99", text(detail, R.id.tv_price_rent));
        assertTrue(text(detail, R.id.tv_size_description).endsWith(" / 720p HD"));

        // 313: favourite
        tap(detail.findViewById(R.id.iv_favorite));
        // The toast appears only after the favourite request returns, so the test polls for it
        // instead of reading it at once.
        StoreHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(details.getString(R.string.added_favourites), ShadowToast.getTextOfLatestToast());

        // 315: the related tab; the menu's favourites
        tap(details.findViewById(R.id.ll_related));
        // Waits for both the visible container and the similar-movies label, because the tab can
        // show before its content is filled.
        final View related = details.findViewById(R.id.cv_detail_related);
        StoreHost.waitFor(() -> related.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE
                && StoreHost.texts(related, false).contains(details.getString(R.string.similar_movies)), 10000);
        assertTrue(StoreHost.texts(related, false).contains(details.getString(R.string.similar_movies)));
        // The menu item must start Favorite for a result, with the product id as an int extra.
        shadowOf(details).clickMenuItem(R.id.om_favorites);
        Intent favourites = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Favorite.class.getName(), favourites.getComponent().getClassName());
        assertEquals(1001, favourites.getIntExtra("product_id", 0));

        // 502, then the payment page
        View state = details.findViewById(R.id.cv_content_state);
        // Buy must open the payment activity for a result once the order request returns. The
        // switch is still on HD, so the request must carry shop S1, amount 14.99, the title and an
        // order id field.
        tap(state.findViewById(R.id.btn_buy));
        final ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        StoreHost.waitFor(() -> (payment[0] = shadowOf(details).getNextStartedActivityForResult()) != null, 10000);
        assertNotNull("no payment page", payment[0]);
        assertEquals("com.belvolio.billingup.client.UnifiedPaymentPGActivity", payment[0].intent.getComponent().getClassName());
        String request = payment[0].intent.getStringExtra("UNIFIED_PAYMENT_PG_REQUEST");
        assertTrue(request, request.contains("P_MID=S1") && request.contains("P_AMT=14.99")
                && request.contains("P_GOODS=The Lighthouse Keeper") && request.contains("P_OID="));

        // the page's unpaid answer: the store is asked again and the title is not owned
        Intent unpaid = new Intent().putExtra("ERROR_ID", "unpaid").putExtra("ERROR_MESSAGE", "order was not paid");
        // The toast is cleared so the check below sees only the toast caused by the unpaid result.
        ShadowToast.reset();
        // Delivers result code 3 with ERROR_ID "unpaid". The test waits until isLoading is false,
        // then expects the not-completed toast, buy still offered and ownership hidden.
        shadowOf(details).receiveResult(payment[0].intent, 3, unpaid);
        StoreHost.waitFor(() -> !details.isLoading(), 10000);
        assertEquals(details.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, state.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_ownership).getVisibility());
    }

    /**
     * One Details instance receives two newIntent calls: a detail launch for 1002, then an event
     * launch for 1001. Each must replace the shown title without finishing the screen.
     */
    @Test
    public void aNewDetailOrEventLaunchShowsTheNewTitle() throws Exception {
        signIn();
        Intent launch = new Intent("com.sec.everglades.videos.launch.detail");
        launch.putExtra("launch_detail_productid", "1001");
        launch.putExtra("launch_detail_producttype", 1);
        // The screen is built here rather than through start() because the controller is needed
        // for newIntent; it is still added to controllers for tearDown.
        ActivityController<Details> controller = Robolectric.buildActivity(Details.class, launch).setup();
        controllers.add(controller);
        final Details details = controller.get();
        StoreHost.answerCountryCode(details);
        final View detail = details.findViewById(R.id.cv_content_detail);
        StoreHost.waitFor(() -> text(detail, R.id.tv_title).length() > 0, 20000);

        // the hub launches the screen again (it is on top) for another title
        Intent again = new Intent("com.sec.everglades.videos.launch.detail");
        again.putExtra("launch_detail_productid", "1002");
        again.putExtra("launch_detail_producttype", 1);
        controller.newIntent(again);
        StoreHost.waitFor(() -> "Harbour Lights".equals(text(detail, R.id.tv_title)), 20000);
        assertEquals("Harbour Lights", text(detail, R.id.tv_title));

        // the hub's event launch (the manifest's second action) reaches the screen on top too
        Intent event = new Intent("com.sec.everglades.videos.launch.event");
        event.putExtra("launch_detail_productid", "1001");
        event.putExtra("launch_detail_producttype", 1);
        controller.newIntent(event);
        StoreHost.waitFor(() -> "The Lighthouse Keeper".equals(text(detail, R.id.tv_title)), 20000);
        assertEquals("The Lighthouse Keeper", text(detail, R.id.tv_title));
        assertFalse(details.isFinishing());
    }

    /**
     * Launches Details by component with store, product id and product type extras, then answers
     * the hub's store-info request with country KR, where 1004 is not sold.
     */
    @Test
    public void aTitleNotSoldInTheCountryIsDenied() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class);
        intent.putExtra("store_type", 1);
        intent.putExtra("product_id", 1004);
        intent.putExtra("product_type", "01");
        final Details details = start(Details.class, intent);

        // the hub's store info is of a country the title is not sold in
        ShadowActivity.IntentForResult hub = shadowOf(details).getNextStartedActivityForResult();
        // The store info points at the test server with shop S1 and channel C1, so the product
        // request reaches serverUrl.
        Intent answer = new Intent().putExtra("intent_result_storeinfo", "{\"server_url\":\"" + serverUrl
                + "\",\"shop_id\":\"S1\",\"channel_id\":\"C1\",\"country_code\":\"KR\",\"language_code\":\"ko\"}");
        shadowOf(details).receiveResult(hub.intent, Activity.RESULT_OK, answer);
        final AlertDialog[] denied = new AlertDialog[1];
        StoreHost.waitFor(() -> (denied[0] = dialogTitled(details.getString(R.string.access_denied))) != null, 20000);

        assertNotNull("no access denied dialog", denied[0]);
        // Confirming the access denied dialog must finish Details.
        denied[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
    }

    /**
     * Scans every dialog shown during the test and returns the first AlertDialog still showing
     * whose title equals the given text, or null. waitFor calls it repeatedly until the dialog
     * appears.
     */
    private static AlertDialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Opens the store home first and waits for BaseActivity2.appState to equal 5 before starting
     * the season list. The season's Details must then list three episodes with their own buy or
     * download state.
     */
    @Test
    public void seasonListLeadsToTheEpisodesAndTheirState() throws Exception {
        // the store is open (the home got the store info from the hub)
        ActivityController<? extends Activity> home = StoreHost.launch();
        controllers.add(home);
        // Only bindDownloads is called, after the home has started, and the country answer goes to
        // the home activity rather than to a product screen.
        bindDownloads();
        StoreHost.answerCountryCode(home.get());
        StoreHost.waitFor(() -> BaseActivity2.appState == 5, 20000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvSeasonList.class);
        // store_type 0 and list_type 3, with the parent title that the season rows are expected to
        // carry.
        intent.putExtra("store_type", 0);
        intent.putExtra("list_type", 3);
        intent.putExtra("product_id", 2001);
        intent.putExtra("parent_product_title", "Station Nine");
        final TvSeasonList seasons = start(TvSeasonList.class, intent);
        final View list = seasons.findViewById(R.id.lv_product_list);
        StoreHost.waitFor(() -> StoreHost.texts(list, false).contains("Station Nine: Season 2"), 20000);
        assertTrue(StoreHost.texts(list, false).contains("Station Nine: Season 1"));

        // a season opens its details, with one row per episode
        tap(list.findViewById(R.id.ll_store_item));
        // The tap above hits the first season item found. Its launch intent must target Details
        // with product type "04", and it is then started as a real Details.
        Intent season = shadowOf(seasons).getNextStartedActivity();
        assertEquals(Details.class.getName(), season.getComponent().getClassName());
        assertEquals("04", season.getStringExtra("product_type"));
        final Details details = start(Details.class, season);
        final View episodes = details.findViewById(R.id.ll_episode_list);
        StoreHost.waitFor(() -> episodes.getVisibility() == View.VISIBLE, 20000);
        List<String> rows = StoreHost.texts(episodes, false);
        // Exactly three child rows, one per episode, and each episode title appears among the
        // texts.
        assertEquals(3, ((ViewGroup) episodes).getChildCount());
        assertTrue(rows.toString(), rows.contains("Pilot") && rows.contains("Pressure Front") && rows.contains("Whiteout"));

        // not owned: buy at the episode's price; owned (2112): no buy, the download
        EpisodeListAdapter pilot = (EpisodeListAdapter) ((ViewGroup) episodes).getChildAt(0);
        // The first episode is not owned: buy is shown at $2.99 and there is no download icon.
        assertEquals(View.VISIBLE, pilot.findViewById(R.id.btn_buy).getVisibility());
        assertEquals("$2.99", text(pilot, R.id.tv_episode_buy_price));
        assertEquals(View.GONE, pilot.findViewById(R.id.iv_download).getVisibility());
        // The second episode is 2112, owned through the server's paid order, so buy is hidden and
        // the download icon shows.
        EpisodeListAdapter owned = (EpisodeListAdapter) ((ViewGroup) episodes).getChildAt(1);
        assertEquals(View.GONE, owned.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.VISIBLE, owned.findViewById(R.id.iv_download).getVisibility());
    }

    /**
     * Opens the stills screen from the detail thumbnail and checks that ViewStill loads both the
     * poster and the still.
     */
    @Test
    public void stillsOfTheProductFillAsTheyArrive() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Details.class);
        intent.putExtra("store_type", 1);
        intent.putExtra("product_id", 1002);
        intent.putExtra("product_type", "01");
        final Details details = start(Details.class, intent);
        StoreHost.answerCountryCode(details);
        final View detail = details.findViewById(R.id.cv_content_detail);
        StoreHost.waitFor(() -> text(detail, R.id.tv_title).length() > 0, 20000);

        tap(detail.findViewById(R.id.iv_thumbnail_frame));
        Intent still = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewStill.class.getName(), still.getComponent().getClassName());
        // The product travels as a Parcelable inside a Bundle extra, and both are named
        // product_info.
        Bundle extras = still.getBundleExtra("product_info");
        assertNotNull(extras.getParcelable("product_info"));

        // Clearing the cache means images the detail screen already cached cannot satisfy the wait
        // below.
        CacheManager.getInstance().clear();
        ViewStill stills = start(ViewStill.class, still);
        final ImageView poster = (ImageView) stills.findViewById(R.id.iv_still_poster);
        final ImageView picture = (ImageView) stills.findViewById(R.id.iv_still);
        // Polls for up to 20 seconds until both image views hold bitmaps.
        StoreHost.waitFor(() -> poster.getDrawable() instanceof BitmapDrawable && picture.getDrawable() instanceof BitmapDrawable, 20000);
        assertTrue(poster.getDrawable() instanceof BitmapDrawable);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * A ViewStill intent with no product extras must already be finishing after setup, and a later
     * image-updated broadcast must not change that.
     */
    @Test
    public void stillsWithoutAProductCloseAndIgnoreImageUpdates() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        ViewStill stills = start(ViewStill.class, new Intent(app, ViewStill.class));
        assertTrue(stills.isFinishing());

        // another screen's images arrive before this one is destroyed
        app.sendBroadcast(new Intent("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED").putExtra("request_id", 1L));
        // Delivers the image broadcast, with a long request_id of 1, before tearDown destroys the
        // screen. The test passes if nothing throws and the screen is still finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stills.isFinishing());
    }
}
