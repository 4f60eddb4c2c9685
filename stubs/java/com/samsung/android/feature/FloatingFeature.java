// Stand-in for com.samsung.android.feature.FloatingFeature, the Samsung device feature table.
// This device declares no floating feature, so every lookup gives the caller's default, or false.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature INSTANCE = new FloatingFeature();

    private FloatingFeature() {
    }

    public static FloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public boolean getEnableStatus(String key, boolean defaultValue) {
        return defaultValue;
    }

    public boolean getEnableStatus(String key) {
        return false;
    }
}
