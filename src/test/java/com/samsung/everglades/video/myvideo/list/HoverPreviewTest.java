/*
 * Robolectric tests for the hover previews on video rows and folder rows. setUp resets the DB,
 * CloudUtil and ThumbHoverViewer singletons, registers MediaProvider, turns on the two Air View
 * settings and writes a small file under Movies. Each test inserts that file into MediaStore, tags
 * a TextView the way the list adapter does, attaches a hover listener and dispatches a synthetic
 * hover-enter. It then advances the main looper past ThumbHoverViewer.DETECT_DELAY before reading
 * the latest dialog or popup window. The folder tests first wait, through reflection, for
 * FolderHoverViewer's warm-up AsyncTask, and playback is checked through the next started Intent.
 */
package com.samsung.everglades.video.myvideo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.ListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * A hover (Air View) on a video row previews it; a tap on the preview plays the video;
 * the pen button on the preview opens its Air Button menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HoverPreviewTest {

    private Activity activity;
    private File video;

    @Before
    public void setUp() throws Exception {
        // The singletons are reset before the provider and activity exist, so no instance from an
        // earlier test carries into this one.
        DB.destroyInstance();
        CloudUtil.destroyInstance();
        ThumbHoverViewer.destroyInstance();
        // MediaStore URIs resolve against this MediaProvider, registered under the "media"
        // authority, so the inserts in the tests below have somewhere to go.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Air View with its information preview turned on in the settings.
        Settings.System.putInt(activity.getContentResolver(), "finger_air_view", 1);
        Settings.System.putInt(activity.getContentResolver(), "finger_air_view_information_preview", 1);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        video = new File(movies, "clip.mp4");
        // Only the file's existence and path matter to the assertions; its bytes are just the text
        // "clip".
        Files.write(video.toPath(), "clip".getBytes("UTF-8"));
    }

    @Test
    public void hoverShowsThePreviewAndATapOnItPlaysTheVideo() throws Exception {
        View popup = hoverOverARow();

        // A down followed by an up on the preview's root view forms a tap; the idle then runs any
        // work the tap posted, so a started activity gets recorded.
        popup.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        popup.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
        shadowOf(Looper.getMainLooper()).idle();

        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        // Matching "filePath" against the file written in setUp shows that the row's MediaStore
        // URI was resolved back to that path.
        assertEquals(video.getPath(), played.getStringExtra("filePath"));
    }

    @Test
    public void airButtonOnThePreviewShowsTheVideoDetails() throws Exception {
        View popup = hoverOverARow();

        // A context click on the preview is the test's way in to the Air Button, which is expected
        // to open a ListPopupWindow.
        popup.performContextClick();
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        // A local video in a list: rename, share via, delete, details.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        // Position 3 is the fourth entry, details, in the order listed above.
        menu.performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(details.isShowing());
        assertEquals(activity.getString(R.string.menu_details), shadowOf(details).getTitle().toString());
        ListAdapter rows = ((ListView) shadowOf(details).getView()).getAdapter();
        // The first details row is a map whose "MENU_VALUE" is the file name without its
        // extension.
        assertEquals("clip", ((Map<?, ?>) rows.getItem(0)).get("MENU_VALUE"));
    }

    @Test
    public void hoverOnAFolderShowsItsVideosAndATapPlaysOne() throws Exception {
        // The second file sits in the same directory, so both inserts share one bucket and the
        // folder preview should list two videos.
        File second = new File(video.getParentFile(), "dive.mp4");
        Files.write(second.toPath(), "dive".getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        values.put(MediaStore.Video.Media.DATA, second.getPath());
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Only the first insert's URI is kept; the bucket ID read from it identifies the Movies
        // folder for the row tag and for the Intent check.
        int bucket = DB.getInstance(activity).getBucketID(uri);

        // A folder row as VideoAdapter tags it in the folder view.
        TextView row = new TextView(activity);
        row.setText("Movies");
        row.setTag(R.id.KEY_URI, uri);
        row.setTag(R.id.KEY_BUCKET_ID, bucket);
        activity.setContentView(row);
        // The list screen gives the thumbnail cache its context.
        ImageCache.setContext(activity);
        FolderHoverViewer viewer = new FolderHoverViewer(activity, row);
        viewer.setListType(new ListType(ListType.Type.FOLDER));
        row.setOnHoverListener(viewer.getFolderHoverListener());

        row.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_ENTER));
        // the thumbnail warm-up walks the preview cursor in the background during the hover delay
        Field warmUp = FolderHoverViewer.class.getDeclaredField("mEnsureLocalBitmapsTask");
        warmUp.setAccessible(true);
        // At most 500 passes of 20 ms, roughly 10 s of real time; each pass idles the main looper
        // so the task's posted completion can run, and the loop ends early once the status is
        // FINISHED.
        for (int i = 0; i < 500 && ((AsyncTask<?, ?, ?>) warmUp.get(viewer)).getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle(); // the task's end is posted to the main thread
        }
        // The extra 100 ms past DETECT_DELAY is a margin, so the delayed show has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ThumbHoverViewer.DETECT_DELAY + 100));

        // The folder preview is a PopupWindow, not a Dialog, so it is read from the application's
        // shadow rather than from ShadowDialog.
        PopupWindow preview = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        GridView thumbnails = (GridView) preview.getContentView().findViewById(R.id.grid_view);
        assertEquals(2, thumbnails.getAdapter().getCount());
        // The view comes fresh from the adapter, and position 1 is passed with id 1.
        thumbnails.performItemClick(thumbnails.getAdapter().getView(1, null, thumbnails), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(bucket, played.getIntExtra("bucket", 0));
        // The test does not fix the order of the grid, so the video at position 1 may be either
        // file.
        assertTrue(played.getStringExtra("filePath").equals(video.getPath())
                || played.getStringExtra("filePath").equals(second.getPath()));
    }

    @Test
    public void movingTheHoverToTheNextFolderKeepsItsPreviewOpen() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Both rows below carry the same URI and bucket.
        int bucket = DB.getInstance(activity).getBucketID(uri);

        // Two folder rows as VideoAdapter tags them in the folder view.
        LinearLayout list = new LinearLayout(activity);
        TextView first = new TextView(activity);
        TextView next = new TextView(activity);
        for (TextView row : new TextView[] { first, next }) {
            row.setText("Movies");
            row.setTag(R.id.KEY_URI, uri);
            row.setTag(R.id.KEY_BUCKET_ID, bucket);
            list.addView(row);
        }
        activity.setContentView(list);
        ImageCache.setContext(activity);
        // This viewer is given the whole LinearLayout, not one row, and both rows share the
        // listener it returns.
        FolderHoverViewer viewer = new FolderHoverViewer(activity, list);
        viewer.setListType(new ListType(ListType.Type.FOLDER));
        first.setOnHoverListener(viewer.getFolderHoverListener());
        next.setOnHoverListener(viewer.getFolderHoverListener());

        first.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_ENTER));
        awaitWarmUp(viewer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ThumbHoverViewer.DETECT_DELAY + 100));
        PopupWindow preview = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());

        // The pointer leaves the first row straight for the next one.
        first.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_EXIT));
        next.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_ENTER));
        awaitWarmUp(viewer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ThumbHoverViewer.DETECT_DELAY + 100));

        // The latest popup window may be the same one or a new one; the test only requires that
        // whichever is latest is showing.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Waits for the folder preview's thumbnail warm-up, whose end is posted to the main thread. */
    private static void awaitWarmUp(FolderHoverViewer viewer) throws Exception {
        Field warmUp = FolderHoverViewer.class.getDeclaredField("mEnsureLocalBitmapsTask");
        warmUp.setAccessible(true);
        // This is the same bounded wait as in the single-folder test: up to 500 passes of 20 ms,
        // idling the main looper each time.
        for (int i = 0; i < 500 && ((AsyncTask<?, ?, ?>) warmUp.get(viewer)).getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hovers for the detect delay over a row tagged as VideoAdapter tags it; the preview's view. */
    private View hoverOverARow() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        TextView row = new TextView(activity);
        row.setText("clip");
        row.setTag(R.id.KEY_URI, uri);
        // The row is tagged as its own first-row TextView.
        row.setTag(R.id.KEY_FIRST_ROW_TEXTVIEW, row);
        activity.setContentView(row);
        // ThumbHoverViewer is a singleton reset in setUp, so this call yields a fresh instance
        // bound here to this activity and the LIST type.
        ThumbHoverViewer viewer = ThumbHoverViewer.getInstance();
        viewer.setContextAndListType(activity, new ListType(ListType.Type.LIST));
        // The listener field is read directly, which is possible because the test shares the
        // viewer's package.
        row.setOnHoverListener(viewer.mListHoverListener);

        row.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_ENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ThumbHoverViewer.DETECT_DELAY + 100));

        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The VideoView's parent is returned because that view receives the tap and the context
        // click in the tests.
        return (View) preview.findViewById(R.id.VideoView).getParent();
    }

    /**
     * Builds a one-pointer event at the origin with the finger tool type and the touchscreen
     * source; its down time and event time are both now. Metastate, button state, device ID, edge
     * flags and flags are all zero, and the precisions are 1.
     */
    private static MotionEvent event(int action) {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
        properties[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
