/*
 * The product image part of a DetailProductInfos line item.
 * The tree reads none of its fields, so it carries none; it is parcelled as an empty record.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailImageURL implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator CREATOR  = new Parcelable.Creator() {
		public ThumbnailImageURL createFromParcel(Parcel in) {
			return new ThumbnailImageURL();
		}

		public ThumbnailImageURL[] newArray(int size) {
			return new ThumbnailImageURL[size];
		}
	};
}
