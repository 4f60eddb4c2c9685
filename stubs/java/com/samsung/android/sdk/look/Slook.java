// Stand-in for com.samsung.android.sdk.look.Slook of the Samsung Look SDK: tells which version of
// the SDK the device has. This replacement has the Air Button (version 1).
package com.samsung.android.sdk.look;

public class Slook {
    private static final int VERSION_CODE = 1;

    public int getVersionCode() {
        return VERSION_CODE;
    }
}
