package com.samsung.everglades.video;

import android.content.ContentValues;
import android.content.Context;

import com.samsung.everglades.video.common.db.AccountStore;

/** Test-only: puts a paid purchase of the signed-in account into the local DB. */
public class TestPurchases {

    /** A purchase row of a product in quality "01" (HD) or "02" (SD); returns its values. */
    public static ContentValues add(Context context, int productId, String attrType, String title) {
        return add(context, productId, attrType, title, 7000 + productId, 8000 + productId);
    }

    /** The same, for an order the store knows. */
    public static ContentValues add(Context context, int productId, String attrType, String title, long orderId, long orderItemId) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("video_attr_type_code", attrType);
        values.put("title", title);
        values.put("order_id", orderId);
        values.put("order_item_id", orderItemId);
        values.put("content_id", 9000 + productId);
        values.put("product_type_code", "01");
        values.put("pricing_type_code", "01");
        values.put("sub_product_code", "01");
        values.put("product_category", "01");
        values.put("product_grade", "12");
        values.put("product_region", "DE");
        values.put("stream_url", "http://localhost/stream/" + productId);
        values.put("file_status", "Downloadable");
        values.put("download_status", -1);
        AccountStore.getInstance(context).getWritableDatabase().insert("tb_mediahub_library_list", null, values);
        return values;
    }
}
