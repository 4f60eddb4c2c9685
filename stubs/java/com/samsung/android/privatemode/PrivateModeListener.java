// Stand-in for com.samsung.android.privatemode.PrivateModeListener of the Samsung private mode
// library: the callback for private storage state changes.
package com.samsung.android.privatemode;

public interface PrivateModeListener {
    void onStateChanged(int state, int extInfo);
}
