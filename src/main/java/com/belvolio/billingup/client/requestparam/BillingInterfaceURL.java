/*
 * Bundles five URL strings so they can be passed as an Android Parcelable. writeToParcel writes
 * the fields in a fixed order, and CREATOR hands off to readFromParcel, which reads them back in
 * that same order. A Parcel stores values by position, not by name, so adding, removing or
 * reordering a field means changing both methods together.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class BillingInterfaceURL implements Parcelable{
	
	public String getGiftCardnCouponURL;
	public String addGiftCardnCouponURL;
	public String requestOrderURL;
	public String notiPaymentResultURL;
	public String paramURL;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.getGiftCardnCouponURL);
		dest.writeString(this.addGiftCardnCouponURL);
		dest.writeString(this.requestOrderURL);
		dest.writeString(this.notiPaymentResultURL);
		dest.writeString(this.paramURL);
		
	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public BillingInterfaceURL createFromParcel(Parcel in) {
			return BillingInterfaceURL.readFromParcel(in);
		}
		
		public BillingInterfaceURL[] newArray(int size) {
			return new BillingInterfaceURL[size];
		}

		
	};
	
	
	/**
	 * Always builds a fresh instance. A field that was written as null is read back as null.
	 */
	public static BillingInterfaceURL readFromParcel(Parcel in) {
		BillingInterfaceURL data = new BillingInterfaceURL();
		
		data.getGiftCardnCouponURL = in.readString();
		data.addGiftCardnCouponURL = in.readString();
		data.requestOrderURL = in.readString();
		data.notiPaymentResultURL = in.readString();
		data.paramURL = in.readString();
		
		return data;
		
	}

}
