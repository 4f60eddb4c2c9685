// Stand-in for android.os.PersonaManager, the Knox 2.x persona (container) service of the Samsung
// framework. There are no Knox 2.x personas here and no Knox info for apps (a Knox 1.x container,
// if any, is ContainerInstallerManager's).
package android.os;

import android.content.Context;
import android.content.pm.PersonaInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonaManager {
    public List<PersonaInfo> getPersonas() {
        return new ArrayList<PersonaInfo>();
    }

    /** Null: the app does not run inside a Knox container. */
    public static Bundle getKnoxInfoForApp(Context context) {
        return null;
    }
}
