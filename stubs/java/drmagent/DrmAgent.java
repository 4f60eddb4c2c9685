/*
 * Stand-in for the device's DRM agent service (licences, domain join / leave, registration of
 * downloaded content files), which this machine lacks. Plain stand-in: domain joins are kept in
 * memory and each join / leave is answered with the agent's "event processed" broadcast; it holds
 * no licence, so every licence query answers "no licence".
 */
package drmagent;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

public class DrmAgent {

    public static final int LICENSE_NONE = 1;

    private static final HashSet<String> domains = new HashSet<String>();

    public static synchronized boolean isDomainJoined(String domainId) {
        return domainId != null && domains.contains(domainId);
    }

    public static synchronized int joinDomain(String domainId) {
        domains.add(domainId);
        announce();
        return 0;
    }

    public static synchronized int leaveDomain(String domainId) {
        domains.remove(domainId);
        announce();
        return 0;
    }

    public static int getLicenseStatus(String path, String drmKey) {
        return LICENSE_NONE;
    }

    public static int registerFile(String path) {
        return 0;
    }

    public static int unregisterFile(String path) {
        return 0;
    }

    private static void announce() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                app.sendBroadcast(new Intent("com.samsung.everglades.video.drm.EVENT_PROCESSED"));
            }
        } catch (Exception e) {
            // no application to tell
        }
    }
}
