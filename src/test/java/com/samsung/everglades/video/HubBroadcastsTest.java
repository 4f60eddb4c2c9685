package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.samsung.everglades.video.common.db.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job S18: account and download state broadcasts of the hub apps kept in the local DB. */
@RunWith(RobolectricTestRunner.class)
public class HubBroadcastsTest {

    @Test
    public void downloadCompleteAndDeleteBroadcastsUpdateThePurchaseRow() {
        Context context = RuntimeEnvironment.getApplication();
        TestPurchases.add(context, 4201, "01", "Hub movie");

        Intent complete = new Intent("com.samsung.videohub.download.ACTION_DOWNLOAD_COMPLETE");
        complete.putExtra("com.samsung.videohub.download.cancel_productId", 4201);
        complete.putExtra("com.samsung.videohub.download.attr_type", "04");
        complete.putExtra("file_path", "/sdcard/hub/4201.mp4");
        context.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor row = row(context);
        assertEquals(3, row.getInt(0));
        assertEquals("Downloaded", row.getString(1));
        assertEquals("/sdcard/hub/4201.mp4", row.getString(2));
        row.close();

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

    @Test
    public void accountSignOutForgetsThePurchases() {
        Context context = RuntimeEnvironment.getApplication();
        TestPurchases.add(context, 4202, "02", "Signed-out movie");

        context.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountStore.getInstance(context).isStored(4202, "02"));
    }

    private static Cursor row(Context context) {
        Cursor cursor = AccountStore.getInstance(context).query(
                new String[] { "download_status", "file_status", "_data" }, "product_id=4201");
        assertTrue(cursor.moveToFirst());
        return cursor;
    }
}
