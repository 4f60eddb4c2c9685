/*
 * Checks how the app's receivers for hub download and account broadcasts change the local purchase
 * store, under Robolectric. Each test seeds purchases through TestPurchases and sends a broadcast
 * on the application context. It then idles the main looper so the queued receiver runs before the
 * store is read back. The download test reads product 4201 through the row helper after each
 * broadcast. The sign-out test checks the sign-in state and the stored account value. The start
 * test first registers HubDatabase, a fake hub provider that the download-start receiver reads to
 * copy rows.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account and download state broadcasts of the hub apps kept in the local DB. */
@RunWith(RobolectricTestRunner.class)
public class HubBroadcastsTest {

    /**
     * A completion carrying a file path should set the row's download status to 3, its file status
     * to "Downloaded" and its _data to that path. A later cancellation from the other action
     * family should reset them to -1, "Downloadable" and null.
     */
    @Test
    public void downloadCompleteAndDeleteBroadcastsUpdateThePurchaseRow() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the only purchase of product 4201, which row() later finds by product id alone.
        TestPurchases.add(context, 4201, "01", "Hub movie");

        Intent complete = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_COMPLETE");
        complete.putExtra("com.samsung.videohub.download.cancel_productId", 4201);
        complete.putExtra("com.samsung.videohub.download.attr_type", "04");
        complete.putExtra("file_path", "/sdcard/hub/4201.mp4");
        context.sendBroadcast(complete);
        // sendBroadcast only queues delivery under Robolectric. Idling the main looper runs the
        // receiver, so the assertions see its effect rather than the seeded state.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor row = row(context);
        assertEquals(3, row.getInt(0));
        assertEquals("Downloaded", row.getString(1));
        assertEquals("/sdcard/hub/4201.mp4", row.getString(2));
        row.close();

        // The cancellation uses the mediahub ics action and extra prefix rather than the videohub
        // one, so both families are checked against the same row.
        Intent deleted = new Intent("com.samsung.mediahub.ics.download.ACTION_DOWNLOAD_CANCELED");
        deleted.putExtra("com.samsung.mediahub.ics.download.cause", 2);
        deleted.putExtra("com.samsung.mediahub.ics.download.cancel_productId", 4201);
        deleted.putExtra("com.samsung.mediahub.ics.download.attr_type", "01");
        context.sendBroadcast(deleted);
        shadowOf(Looper.getMainLooper()).idle();

        row = row(context);
        assertEquals(-1, row.getInt(0));
        assertEquals("Downloadable", row.getString(1));
        assertNull(row.getString(2));
        row.close();
    }

    /**
     * Sign-out with the store open (the hub's sign-out answer), then with no store screen in the
     * process (the account's sign-out): each time the sign-in is gone, and with it the purchases.
     */
    @Test
    public void accountSignOutForgetsThePurchases() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored token gives the sign-out response a sign-in to clear; isSignedIn must then
        // report false.
        ContentProviderHelper.getInstance(context).setUserToken("token-ann");
        context.sendBroadcast(new Intent("com.sec.everglades.video.signout.response"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CommonUtils.isSignedIn(context));

        TestPurchases.add(context, 4202, "02", "Signed-out movie");
        ContentProviderHelper.getInstance(context).setUserToken("token-ann");
        // The helper is shut down before the account sign-out. The token must still be in the
        // stored account row at this point, so the null checked at the end comes from the
        // broadcast and not from the shutdown.
        ContentProviderHelper.shutdown();
        assertEquals("token-ann", StoreSignInTest.accountValue("user_id"));

        context.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();

        // The account sign-out must drop both the purchase of 4202 in quality "02" and the stored
        // user id.
        assertFalse(AccountStore.getInstance(context).isStored(4202, "02"));
        assertNull(StoreSignInTest.accountValue("user_id"));
    }

    /** A download started by the hub copies the hub's rows of the product, once each quality. */
    @Test
    public void downloadStartKeepsOneRowPerQuality() {
        Context context = RuntimeEnvironment.getApplication();
        TestPurchases.add(context, 4203, "01", "Hub movie");
        // Only quality "01" is seeded locally, while this provider answers with both "01" and "02"
        // for product 4203.
        Robolectric.setupContentProvider(HubDatabase.class, "com.samsung.coremodule");

        Intent start = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_START");
        start.putExtra("com.samsung.videohub.download.cancel_productId", 4203);
        start.putExtra("com.samsung.videohub.download.attr_type", "02");
        context.sendBroadcast(start);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two rows for 4203 means the hub's "01" row did not duplicate the seeded one, and
        // "02" was added.
        Cursor rows = AccountStore.getInstance(context).query(new String[] { "video_attr_type_code" }, "product_id=4203");
        assertEquals(2, rows.getCount());
        rows.close();
        assertTrue(AccountStore.getInstance(context).isStored(4203, "02"));
    }

    /** The hub's own database: the product's rows in HD and SD. */
    public static class HubDatabase extends ContentProvider {
        /**
         * Ignores the uri, projection, selection and sort order, and always returns the same two
         * rows of product 4203, one per quality code.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "product_id", "video_attr_type_code", "title" });
            cursor.addRow(new Object[] { 4203, "01", "Hub movie" });
            cursor.addRow(new Object[] { 4203, "02", "Hub movie" });
            return cursor;
        }

        /**
         * Only query returns data; insert returns null and delete and update report no rows
         * changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Reads the status, file status and _data of product 4201 and fails the test if there is no
     * row. The cursor is left on the first row, and the caller must close it.
     */
    private static Cursor row(Context context) {
        Cursor cursor = AccountStore.getInstance(context).query(
                new String[] { "download_status", "file_status", "_data" }, "product_id=4201");
        assertTrue(cursor.moveToFirst());
        return cursor;
    }
}
