package com.samsung.android.sdk.samsunglink;

import android.content.Intent;

/**
 * A set of files handed to a platform activity or service: row ids of the Samsung Link media
 * store or of the Android media store.
 */
public final class SlinkMediaSet {
    /** Extra holding the row ids (long[]). */
    public static final String EXTRA_ROW_IDS = "com.samsung.android.sdk.samsunglink.SlinkMediaSet.ROW_IDS";
    /** Extra naming the store of the row ids: "SLINK_MEDIA_STORE" or "MEDIA_STORE". */
    public static final String EXTRA_ID_SOURCE = "com.samsung.android.sdk.samsunglink.SlinkMediaSet.ID_SOURCE";

    private static final String SLINK_MEDIA_STORE = "SLINK_MEDIA_STORE";
    private static final String MEDIA_STORE = "MEDIA_STORE";

    private final long[] mRowIds;
    private final String mIdSource;

    private SlinkMediaSet(long[] rowIds, String idSource) {
        mRowIds = rowIds.clone();
        mIdSource = idSource;
    }

    public static SlinkMediaSet createFromSlinkMediaStoreIds(long[] rowIds) {
        return new SlinkMediaSet(rowIds, SLINK_MEDIA_STORE);
    }

    public static SlinkMediaSet createFromMediaStoreIds(long[] rowIds) {
        return new SlinkMediaSet(rowIds, MEDIA_STORE);
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra(EXTRA_ROW_IDS, mRowIds);
        intent.putExtra(EXTRA_ID_SOURCE, mIdSource);
    }
}
