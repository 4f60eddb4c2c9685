/*
 * Drives the store search screen from the hub's search intent against one store server shared by
 * the whole class. It checks the keyword shown, the listed results, the suggestion list, opening a
 * result's details, a new search delivered while the screen is stopped, and the empty-keyword
 * message. Each case first opens the store home through StoreScreens.openStore, then builds
 * StoreSearch with the launch intent; tearDown destroys both screens and resets StoreHost. Results
 * come from the server asynchronously, so every check on a list first polls its texts with
 * StoreHost.waitFor.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.StoreSearch;
import com.samsung.everglades.video.customview.CustomSearchView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The store search, started by the hub's search action. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    /**
     * Set at the start of every case; tearDown uses it without a null check, so a new case must
     * open the store before anything can fail.
     */
    private ActivityController<? extends Activity> home;
    /**
     * Stays null if a case fails before the screen is built, which is why tearDown checks it.
     */
    private ActivityController<StoreSearch> search;

    @ClassRule
    public static final ExternalResource SERVER = StoreHost.serverForClass();

    @After
    public void tearDown() {
        // The search screen is torn down before the home it was opened over, the reverse of the
        // order of opening.
        if (search != null) {
            search.pause().stop().destroy();
        }
        home.pause().stop().destroy();
        StoreHost.reset();
    }

    @Test
    public void searchActionShowsResultsSuggestionsAndRefusesAnEmptyKeyword() throws Exception {
        home = StoreScreens.openStore();

        Application app = RuntimeEnvironment.getApplication();
        // The product type is an int extra, while the keyword keeps its "(2019)" suffix that the
        // screen is expected to cut off.
        Intent intent = new Intent("com.sec.everglades.videos.launch.search")
                .putExtra("launch_search_keyword", "Harbour (2019)").putExtra("launch_search_producttype", 2);
        // Checks that the manifest routes the bare action to StoreSearch, so the hub can start the
        // search without naming the class.
        assertEquals(StoreSearch.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the screen through create, start and resume, so the search for the
        // intent's keyword is already under way when it returns.
        search = Robolectric.buildActivity(StoreSearch.class, intent).setup();
        final Activity screen = search.get();

        // the keyword is cut at its "(", and its results (308) are listed
        assertEquals("Harbour", ((CustomSearchView) screen.findViewById(R.id.cv_search)).getQuery());
        final ListView results = (ListView) screen.findViewById(R.id.lv_store_list);
        // The wait polls for up to 20 seconds; the assert after it repeats the check so that, if
        // the wait ends without the title, the failure message shows what the list held.
        StoreHost.waitFor(() -> StoreHost.texts(results, false).contains("Harbour Lights"), 20000);
        assertTrue(StoreHost.texts(results, false).toString(), StoreHost.texts(results, false).contains("Harbour Lights"));

        // typing asks for suggestions (317); a picked one is searched
        EditText field = (EditText) screen.findViewById(R.id.et_search);
        // Lower-case input is expected to bring up the "Laugh Track" suggestion.
        field.setText("laugh");
        final ListView keywords = (ListView) screen.findViewById(R.id.lv_keyword);
        StoreHost.waitFor(() -> keywords.getVisibility() == View.VISIBLE && StoreHost.texts(keywords, false).contains("Laugh Track"), 20000);
        assertEquals(View.VISIBLE, keywords.getVisibility());
        // Picks the first suggestion row; the checks below expect the suggestions hidden and
        // "Harbour Lights" gone, so the results list is replaced, not appended to.
        keywords.performItemClick(keywords.getChildAt(0), 0, 0);
        StoreHost.waitFor(() -> StoreHost.texts(results, false).contains("Laugh Track"), 20000);
        assertEquals(View.GONE, keywords.getVisibility());
        assertTrue(StoreHost.texts(results, false).toString(), StoreHost.texts(results, false).contains("Laugh Track"));
        assertTrue(!StoreHost.texts(results, false).contains("Harbour Lights"));

        // a result opens its details
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drops intents started earlier so that the next read returns only the one this click
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        // The click goes to the item layout inside the first row, not to the row view itself.
        results.getChildAt(0).findViewById(R.id.ll_store_item).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        // The first result of the "Laugh" search is expected to be product 1005, and its type is
        // passed as the string "01", not as an int.
        assertEquals(1005, details.getIntExtra("product_id", -1));
        assertEquals("01", details.getStringExtra("product_type"));

        // an empty keyword is refused with its message
        field.setText("");
        // Only the key-down event is sent; the refusal toast must come from it alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(screen.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchSentWhileTheScreenIsStoppedShowsItsResults() throws Exception {
        home = StoreScreens.openStore();

        Intent first = new Intent("com.sec.everglades.videos.launch.search")
                .putExtra("launch_search_keyword", "Harbour").putExtra("launch_search_producttype", 2);
        search = Robolectric.buildActivity(StoreSearch.class, first).setup();
        final ListView harbour = (ListView) search.get().findViewById(R.id.lv_store_list);
        StoreHost.waitFor(() -> StoreHost.texts(harbour, false).contains("Harbour Lights"), 20000);

        // the screen goes to the background; the hub sends another search
        search.pause().saveInstanceState(new Bundle()).stop();
        // Same action and product type as the first intent, with a different keyword.
        Intent second = new Intent("com.sec.everglades.videos.launch.search")
                .putExtra("launch_search_keyword", "Laugh").putExtra("launch_search_producttype", 2);
        // The new intent is delivered while the screen is stopped, and only then is the screen
        // restarted and resumed.
        search.newIntent(second).restart().start().resume();
        // Runs the main-thread work posted by the restart so the new query is applied before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        final Activity screen = search.get();
        // The search view must show the second keyword, not the first one restored from the saved
        // state.
        assertEquals("Laugh", ((CustomSearchView) screen.findViewById(R.id.cv_search)).getQuery());
        final ListView laugh = (ListView) screen.findViewById(R.id.lv_store_list);
        StoreHost.waitFor(() -> StoreHost.texts(laugh, false).contains("Laugh Track"), 20000);
        assertTrue(StoreHost.texts(laugh, false).toString(), StoreHost.texts(laugh, false).contains("Laugh Track"));
    }

    @Test
    public void enterOnAnEmptyKeywordShowsItsMessageOnce() throws Exception {
        home = StoreScreens.openStore();

        Intent intent = new Intent("com.sec.everglades.videos.launch.search")
                .putExtra("launch_search_keyword", "Harbour").putExtra("launch_search_producttype", 2);
        search = Robolectric.buildActivity(StoreSearch.class, intent).setup();
        final Activity screen = search.get();

        // one press of Enter (down and up) on an empty field
        EditText field = (EditText) screen.findViewById(R.id.et_search);
        // Empties the field before the key press; the launch keyword would otherwise still be in
        // it.
        field.setText("");
        // Clears earlier toasts so the count below covers only this key press.
        ShadowToast.reset();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The up event is sent as well: the count check below fails if both halves of the press
        // each show the message.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
