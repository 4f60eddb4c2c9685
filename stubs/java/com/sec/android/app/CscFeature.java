// Stand-in for com.sec.android.app.CscFeature, the Samsung per-region (CSC) feature table. This
// device declares no CSC feature, so every feature is off.
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature INSTANCE = new CscFeature();

    private CscFeature() {
    }

    public static CscFeature getInstance() {
        return INSTANCE;
    }

    public boolean getEnableStatus(String key) {
        return false;
    }
}
