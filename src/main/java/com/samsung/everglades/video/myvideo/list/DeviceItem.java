/*
 * Holds one row of a device list: an id, a display name, a network mode string, a video count and
 * an int type code taken from Type. The three constructors differ only in whether they take the
 * network mode and the video count; when omitted, these stay null and zero. The is* predicates
 * classify a row by comparing its type code. noNetworkMode tells whether the mode equals the "OFF"
 * constant, which the adapter uses to show a device as not connected.
 */
package com.samsung.everglades.video.myvideo.list;

public class DeviceItem {
    /**
     * Row kinds stored in mType; SECTION and NEARBY_SECTION both count as headers in isSection.
     */
    public interface Type {
        int S_LINK_DEVICE = 0;
        int NEARBY_DEVICE = 1;
        int SECTION = 2;
        int NEARBY_SECTION = 3;
        int S_LINK_NO_VIDEO = 4;
        int NEARYBY_NO_VIDEO = 5;
    }

    /**
     * Network mode value that marks a device as not connected; compared in noNetworkMode.
     */
    private static final String NO_NETWORK_MODE = "OFF";

    private String mDeviceID;
    private String mDeviceName;
    private String mNetworkMode;
    private int mVideoCount;
    private int mType;

    /**
     * Leaves the network mode null, so noNetworkMode returns false for items built this way.
     */
    public DeviceItem(String devcieId, String deviceName, int type) {
        mDeviceID = devcieId;
        mDeviceName = deviceName;
        mType = type;
        mNetworkMode = null;
        mVideoCount = 0;
    }

    public DeviceItem(String devcieId, String deviceName, int type, String networkMode) {
        mDeviceID = devcieId;
        mDeviceName = deviceName;
        mType = type;
        mNetworkMode = networkMode;
        mVideoCount = 0;
    }

    public DeviceItem(String devcieId, String deviceName, int type, String networkMode, int videoCount) {
        mDeviceID = devcieId;
        mDeviceName = deviceName;
        mType = type;
        mNetworkMode = networkMode;
        mVideoCount = videoCount;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getNetworkMode() {
        return mNetworkMode;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    /**
     * A nearby header also passes here, so callers use isNeabySection to tell the two header kinds
     * apart.
     */
    public boolean isSection() {
        return mType == Type.SECTION || mType == Type.NEARBY_SECTION;
    }

    public boolean isNeabySection() {
        return mType == Type.NEARBY_SECTION;
    }

    public boolean isSLinkNoVideo() {
        return mType == Type.S_LINK_NO_VIDEO;
    }

    public boolean isNearbyNoVideo() {
        return mType == Type.NEARYBY_NO_VIDEO;
    }

    public boolean isNearbyDevice() {
        return mType == Type.NEARBY_DEVICE;
    }

    public boolean isSLinkDevice() {
        return mType == Type.S_LINK_DEVICE;
    }

    /**
     * The constant is the receiver, so a null mode yields false instead of throwing.
     */
    public boolean noNetworkMode() {
        return NO_NETWORK_MODE.equals(mNetworkMode);
    }

}
