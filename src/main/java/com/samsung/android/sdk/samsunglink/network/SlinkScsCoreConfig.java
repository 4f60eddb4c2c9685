/*
 * Carries three string identifiers (group, peer and instance) and lets them pass between
 * components as an Android Parcelable. writeToParcel writes a version number followed by the three
 * strings, and the Parcel constructor reads them back in the same order, rejecting data whose
 * version differs.
 */
package com.samsung.android.sdk.samsunglink.network;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

public class SlinkScsCoreConfig implements Parcelable {
	/** Version number stored in parcel data */
	private static final Long PARCEL_VERSION = 1l;
	
	private String mGroupId;
	private String mPeerId;
	private String mInstanceId;
	
	public SlinkScsCoreConfig(String groupId, String peerId, String instanceId) {
		mGroupId = groupId;
		mPeerId = peerId;
		mInstanceId = instanceId;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String mGroupId) {
		this.mGroupId = mGroupId;
	}

	public String getPeerId() {
		return mPeerId;
	}

	public void setPeerId(String mPeerId) {
		this.mPeerId = mPeerId;
	}

	public String getInstanceId() {
		return mInstanceId;
	}

	public void setInstanceId(String mInstanceId) {
		this.mInstanceId = mInstanceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// The version has to be written first because the Parcel constructor reads it before any
    	// string; the three strings after it must stay in the order the constructor reads them.
    	out.writeLong(PARCEL_VERSION);
        out.writeString(getGroupId());
        out.writeString(getPeerId());
        out.writeString(getInstanceId());
    }
	
    public static final Parcelable.Creator<SlinkScsCoreConfig> CREATOR = new Parcelable.Creator<SlinkScsCoreConfig>() {
    	@Override
    	public SlinkScsCoreConfig createFromParcel(Parcel in) {
    		return new SlinkScsCoreConfig(in);
    	}

    	@Override
    	public SlinkScsCoreConfig[] newArray(int size) {
    		return new SlinkScsCoreConfig[size];
    	}
    };

	private SlinkScsCoreConfig(Parcel in) {
		// PARCEL_VERSION is written as a long
		long parcelVersion = in.readLong();
		// The boxed constant is unboxed for this comparison, so a parcel beginning with 2 throws
		// here before any field is read.
		if (parcelVersion != PARCEL_VERSION) {
			throw new ParcelFormatException("Unexpected parcel version. Got version " + parcelVersion + ". Expected version " + PARCEL_VERSION);
		}

		setGroupId(in.readString());
		setPeerId(in.readString());
		setInstanceId(in.readString());
	}

}
