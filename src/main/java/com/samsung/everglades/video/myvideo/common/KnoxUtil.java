/*
 * Answers Knox container questions for the video app: whether Knox 2 is active, whether the app
 * runs in Knox mode, whether move-to is supported, and whether file relay into a container is
 * available. Knox 2 answers come from the per-app bundle returned by
 * PersonaManager.getKnoxInfoForApp. The Knox 1 file-relay check goes through a
 * ContainerInstallerManager held in one static field. connectKnoxContainerInstallerManager fills
 * that field and disconnectKnoxContainerManager clears it, so on Knox 1 the connect call must come
 * before isKnoxFileRelayAvailable, and getContainerInstallerManagerInstance may return null.
 */
package com.samsung.everglades.video.myvideo.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PersonaInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersonaManager;

import com.sec.knox.containeragent.ContainerInstallerManager;

import java.util.List;

public class KnoxUtil {
    /**
     * Shared by all callers; it is null before connecting, after disconnecting, below
     * JELLY_BEAN_MR2, or when the Knox library classes or methods are missing at run time.
     */
    private static ContainerInstallerManager mContainerInstallerManager = null;

    /**
     * connect KNOX service for checking KNOX availability
     */
    public static void connectKnoxContainerInstallerManager(Context context) {
        // Devices below JELLY_BEAN_MR2 never get a manager, so the Knox 1 relay check later
        // returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mContainerInstallerManager = null;
            return;
        }

        // Repeated calls keep the existing binding instead of creating a second one.
        if (mContainerInstallerManager != null) {
            return;
        }

        try {
            mContainerInstallerManager = new ContainerInstallerManager(context, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Utils.log("Utils - KNOX service connected = " + name);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Utils.log("Utils - KNOX service disconnected = " + name);
                }
            });
        } catch (NoClassDefFoundError e) {
            // If the Knox container library is missing or differs on the device, either error
            // leaves the field null instead of crashing.
            mContainerInstallerManager = null;
        } catch (NoSuchMethodError e) {
            mContainerInstallerManager = null;
        }

    }

    /**
     * disconnect KNOX service
     */
    public static void disconnectKnoxContainerManager() {
        if (mContainerInstallerManager != null) {
            mContainerInstallerManager.unbindContainerManager();
            mContainerInstallerManager = null;
        }
    }

    public static boolean isKnoxFileRelayAvailable(Context context) {
        /*
        * supports knox version 1.x and knox version 2.x
        * for knox 1.x, connectKnoxContainerInstallerManager must be called before using isKnoxFileRelayAvailable
        */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        // On Knox 2, relay counts as available as soon as the persona service reports at least one
        // persona; a null or empty list gives false.
        if (isKnox2(context) == true) {
            if (context != null) {
                PersonaManager mPersona = (PersonaManager) context.getSystemService("persona");
                boolean status = false;
                List<PersonaInfo> mPersonas = mPersona.getPersonas();

                if (mPersonas != null) {
                    if (mPersonas.size() > 0) {
                        status = true;
                    }
                }

                return status;
            } else {
                return false;
            }
        } else {
            // The Knox 1 path depends on the manager from connectKnoxContainerInstallerManager;
            // without it the answer is false.
            if (mContainerInstallerManager != null) {
                boolean result;

                try {
                    result = mContainerInstallerManager.isKNOXFileRelayAvailable();
                } catch (NoClassDefFoundError e) {
                    result = false;
                } catch (NoSuchMethodError e) {
                    result = false;
                }

                return result;
            } else {
                return false;
            }
        }
    }

    public static boolean isKnoxMode(Context mContext) {
        if (isKnox2(mContext)) {
            Bundle mKnoxInfo = PersonaManager.getKnoxInfoForApp(mContext);
            if (mKnoxInfo != null) {
                // Only the exact string "true" counts; a missing key, any other value, or a device
                // that is not Knox 2 gives false.
                String isKnoxMode = mKnoxInfo.getString("isKnoxMode");
                if ("true".equals(isKnoxMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSupportMoveTo(Context mContext) {
        if (isKnox2(mContext)) {
            Bundle mKnoxInfo = PersonaManager.getKnoxInfoForApp(mContext);
            if (mKnoxInfo != null) {
                final String isSupportMoveTo = "true";
                String moveto = mKnoxInfo.getString("isSupportMoveTo");
                if (isSupportMoveTo.equals(moveto)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isKnox2(Context mContext) {
        String knox2Ver = "2.0";
        String version;

        Bundle mKnoxInfo = PersonaManager.getKnoxInfoForApp(mContext);
        if (mKnoxInfo != null) {
            version = mKnoxInfo.getString("version");
            // Exact match on "2.0": a missing bundle, a missing key or any other version string
            // such as "2.1" yields false.
            if (knox2Ver.equals(version)) {
                return true;
            }
        }
        return false;
    }

    public static ContainerInstallerManager getContainerInstallerManagerInstance() {
        return mContainerInstallerManager;
    }
}
