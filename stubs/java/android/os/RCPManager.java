// Stand-in for android.os.RCPManager, the Knox remote content proxy service of the Samsung
// framework that moves files between the owner and a Knox 2.x container. There is no Knox 2.x
// container here, so there is nothing to move to and the call does nothing.
package android.os;

import java.util.List;

public class RCPManager {
    public void moveFilesForApp(int requestApp, List<String> srcFilePaths, List<String> destFilePaths)
            throws RemoteException {
    }
}
