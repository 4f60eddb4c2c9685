/*
 * The device part of a unified payment request. RequestParamValidator.check fills every field that
 * the caller left blank from the running device. Parcelled in field order.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcel has no keys and reads values by position, so writeToParcel and readFromParcel must keep
 * the same nine fields in the same order.
 */
public class DeviceInfo implements Parcelable {

	public String deviceID;
	public String language;
	public String usimType;
	public String msisdn;
	public String osVersion;
	public String mcc;
	public String mnc;
	public String csc;
	public String carrierYN;

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors, which holds because every field is a
		// String.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString also accepts null, and readString gives the null back, so a blank field
		// stays null across the parcel.
		dest.writeString(this.deviceID);
		dest.writeString(this.language);
		dest.writeString(this.usimType);
		dest.writeString(this.msisdn);
		dest.writeString(this.osVersion);
		dest.writeString(this.mcc);
		dest.writeString(this.mnc);
		dest.writeString(this.csc);
		dest.writeString(this.carrierYN);
	}

	public static final Creator CREATOR  = new Parcelable.Creator() {
		public DeviceInfo createFromParcel(Parcel in) {
			return DeviceInfo.readFromParcel(in);
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	/**
	 * Adding a field here without adding it at the same place in writeToParcel shifts every value
	 * read after it.
	 */
	public static DeviceInfo readFromParcel(Parcel in) {
		DeviceInfo data = new DeviceInfo();
		data.deviceID = in.readString();
		data.language = in.readString();
		data.usimType = in.readString();
		data.msisdn = in.readString();
		data.osVersion = in.readString();
		data.mcc = in.readString();
		data.mnc = in.readString();
		data.csc = in.readString();
		data.carrierYN = in.readString();
		return data;
	}
}
