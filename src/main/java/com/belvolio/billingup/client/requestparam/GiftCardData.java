/*
 * Carries the parameters for a gift-card flow and parcels them with the same layout as
 * CreditCardData: four strings, a nested UserInfo, then platformCode. readFromParcel must mirror
 * writeToParcel's order exactly. platformCode starts as "A" and has no public setter, but
 * readFromParcel replaces it with the value read from the parcel.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCardData implements Parcelable {

	public String appServiceID;
	public String country;
	public String language;
	public String upServerURL;
	public UserInfo userInfo;
	private String platformCode = "A";



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.appServiceID);
		dest.writeString(this.country);
		dest.writeString(this.language);
		dest.writeString(this.upServerURL);
		// writeParcelable also records the nested object's class, which lets readParcelable find
		// its CREATOR.
		dest.writeParcelable(userInfo, 0);
		dest.writeString(this.platformCode);

	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public GiftCardData createFromParcel(Parcel in) {
			return GiftCardData.readFromParcel(in);
		}
		
		public GiftCardData[] newArray(int size) {
			return new GiftCardData[size];
		}
	};
	
	
	public static GiftCardData readFromParcel(Parcel in) {
		GiftCardData data = new GiftCardData();
		
		data.appServiceID = in.readString();
		data.country = in.readString();
		data.language = in.readString();
		data.upServerURL = in.readString();
		data.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
		data.platformCode = in.readString();
		
		return data;
		
	}

}
