/*
 * Drives the video library's screens end to end under Robolectric. Each test starts from three
 * video files on disk with matching media store rows and a fixed set of saved preferences, then
 * launches VideoMain or a screen it opens and checks the lists, menus, dialogs and intents that
 * result. setUp clears the process-wide singletons before anything reads them. tearDown finishes
 * every activity whose controller was added to the started list, whether start added it or a test
 * did. The helpers act on a view and then call settle() so loader threads and the main looper
 * deliver before anything is asserted. titles() lays the grid out so its rows exist as children,
 * and row, tap and longPress find rows by their title text.
 */
package com.samsung.everglades.video.myvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.StoreHost;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.activities.DeleteList;
import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library (VideoMain and the screens it opens) over videos put in the media store
 * stand-in, with the files on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MyVideosTest.RealTabHost.class, MyVideosTest.RealTabSpec.class })
public class MyVideosTest {

    /** The platform's own TabHost (Robolectric's shadow keeps the tabs out of the TabWidget). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Paired with RealTabHost in @Config; having no methods, it puts the tab spec's own code in
    // place of Robolectric's default shadow for that class.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // The Robolectric application, used as the context for preferences, the content resolver and
    // permission grants.
    private Application app;
    // Folder under the app's files dir holding Beach and Party; tests check files here to see that
    // deletes and renames reached the disk.
    private File movies;
    // Folder holding only Cat, so the folder view shows two folders, "Camera" and "Movies".
    private File camera;
    // Every controller launched by start or built directly by a test; tearDown finishes and
    // destroys them in launch order.
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * The app's singletons live for the process, and some keep the context of their first caller
     * (DB reads Pref through it): drops those an earlier test class left, as VideoMain does when it
     * finishes.
     */
    public static void dropLibrarySingletons() {
        // Each static instance is dropped so the next caller builds a fresh one with the current
        // test's application as its context.
        DB.destroyInstance();
        MultiSelector.destroyInstance();
        CloudUtil.destroyInstance();
        SLinkUtil.destroy();
        ASFUtil.destroyInstance();
        Executor.release();
        // Static holder of the current list fragment; nulling it keeps a fragment of an earlier
        // activity from being reached, and one test checks its class after a tab switch.
        VideoMain.mListFragment = null;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before Pref.get below and before any launch, or a singleton could keep the
        // context of an earlier test.
        dropLibrarySingletons();
        // Registers the media provider under authority "media" so putVideo's inserts and the app's
        // queries reach the same store; it has to come before putVideo.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File root = new File(app.getFilesDir(), "sdcard");
        movies = new File(root, "Movies");
        camera = new File(root, "Camera");
        // Durations and sizes are chosen so orders differ: by size, largest first, the order is
        // Party (3000), Cat (2000), Beach (1000), while the default order shows Beach, Cat, Party.
        putVideo(new File(movies, "Beach.mp4"), 120000, 1000);
        putVideo(new File(movies, "Party.mp4"), 60000, 3000);
        putVideo(new File(camera, "Cat.mp4"), 30000, 2000);
        // Tab 0, view mode 0 and sort order 2 are what the tests assume at launch; tests that need
        // the folder view overwrite lastViewAs before starting.
        Pref.get(app).saveState("lastTab", 0);
        Pref.get(app).saveState("lastViewAs", 0);
        Pref.get(app).saveState("sortorder", 2);
    }

