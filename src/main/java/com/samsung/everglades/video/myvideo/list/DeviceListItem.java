/*
 * Holds the display data for one device row: name, id, an icon as a bitmap or as a URI, a network
 * mode string and a video count. Each constructor fills a different subset of fields, and fields
 * it skips stay null or zero.
 */
package com.samsung.everglades.video.myvideo.list;

import android.graphics.Bitmap;
import android.net.Uri;

public class DeviceListItem {

    private static final String NO_NETWORK_MODE = "OFF";

    private String mDeviceName;
    private String mDeviceID;
    private Bitmap mDeviceIcon;
    private String mNetworkMode;
    private int mVideoCount;
    private Uri mDeviceIconUri;

    /**
     * Only the name is set, so the id, both icon forms and the mode are null and the count is 0.
     */
    public DeviceListItem(String name){
        mDeviceName = name;
    }

    /**
     * Sets the icon as a URI and leaves the bitmap null; the list adapter reads only the URI form.
     */
    public DeviceListItem(String devcieId, String deviceName, Uri deviceIconUri){
        mDeviceID = devcieId;
        mDeviceName = deviceName;
        mDeviceIconUri = deviceIconUri;
        mNetworkMode = null;
        mVideoCount = 0;
    }

    public DeviceListItem(String devcieId, String deviceName, Bitmap icon, String networkMode, int videoCount){

        mDeviceID = devcieId;
        mDeviceName = deviceName;
        mDeviceIcon = icon;
        mNetworkMode = networkMode;
        mVideoCount = videoCount;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public Bitmap getDeviceIcon() {
        return mDeviceIcon;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public Uri getDeviceIconUri(){
        return mDeviceIconUri;
    }

    /**
     * Calling equals on the constant means a null mode returns false instead of throwing.
     */
    public boolean noNetworkMode(){
        return NO_NETWORK_MODE.equals(mNetworkMode);
    }

    public String getNetworkMode(){
        return mNetworkMode;
    }
}
