// Stand-in for LaunchHelper of the Everglades hub library: the hub protocol's encoding of the
// values in the intents exchanged with the hub app (keyed by the "intent_result_indexer" extra).
// That encoding is not reproduced here: the stand-in reports it disabled, so callers read and
// write the plain extras. With it off, values pass through unchanged and the indexer is -1
// (no key).
package com.sec.everglades.launch;

import android.content.Context;

public final class LaunchHelper {
    private LaunchHelper() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void applyIndexer(Context context, int indexer) {
    }

    public static String decodeValue(String value) {
        return value;
    }

    public static int resolveProductType(int productType) {
        return productType;
    }

    public static void init() {
    }

    public static int getIndexer() {
        return -1;
    }

    public static String wrapMessage(String message) {
        return message;
    }
}
