/*
 * The selling store part of a UnifiedPaymentData request.
 * The tree reads none of its fields, so it carries none; it is parcelled as an empty record.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStoreInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator CREATOR  = new Parcelable.Creator() {
		public ServiceStoreInfo createFromParcel(Parcel in) {
			return new ServiceStoreInfo();
		}

		public ServiceStoreInfo[] newArray(int size) {
			return new ServiceStoreInfo[size];
		}
	};
}
