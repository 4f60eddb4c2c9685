package com.samsung.everglades.video.myvideo.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The library's command dispatcher: codes, menu item ids and list taps reach their commands. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorTest {

    private Activity activity;

    @Before
    public void setUp() {
        Pref.destroyInstance();
        MultiSelector.destroyInstance();
        Executor.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Code 7 inflates the menu of the list type and mode: a nearby list in selection mode gets its download menu. */
    @Test
    public void createOptionsMenuCodeInflatesTheMenuOfTheList() {
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        ListType nearbySelection = new ListType(ListType.Type.ALLSHARE_FILE_LIST, ListType.Attribute.SELECT);

        Executor.execute(7, new Args().setActivity(activity).setMenu(menu).setListType(nearbySelection));

        assertNotNull(menu.findItem(R.id.action_download));
        assertNull(menu.findItem(R.id.action_search));
    }

    /** A menu item id given as the code goes to the options menu command: search in an S-Link list. */
    @Test
    public void menuItemIdAsCodeOpensTheSearchOfTheList() {
        Args args = new Args().setActivity(activity).setListType(new ListType(ListType.Type.SLINK_FILE_LIST))
                .setSLinkDeviceId(7).setMenuItemId(R.id.action_search);

        Executor.execute(R.id.action_search, args);

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchList.class.getName(), search.getComponent().getClassName());
        assertEquals(ListType.Type.SLINK_SEARCH_FILE_LIST, search.getIntExtra("list_type", -1));
        assertEquals(7, search.getIntExtra("s_link_device_id", -1));
    }

    /** A tap in an S-Link file list plays the row through the Samsung Link player. */
    @Test
    public void tapInSLinkListPlaysTheRow() {
        MatrixCursor row = new MatrixCursor(new String[] { "_id", "device_id" });
        row.addRow(new Object[] { 42L, 7L });
        row.moveToFirst();

        Executor.execute(new ListType(ListType.Type.SLINK_FILE_LIST),
                new Args().setActivity(activity).setCursor(row));

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.samsung.intent.action.START_SLINK_PLAYBACK", play.getAction());
        assertEquals(42L, play.getLongExtra("VIDEO_ID", -1));
        assertEquals(7L, play.getLongExtra("DEVICE_ID", -1));
    }

    /** Taps in a share-via list select rows up to 50: the 51st is refused and its box stays clear. */
    @Test
    public void shareViaSelectionStopsAtFifty() {
        ListType shareVia = new ListType(ListType.Type.LIST, ListType.Attribute.SHARE_VIA);
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data" });
        for (int i = 1; i <= 51; i++) {
            rows.addRow(new Object[] { (long) i, "/sdcard/Movies/v" + i + ".mp4" });
        }
        CheckBox last = null;
        for (int i = 0; i < 51; i++) {
            rows.moveToPosition(i);
            FrameLayout rowView = new FrameLayout(activity);
            last = new CheckBox(activity);
            last.setId(R.id.listcheckbox);
            rowView.addView(last);
            Executor.execute(shareVia, new Args().setActivity(activity).setCursor(rows).setView(rowView)
                    .setListType(shareVia));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i < 50, last.isChecked());
        }

        assertFalse(last.isChecked());
        assertEquals(50, MultiSelector.getInstance(activity).getSelectedItemCount());
        assertEquals(activity.getString(R.string.over_capacity, 50), ShadowToast.getTextOfLatestToast());
    }
}
