/*
 * Carries the order totals, tax, currency and an array of DetailProductInfos line items, and
 * parcels them. Amounts stay as strings. writeParcelableArray stores the array with its length and
 * each element's class, and readFromParcel rebuilds it as a typed DetailProductInfos array.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {

	public String totalAmount;
	public String tax;
	public String taxIncluded;
	public String currency;
	public DetailProductInfos[] detailProductInfos;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.totalAmount);
		dest.writeString(this.tax);
		dest.writeString(this.taxIncluded);
		dest.writeString(this.currency);
		dest.writeParcelableArray(detailProductInfos, 0);
		
	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public ProductInfo createFromParcel(Parcel in) {
			return ProductInfo.readFromParcel(in);
		}
		
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}

		
	};
	
	
	public static ProductInfo readFromParcel(Parcel in) {
		ProductInfo data = new ProductInfo();
		
		data.totalAmount = in.readString();
		data.tax = in.readString();
		data.taxIncluded = in.readString();
		data.currency = in.readString();
		// readParcelableArray returns a Parcelable[], which cannot be cast to DetailProductInfos[]
		// as a whole, so each element is cast and copied one by one. If the array was written as
		// null, the field is left null.
		Parcelable[] detailProductInfos = in.readParcelableArray(DetailProductInfos.class.getClassLoader());
		if ( detailProductInfos!=null ) {
			data.detailProductInfos = new DetailProductInfos[detailProductInfos.length];
			for ( int i=0; i<detailProductInfos.length; i++ ) {
				data.detailProductInfos[i] = (DetailProductInfos) detailProductInfos[i];
			}
		}
		
		return data;
		
	}
}