    @After
    public void tearDown() {
        // finish() marks the activity as finishing before the controller drives pause, stop and
        // destroy, so teardown takes the same path as a user leaving.
        for (ActivityController<? extends Activity> c : started) {
            c.get().finish();
            c.pause().stop().destroy();
        }
        // Runs what the destroy callbacks posted before the next test's setUp drops the
        // singletons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A video file on disk and its row, as the media scanner would put it. */
    private void putVideo(File file, long duration, int bytes) throws Exception {
        // The parent folder may not exist yet on the first file put into it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero; only the file's length matters, since the size sort and the
            // details total read it.
            out.write(new byte[bytes]);
        }
        // Path, duration and resolution are put on the row; the details test later expects the
        // "1280x720" resolution to be shown.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put("resolution", "1280x720");
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void grantStorage() {
        // Without both grants VideoMain asks for the permission at launch, which is what the first
        // test relies on by not calling this.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start, resume and makes the activity visible before the loaders are
        // given time in settle().
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        settle();
        return c.get();
    }

    private VideoMain startLibrary() throws Exception {
        return start(VideoMain.class, new Intent(app, VideoMain.class));
    }

    /** Lets the loaders (worker threads) deliver and the main looper run. */
    private static void settle() throws Exception {
        // 30 rounds of a 30 ms real sleep plus 100 ms of looper time: about 0.9 s of wall time for
        // worker threads and 3 s of simulated clock for delayed posts.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static GridView list(Activity activity) {
        return (GridView) activity.findViewById(R.id.list_view);
    }

    /** The first-row texts (titles) of the list's rows, in order. */
    private static List<String> titles(Activity activity) {
        GridView grid = list(activity);
        // Measuring and laying out at 1080x1920 makes the grid create child views for the rows
        // that fit; only those children are read, which covers the three seeded videos.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.first_row_text)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity activity, String title) {
        // Called only for its layout side effect, so the grid has children to search.
        titles(activity);
        GridView grid = list(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.first_row_text)).getText().toString())) {
                return row;
            }
        }
        // The message lists the titles shown, to make a missing row easy to diagnose.
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    private static void tap(Activity activity, String title) throws Exception {
        GridView grid = list(activity);
        View row = row(activity, title);
        // performItemClick runs the grid's item click listener with the row's position and id, as
        // a real tap would.
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        settle();
    }

    private static void longPress(Activity activity, String title) throws Exception {
        GridView grid = list(activity);
        View row = row(activity, title);
        int position = grid.getPositionForView(row);
        // There is no touch event here, so the long-click listener is called directly with the
        // same position and id a long press would give.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, position, grid.getItemIdAtPosition(position));
        settle();
    }

    private static void menu(Activity activity, int id) throws Exception {
        // Robolectric's clickMenuItem invokes the activity's options-item handling for this id.
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    private static void choose(int item) throws Exception {
        // Works on the most recently shown dialog, so it must be called right after the menu item
        // that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int rows() {
        // Counts every video row; used to confirm that a delete removed rows from the store as
        // well as from the list.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, null)) {
            return c.getCount();
        }
    }

    /**
     * The library asks for the storage permission (request code 1); refused, it closes. Asked
     * again later, the rationale popup's Settings opens this app's settings; back with the
     * permission the videos are listed, and the devices tab opens the device list.
     */
    @Test
    public void libraryAsksForStorageAndOpensAppSettings() throws Exception {
        // No permission is granted yet, so the launch requests it.
        VideoMain main = startLibrary();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Two tabs, library and devices; this count needs RealTabHost, since Robolectric's own
        // shadow keeps the tabs out of the widget.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // A result array as long as the request, every entry denied, mirrors a user refusing all
        // permissions at once.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(1, asked.requestedPermissions, refused);
        assertTrue(main.isFinishing());

        // A second launch after a refusal shows the rationale popup instead of asking again.
        main = startLibrary();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        TextView message = (TextView) popup.findViewById(R.id.request_permission_rationale_title);
        assertTrue(message.getText().toString().contains(main.getString(R.string.video_player)));
        // The positive button opens the app's settings screen for result.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getData().toString());
        // The settings screen is started with request code 1, the same code as the permission
        // request.
        assertEquals(1, settings.requestCode);
        assertTrue(main.mSettingsClicked);

        // The grant has to be in place before the result arrives, because the result handler
        // checks it again and otherwise the library closes.
        grantStorage();
        // The result handler sees the grant and goes on to list all three seeded videos.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        settle();
        assertFalse(main.isFinishing());
        assertEquals(3, titles(main).size());

        tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Switching to tab 1 saves lastTab as 1 and installs the device list as the static list
        // fragment.
        tabs.setCurrentTab(1);
        settle();
        assertEquals(1, Pref.get(app).loadInt("lastTab", 0));
        assertEquals("DeviceListFragment", VideoMain.mListFragment.getClass().getSimpleName());
    }

    /** The videos as a grid with the counter, then as a list and sorted by size from the menu. */
    @Test
    public void libraryListsTheVideosViewedAndSortedFromTheMenu() throws Exception {
        // The metadata and frame below are registered before the launch so the thumbnail loader
        // finds them on its first request.
        grantStorage();
        // The platform's decoder (a host): Beach has a frame at 15 s.
        String beach = new File(movies, "Beach.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(beach, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        ShadowMediaMetadataRetriever.addMetadata(beach, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(beach, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // Frame time is in microseconds: 15000000 µs is 15 s; only Beach gets one, so Cat's
        // thumbnail stays hidden.
        ShadowMediaMetadataRetriever.addFrame(beach, 15000000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        VideoMain main = startLibrary();

        // The counter shows all three seeded rows in the default grid view.
        assertEquals("3 videos", text(main, R.id.list_fixed_counter_text));
        assertEquals(List.of("Beach", "Cat", "Party"), titles(main));

        // the list's options menu, inflated by its command (Executor code 7)
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_viewby));
        // The view-by dialog's item 1 switches to the list view and saves lastViewAs as 1; list
        // rows carry a bottom line view.
        menu(main, R.id.action_viewby);
        choose(1);
        assertEquals(1, Pref.get(app).loadInt("lastViewAs", 0));
        assertEquals(List.of("Beach", "Cat", "Party"), titles(main));
        assertNotNull(row(main, "Beach").findViewById(R.id.bottom_line));
        // The frame is decoded on a worker thread: wait for it to be shown.
        for (int i = 0; i < 30 && ((ImageView) row(main, "Beach").findViewById(R.id.thumbnail)).getDrawable() == null; i++) {
            // The loop stops as soon as Beach's thumbnail has a drawable, or after 30 more
            // settles.
            settle();
        }
        ImageView thumbnail = (ImageView) row(main, "Beach").findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        // Cat has no registered frame, so its thumbnail view is GONE rather than left empty.
        assertEquals(View.GONE, row(main, "Cat").findViewById(R.id.thumbnail).getVisibility());

        // The sort-by dialog's item 3 saves sortorder 3 and sorts by size, largest first: Party
        // 3000, Cat 2000, Beach 1000.
        menu(main, R.id.action_sortby);
        choose(3);
        assertEquals(3, Pref.get(app).loadInt("sortorder", 0));
        assertEquals(List.of("Party", "Cat", "Beach"), titles(main));
        // Scans every broadcast sent so far and keeps the last SORT_BY one; if none was sent,
        // sorted stays null and the test fails on it.
        Intent sorted = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sec.android.app.videoplayer.SORT_BY".equals(sent.getAction())) {
                sorted = sent;
            }
        }
        assertEquals(3, sorted.getIntExtra("sortby", -1));
    }

    /** A folder tap opens FolderItemList titled with the folder, listing its videos. */
    @Test
    public void folderTapOpensTheFolderWithItsVideos() throws Exception {
        grantStorage();
        // View mode 2 is the folder view, listing Camera before Movies.
        Pref.get(app).saveState("lastViewAs", 2);
        VideoMain main = startLibrary();
        assertEquals(List.of("Camera", "Movies"), titles(main));

        tap(main, "Movies");

        // Robolectric records started activities without launching them, so the intent is captured
        // and started by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderItemList.class.getName(), open.getComponent().getClassName());
        FolderItemList folder = start(FolderItemList.class, open);
        assertEquals("Movies", folder.getActionBar().getTitle().toString());
        // Only Beach and Party live in Movies; Cat is in Camera and must not appear.
        assertEquals(List.of("Beach", "Party"), titles(folder));
    }

    /** After FolderItemList is recreated (as on a configuration change), the search key opens the search. */
    @Test
    public void folderSearchKeyOpensTheSearchAfterRecreation() throws Exception {
        grantStorage();
        Pref.get(app).saveState("lastViewAs", 2);
        VideoMain main = startLibrary();
        tap(main, "Movies");
        // Built directly rather than through start so the test keeps the controller and can call
        // recreate on it.
        ActivityController<FolderItemList> c = Robolectric.buildActivity(FolderItemList.class,
                shadowOf(main).getNextStartedActivity()).setup();
        started.add(c);
        settle();

        // recreate destroys the activity and builds a new one from its saved state; the search key
        // must still work on the new instance.
        c.recreate();
        settle();
        FolderItemList folder = c.get();
        // Only the key-down event is sent, which is enough to start SearchList.
        folder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        settle();

        Intent open = shadowOf(folder).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(SearchList.class.getName(), open.getComponent().getClassName());
    }

    /** A tap on a video sends the player intent and remembers the video. */
    @Test
    public void videoTapStartsThePlayer() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();

        // Party is tapped rather than the first row, so the player intent is checked against a row
        // that is not at position 0.
        tap(main, "Party");

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.sec.android.app.videoplayer.activity.MoviePlayer", play.getComponent().getClassName());
        // The file path goes in the filePath extra and is also saved as lastPlayedItem.
        String path = new File(movies, "Party.mp4").getPath();
        assertEquals(path, play.getStringExtra("filePath"));
        assertTrue(play.getStringExtra("uri").startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(path, Pref.get(app).loadString("lastPlayedItem"));
    }

    /** Search from the menu finds the titles with the key highlighted; a result tap plays it. */
    @Test
    public void searchFindsVideosByTitleAndPlaysAResult() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();
        menu(main, R.id.action_search);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchList.class.getName(), open.getComponent().getClassName());
        SearchList search = start(SearchList.class, open);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("ar", false);
        settle();

        // Only "Party" contains "ar": Beach and Cat have no such pair of letters.
        assertEquals(List.of("Party"), titles(search));
        TextView title = (TextView) row(search, "Party").findViewById(R.id.first_row_text);
        Spanned shown = (Spanned) title.getText();
        ForegroundColorSpan[] marks = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The span covers characters 1 to 3 of "Party", the matched "ar".
        assertEquals(1, shown.getSpanStart(marks[0]));
        assertEquals(3, shown.getSpanEnd(marks[0]));

        tap(search, "Party");
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(new File(movies, "Party.mp4").getPath(), play.getStringExtra("filePath"));
    }

    /** Clearing the search key lists every video again, each row with its own title. */
    @Test
    public void clearedSearchListsEveryTitle() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();
        menu(main, R.id.action_search);
        SearchList search = start(SearchList.class, shadowOf(main).getNextStartedActivity());
        SearchView view = (SearchView) search.findViewById(R.id.search_view);

        view.setQuery("ar", false);
        settle();
        assertEquals(List.of("Party"), titles(search));

        // An empty query removes the filter, and each row must again show its own title, not a
        // leftover one.
        view.setQuery("", false);
        settle();
        assertEquals(List.of("Beach", "Cat", "Party"), titles(search));
    }

    /** Long press, select all, delete with confirmation: rows and files are gone, the list is empty. */
    @Test
    public void selectAllAndDeleteRemovesRowsAndFiles() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();

        // The long press enters selection mode with Cat chosen; the select-all box then selects
        // all three videos.
        longPress(main, "Cat");
        selectAllBox(main).performClick();
        settle();
        assertEquals(main.getString(R.string.selected, 3), selectAllBox(main).getText().toString());
        // Delete needs the confirmation dialog's positive button before rows and files are
        // removed.
        menu(main, R.id.action_delete_done);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // No rows are left in the store, and the files checked are gone from disk.
        assertEquals(0, rows());
        assertFalse(new File(movies, "Beach.mp4").exists());
        assertFalse(new File(camera, "Cat.mp4").exists());
        assertEquals(main.getString(R.string.no_video), text(main, R.id.empty_view_text));
    }

    /** The delete list, recreated (as on a configuration change), still closes once the chosen video is deleted. */
    @Test
    public void recreatedDeleteListClosesAfterTheDelete() throws Exception {
        grantStorage();
        // list_type 0 is passed as the delete list's only extra; the activity is built directly to
        // keep its controller for recreate.
        ActivityController<DeleteList> c = Robolectric.buildActivity(DeleteList.class,
                new Intent(app, DeleteList.class).putExtra("list_type", 0)).setup();
        started.add(c);
        settle();

        c.recreate();
        settle();
        DeleteList delete = c.get();
        // In the delete list a tap chooses a video rather than playing it.
        tap(delete, "Cat");
        menu(delete, R.id.action_delete_done);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(new File(camera, "Cat.mp4").exists());
        // Once the chosen video is deleted the recreated activity closes itself.
        assertTrue(delete.isFinishing());
    }

    /** Rename from the long-press menu refuses an empty name, then renames file and row; details. */
    @Test
    public void renameRefusesAnEmptyNameThenRenamesFileAndRow() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();
        menu(main, R.id.action_search);
        SearchList search = start(SearchList.class, shadowOf(main).getNextStartedActivity());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Beach", false);
        settle();

        // In search results a long press opens a list dialog of actions, picked by their text
        // through clickItem.
        longPress(search, "Beach");
        AlertDialog contextual = ShadowAlertDialog.getLatestAlertDialog();
        clickItem(contextual, search.getString(R.string.rename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) rename.findViewById(R.id.username_edit);
        // A name of only spaces counts as empty, so the positive button is disabled.
        name.setText("   ");
        assertFalse(rename.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // performClick still calls the button's listener on a disabled button, so the empty-name
        // check inside it is reached and shows a toast.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(search.getString(R.string.name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(movies, "Beach.mp4").exists());

        // The new name keeps the .mp4 extension on disk, and the row's title and data path both
        // follow.
        name.setText("Sunset");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(movies, "Beach.mp4").exists());
        assertTrue(new File(movies, "Sunset.mp4").exists());
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { "title", "_data" }, "title = ?", new String[] { "Sunset" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(movies, "Sunset.mp4").getPath(), c.getString(1));
        }

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Sun", false);
        settle();
        // The renamed video is found again by its new title before its details are opened.
        longPress(search, "Sunset");
        clickItem(ShadowAlertDialog.getLatestAlertDialog(), search.getString(R.string.menu_details));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        List<String> shown = rowTexts(details);
        assertTrue(shown.toString(), shown.contains("Sunset"));
        assertTrue(shown.toString(), shown.contains("1280x720"));
        // The details show the new title, the row's resolution and the video's MIME type.
        assertTrue(shown.toString(), shown.contains("video/mp4"));
    }

    /** The details of two selected videos give their count and total size. */
    @Test
    public void detailsOfTwoSelectedVideosShowCountAndTotalSize() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();

        // The long press selects Beach; in selection mode a tap adds Party instead of playing it.
        longPress(main, "Beach");
        tap(main, "Party");
        menu(main, R.id.action_details);

        List<String> shown = rowTexts(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.videos_selected, 2)));
        // Beach's 1000 bytes plus Party's 3000 bytes give 4000 bytes, shown as 4.00 kB, so kB here
        // means 1000 bytes.
        assertTrue(shown.toString(), shown.contains("4.00 kB"));
    }

    /** Share via sends the selected videos' URIs in a chooser. */
    @Test
    public void shareViaSendsTheSelectedVideos() throws Exception {
        grantStorage();
        VideoMain main = startLibrary();

        // Two videos are selected so the share goes out as a multiple-item send.
        longPress(main, "Beach");
        tap(main, "Party");
        menu(main, R.id.action_share);

        // The send intent is wrapped in a chooser and is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    /** The select-all box of the selection-mode action bar. */
    private static CheckBox selectAllBox(Activity activity) {
        // Searched from the window's decor view, so the bar is found wherever the window places
        // it.
        View bar = activity.getWindow().getDecorView().findViewById(R.id.selection_mode_layout);
        return (CheckBox) bar.findViewById(R.id.select_all_checkbox);
    }

    /** The texts of the rows of the (first) list a dialog shows. */
    private static List<String> rowTexts(AlertDialog dialog) {
        // The dialog's first ListView found depth-first holds the rows to read.
        ListView rows = find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> texts = new ArrayList<>();
        // getView with a null convert view builds every row fresh, including rows that were never
        // laid out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.addAll(StoreHost.texts(rows.getAdapter().getView(i, null, rows), false));
        }
        return texts;
    }

    // Preorder depth-first search: the view itself is tested before its children, and null means
    // no match anywhere below.
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the entry with the given text in a list dialog. */
    private static void clickItem(AlertDialog dialog, String entry) throws Exception {
        // Each entry is matched by the toString of its adapter item, and the first equal entry is
        // clicked.
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                settle();
                return;
            }
        }
        // No entry matched, so the error names the text that was looked for.
        throw new AssertionError("no entry " + entry);
    }
}
