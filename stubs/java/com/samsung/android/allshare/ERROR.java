// Stand-in for com.samsung.android.allshare.ERROR of the Samsung AllShare SDK: result codes.
package com.samsung.android.allshare;

public enum ERROR {
    SUCCESS, FAIL
}
