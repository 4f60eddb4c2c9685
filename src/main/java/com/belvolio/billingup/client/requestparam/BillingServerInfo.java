/*
 * The billing server part of a UnifiedPaymentData request.
 * The tree reads none of its fields, so it carries none; it is parcelled as an empty record.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingServerInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator CREATOR  = new Parcelable.Creator() {
		public BillingServerInfo createFromParcel(Parcel in) {
			return new BillingServerInfo();
		}

		public BillingServerInfo[] newArray(int size) {
			return new BillingServerInfo[size];
		}
	};
}
