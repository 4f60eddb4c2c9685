// Stand-in for com.sec.knox.containeragent.ContainerInstallerManager of the Knox 1.x container
// agent: the connection to the container installer. This device has no Knox container, so nothing
// is bound, file relay is never available and relay requests do nothing.
package com.sec.knox.containeragent;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.ArrayList;

public class ContainerInstallerManager {
    public ContainerInstallerManager(Context context, ServiceConnection connection) {
    }

    public boolean isKNOXFileRelayAvailable() {
        return false;
    }

    public void KNOXFileRelayRequest(ArrayList<String> paths, String packageName) {
    }

    public void KNOXFileRelayCancel(ArrayList<String> paths, String packageName) {
    }

    public void unbindContainerManager() {
    }
}
