/*
 * The buyer part of a payment request (CreditCardData, GiftCardData, UnifiedPaymentData).
 * The tree reads none of its fields, so it carries none; it is parcelled as an empty record.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator CREATOR  = new Parcelable.Creator() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo();
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
