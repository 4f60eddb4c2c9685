/*
 * Tests the store's list screens against a store server process started once for the class. Before
 * each test the store home is opened and loaded; each test then builds its screen directly with an
 * intent, much as the home or a list would start it, and polls the screen's text views until the
 * server's titles appear. Besides list contents and order it checks the intents each screen
 * starts, the reuse of a stopped list for a new category, error dialogs from failed replies, and
 * the legal notice with and without the server. tearDown destroys screen and home and resets
 * StoreHost's process-wide state.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.everglades.video.activity.Favorite;
import com.samsung.everglades.video.activity.GenreList;
import com.samsung.everglades.video.activity.Information;
import com.samsung.everglades.video.activity.SelectGenre;
import com.samsung.everglades.video.activity.StoreContentList;
import com.samsung.everglades.video.activity.StoreSearch;
import com.samsung.everglades.video.activity.TvSeasonList;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Genres, a genre's titles, a category's titles in an order, the legal notice; a failed reply's error. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

    /**
     * Stays running through each test as the screen's parent; destroyed after screen.
     */
    private ActivityController<? extends Activity> home;
    /**
     * The screen under test; every test must assign it, since tearDown calls it without a null
     * check.
     */
    private ActivityController<? extends Activity> screen;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    /** The store home with the store loaded, as the list screens are opened from it. */
    @Before
    public void openStore() throws Exception {
        home = StoreScreens.openStore();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        StoreHost.reset();
    }

    /**
     * Texts of the visible text views under a view of the screen, including those scrolled out of
     * the window.
     */
    private List<String> shown(int listId) {
        return StoreHost.texts(screen.get().findViewById(listId), false);
    }

    /**
     * Polls up to 20 s, then asserts, with the list's texts in the failure message when the text
     * never came.
     */
    private void waitForText(final int viewId, final String text) throws Exception {
        StoreHost.waitFor(() -> StoreHost.texts(screen.get().findViewById(viewId), false).contains(text), 20000);
        assertTrue(shown(viewId).toString(), shown(viewId).contains(text));
    }

    @Test
    public void selectGenreListsTheGenresAndOpensOne() throws Exception {
        // store_type 1 is the value the home's "More" sends for its movie genre rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectGenre.class).putExtra("store_type", 1);
        screen = Robolectric.buildActivity(SelectGenre.class, intent).setup();

        // "Family" is the last of the four genres, so waiting for it waits for the whole list.
        waitForText(R.id.lv_store_list, "Family");
        assertEquals(Arrays.asList("Drama", "Comedy", "Science Fiction", "Family"), shown(R.id.lv_store_list).subList(0, 4));

        ListView genres = (ListView) screen.get().findViewById(R.id.lv_store_list);
        shadowOf(screen.get()).clearNextStartedActivities();
        // Position 1 is the second genre, Comedy, so the started list must carry category_id
        // "comedy".
        genres.performItemClick(genres.getChildAt(1), 1, 0);
        Intent list = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(GenreList.class.getName(), list.getComponent().getClassName());
        assertEquals("comedy", list.getStringExtra("category_id"));
        assertEquals(1, list.getIntExtra("store_type", 0));
    }

    @Test
    public void genreListShowsTheGenresTitles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenreList.class).putExtra("store_type", 1)
                .putExtra("category_id", "drama").putExtra("category_title", "Drama");
        screen = Robolectric.buildActivity(GenreList.class, intent).setup();

        // Harbour Lights is the second title; once it shows, the first item's texts are complete.
        waitForText(R.id.lv_store_list, "Harbour Lights");
        // best rated first, with the buy price, its discount and the rental price
        List<String> titles = shown(R.id.lv_store_list);
        // Each item contributes several texts (title, year, quality, buy price, discount, rental
        // price), so the first six entries belong to the first title and the seventh starts the
        // next.
        assertEquals(Arrays.asList("The Lighthouse Keeper", "2025", "HD", "$14.99", "(25%)", "$4.99", "Harbour Lights"),
                titles.subList(0, 7));
        // Three titles in all, well under the page size, which is why the footer below stays
        // hidden.
        assertEquals(3, ((ListView) screen.get().findViewById(R.id.lv_store_list)).getAdapter().getCount());
        // fewer than a page of 32: nothing more to load
        assertEquals(View.GONE, screen.get().findViewById(R.id.cv_footer).getVisibility());
    }

    @Test
    public void storeContentListShowsTheCategoryInTheChosenOrder() throws Exception {
        // key_sort_by "03" is the initial order; under it Deep Water comes before Station Nine.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreContentList.class).putExtra("store_type", 2)
                .putExtra("category_id", "tv-all").putExtra("category_title", "All TV Shows").putExtra("key_sort_by", "03");
        screen = Robolectric.buildActivity(StoreContentList.class, intent).setup();

        waitForText(R.id.lv_store_list, "Station Nine");
        List<String> titles = shown(R.id.lv_store_list);
        assertTrue(titles.toString(), titles.indexOf("Deep Water") < titles.indexOf("Station Nine"));

        // title Z-A
        ((Spinner) screen.get().findViewById(R.id.sp_sort)).setSelection(3);
        // A new spinner selection loads the list again; polls until the two titles have swapped
        // places.
        StoreHost.waitFor(() -> shown(R.id.lv_store_list).indexOf("Station Nine") < shown(R.id.lv_store_list).indexOf("Deep Water"), 20000);
        titles = shown(R.id.lv_store_list);
        assertTrue(titles.toString(), titles.indexOf("Station Nine") < titles.indexOf("Deep Water"));

        // a TV show opens its seasons
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The clock was advanced one second above, so the double-tap guard lets this click
        // through.
        ListView list = (ListView) screen.get().findViewById(R.id.lv_store_list);
        shadowOf(screen.get()).clearNextStartedActivities();
        // After the Z-A sort the first child is Station Nine, a TV show, so its seasons open with
        // its product id 2001 and list_type 3.
        list.getChildAt(0).findViewById(R.id.ll_store_item).performClick();
        Intent seasons = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(TvSeasonList.class.getName(), seasons.getComponent().getClassName());
        assertEquals(2001, seasons.getIntExtra("product_id", -1));
        assertEquals(3, seasons.getIntExtra("list_type", 0));
        assertEquals("Station Nine", seasons.getStringExtra("parent_product_title"));

        // the action bar's search opens the search of this store
        shadowOf(screen.get()).clearNextStartedActivities();
        // The search started from here keeps this screen's store_type 2 and passes product type
        // code "02".
        screen.get().findViewById(R.id.actionbar_search).performClick();
        Intent search = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(StoreSearch.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("store_type", 0));
        assertEquals("02", search.getStringExtra("product_type_code"));
    }

    @Test
    public void aCategoryOpenedOnTheStoppedListIsShown() throws Exception {
        // The first category, TV shows, whose titles must disappear once a new category is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreContentList.class).putExtra("store_type", 2)
                .putExtra("category_id", "tv-all").putExtra("category_title", "All TV Shows");
        ActivityController<StoreContentList> list = Robolectric.buildActivity(StoreContentList.class, intent).setup();
        screen = list;
        waitForText(R.id.lv_store_list, "Station Nine");

        // left in the background, then launched again (it is on top) for another category
        list.pause().saveInstanceState(new Bundle()).stop();
        // The same instance receives a new intent with another store type and category, which it
        // must load instead of its saved one.
        list.newIntent(new Intent(RuntimeEnvironment.getApplication(), StoreContentList.class).putExtra("store_type", 1)
                .putExtra("category_id", "new-movies").putExtra("category_title", "New Releases"));
        // Coming back to the front must show the new category's titles.
        list.restart().start().resume();
        waitForText(R.id.lv_store_list, "Orbit of Glass");
        // No title of the earlier category may be left in the list.
        assertFalse(shown(R.id.lv_store_list).toString(), shown(R.id.lv_store_list).contains("Station Nine"));
    }

    /** A failed reply in the error dialog: the store's 9001 (no data) in the app's words, another code in the store's. */
    @Test
    public void failedRepliesShowTheStoresErrorInADialog() throws Exception {
        // The server answers the category "nothing" with its code 9001, which the dialog shows as
        // the app's no_data text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreContentList.class).putExtra("store_type", 1)
                .putExtra("category_id", "nothing").putExtra("category_title", "Nothing");
        screen = Robolectric.buildActivity(StoreContentList.class, intent).setup();
        errorShown(screen.get().getString(R.string.no_data));
        // Destroyed here because tearDown only destroys whatever screen refers to last.
        screen.pause().stop().destroy();

        // the favourites, asked for without a signed-in user
        screen = Robolectric.buildActivity(Favorite.class, new Intent(RuntimeEnvironment.getApplication(), Favorite.class)).setup();
        // No user token is set, so the store's own message is expected in the dialog.
        errorShown("Sign in required");
    }

    /**
     * Polls the latest alert dialog for the exact message for up to 20 s, then asserts it;
     * String.valueOf turns a missing message into "null", which matches no expected text.
     */
    private static void errorShown(final String text) throws Exception {
        StoreHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        assertEquals(text, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void informationShowsTheLegalNoticeWithItsLink() throws Exception {
        screen = Robolectric.buildActivity(Information.class,
                new Intent(RuntimeEnvironment.getApplication(), Information.class)).setup();
        final TextView notice = (TextView) screen.get().findViewById(R.id.tv_announcement);
        // The notice is empty until the store's reply arrives.
        StoreHost.waitFor(() -> notice.getText().length() > 0, 20000);

        assertTrue(notice.getText().toString(), notice.getText().toString().startsWith("Store terms:"));
        // The notice's text must carry exactly one link span, with the store's URL.
        URLSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://legal.example.com", links[0].getURL());
    }

    @Test
    public void informationShowsTheFixedNoticeWhenTheStoreFails() throws Exception {
        // Stopped before the screen is built, so its notice request fails.
        StoreHost.stopServer();
        screen = Robolectric.buildActivity(Information.class,
                new Intent(RuntimeEnvironment.getApplication(), Information.class)).setup();
        final TextView notice = (TextView) screen.get().findViewById(R.id.tv_announcement);
        StoreHost.waitFor(() -> notice.getText().length() > 0, 20000);
        // Started again so later tests in the class have a server; the new process gets a new port
        // and URL, which later answers to the hub request use.
        StoreHost.startServer();

        // On failure the screen falls back to its fixed notice text instead of the store's terms.
        assertTrue(notice.getText().toString(), notice.getText().toString().startsWith("Responsible for the content"));
    }
}
