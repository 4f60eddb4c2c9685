/*
 * Registers the purchase content provider under its authority with Robolectric, seeds one
 * purchase, then drives it through the resolver in a fixed order: find it by product id, update it
 * by a product/code path and by a row-id path, read it back by id, insert a first-play row, then
 * delete it and check it is gone. The row id read by the first query feeds every later URI, so the
 * steps cannot be reordered.
 */
package com.samsung.everglades.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider content://com.samsung.videohub over the local purchase DB. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseProviderTest {

    private static final Uri BASE = Uri.parse("content://com.samsung.videohub");

    @Test
    public void providerUrisQueryUpdateDeleteAndInsert() {
        Context context = RuntimeEnvironment.getApplication();
        // Must run before any resolver call; until then the authority maps to no provider in this
        // process.
        Robolectric.setupContentProvider(VHContentPorvider.class, "com.samsung.videohub");
        ContentResolver resolver = context.getContentResolver();
        TestPurchases.add(context, 4101, "01", "Provider movie");

        Cursor row = resolver.query(BASE, new String[] { "_id", "title" }, "product_id=?", new String[] { "4101" }, null);
        assertTrue(row.moveToFirst());
        // The _id of the seeded row; every later URI addresses the row by this number.
        long id = row.getLong(0);
        assertEquals("Provider movie", row.getString(1));
        row.close();

        ContentValues values = new ContentValues();
        values.put("download_status", 1);
        // Addresses the row by product id and code (4101/01) instead of _id; exactly one row must
        // change.
        assertEquals(1, resolver.update(Uri.withAppendedPath(BASE, "tb_mediahub_library_list/4101/01"), values, null, null));
        values.put("resumePos", 42L);
        // values now carries both download_status and resumePos; this time the same row is
        // addressed by its _id under the table path.
        assertEquals(1, resolver.update(Uri.withAppendedPath(BASE, "tb_mediahub_library_list/" + id), values, null, null));

        // A different URI shape, the bare base with the id appended; both earlier updates must
        // show here.
        Cursor one = resolver.query(ContentUris.withAppendedId(BASE, id), new String[] { "download_status", "resumePos" }, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals(1, one.getInt(0));
        assertEquals(42L, one.getLong(1));
        one.close();

        assertNotNull(resolver.insert(Uri.withAppendedPath(BASE, "tb_mediahub_first_play"), values("product_id", "4101")));

        // Deletes by the bare base/id form; the follow-up query with no projection must then count
        // zero rows for 4101.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(BASE, id), null, null));
        Cursor gone = resolver.query(BASE, null, "product_id=?", new String[] { "4101" }, null);
        assertEquals(0, gone.getCount());
        gone.close();
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }
}
