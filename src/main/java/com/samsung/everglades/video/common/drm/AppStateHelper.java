package com.samsung.everglades.video.common.drm;

import drmagent.DrmAgent;

/**
 * DRM state of the app: domain join / leave and licences through the device's DRM agent (its
 * answers arrive as com.samsung.everglades.video.drm.EVENT_PROCESSED / EVENT_NOT_PROCESSED), the
 * registration of downloaded files, the progressive-play state of the running download (content /
 * subtitle still to register, the progress in percent at which to register them), the rescan flag
 * and the played flag.
 */
public class AppStateHelper {

    private static boolean contentPending = true;
    private static boolean subtitlePending = true;
    private static int contentProgress;
    private static int subtitleProgress;
    private static boolean rescanRequired;
    private static boolean played;

    // ---- teardown --------------------------------------------------------------------------

    /** Drops the DRM state of the session. */
    public static void clearState() {
        played = false;
        rescanRequired = false;
    }

    /** Puts the progressive-play state back to its start values. */
    public static void resetState() {
        contentPending = true;
        subtitlePending = true;
        contentProgress = 0;
        subtitleProgress = 0;
    }

    // ---- domain ----------------------------------------------------------------------------

    public static boolean isDomainJoined(String domainId, String domainKey) {
        return DrmAgent.isDomainJoined(domainId);
    }

    public static boolean isDashDomainJoined(String domainId, String domainKey) {
        return DrmAgent.isDomainJoined("dash:" + domainId);
    }

    /**
     * The domain calls take the store's domain answer (411) as domain server, domain id and
     * domain key. 0 = started; the agent answers with EVENT_PROCESSED or EVENT_NOT_PROCESSED.
     */
    public static int joinDomain(String domainServer, String domainId, String domainKey) {
        return DrmAgent.joinDomain(domainId);
    }

    public static int leaveDomain(String domainServer, String domainId, String domainKey) {
        return DrmAgent.leaveDomain(domainId);
    }

    public static int leaveDomainForDash(String domainServer, String domainId, String domainKey) {
        return DrmAgent.leaveDomain("dash:" + domainId);
    }

    // ---- licences and files ----------------------------------------------------------------

    /** Licence status of a downloaded file (0 = rental activated). */
    public static int getLicenseStatus(String path, int productId, String drmKey) {
        return DrmAgent.getLicenseStatus(path, drmKey);
    }

    public static void updateDrmState(String path, int contentId, String accountId) {
        DrmAgent.registerFile(path);
    }

    public static void registerContent(String path, int productId, String attrType) {
        DrmAgent.registerFile(path);
    }

    /** 0 = unregistered. */
    public static int unregisterContent(String path, int productId, String attrType) {
        return DrmAgent.unregisterFile(path);
    }

    /** Registers the partly downloaded content file for play while downloading. */
    public static void registerContentFile(String path, long orderId) {
        if (DrmAgent.registerFile(path) == 0) {
            contentPending = false;
        }
    }

    public static void registerSubtitleFile(String path) {
        if (DrmAgent.registerFile(path) == 0) {
            subtitlePending = false;
        }
    }

    // ---- state -----------------------------------------------------------------------------

    public static boolean isContentPending() {
        return contentPending;
    }

    public static void setContentPending(boolean pending) {
        contentPending = pending;
    }

    public static boolean isSubtitlePending() {
        return subtitlePending;
    }

    public static void setSubtitlePending(boolean pending) {
        subtitlePending = pending;
    }

    public static int getContentProgress() {
        return contentProgress;
    }

    public static void setContentProgress(int percent) {
        contentProgress = percent;
    }

    public static int getSubtitleProgress() {
        return subtitleProgress;
    }

    public static void setSubtitleProgress(int percent) {
        subtitleProgress = percent;
    }

    public static boolean isRescanRequired() {
        return rescanRequired;
    }

    public static void setRescanRequired(boolean required) {
        rescanRequired = required;
    }

    public static void setPlayedFlag(boolean flag) {
        played = flag;
    }
}
