// Stand-in for android.os.PersonaManager, the Knox 2.x persona (container) service of the Samsung
// framework. This device runs in no container: there are no personas and no Knox info for apps.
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
