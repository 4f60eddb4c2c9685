/*
 * Holds the parameters for a credit-card flow and makes them parcelable. The four strings, the
 * nested UserInfo and platformCode are written in one order, and readFromParcel reads them back in
 * the same order. platformCode is set to "A" when the object is built, but readFromParcel
 * overwrites it with whatever the parcel held.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardData implements Parcelable {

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
		dest.writeParcelable(userInfo, 0);
		dest.writeString(this.platformCode);

	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public CreditCardData createFromParcel(Parcel in) {
			return CreditCardData.readFromParcel(in);
		}
		
		public CreditCardData[] newArray(int size) {
			return new CreditCardData[size];
		}

		
	};
	
	
	public static CreditCardData readFromParcel(Parcel in) {
		CreditCardData data = new CreditCardData();
		
		data.appServiceID = in.readString();
		data.country = in.readString();
		data.language = in.readString();
		data.upServerURL = in.readString();
		// Passing UserInfo's class loader lets the nested object be recreated. A null userInfo
		// comes back as null.
		data.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
		data.platformCode = in.readString();
		
		return data;
		
	}

}
