/*
 * Describes one product line item: thirteen string attributes plus a nested ThumbnailImageURL,
 * serialised through a Parcel. Amounts, tax and the YN flags stay as strings, so no parsing or
 * validation happens here. writeToParcel and readFromParcel must list the fields in exactly the
 * same sequence, with thumbnailImageURL last. The Parcel carries no field names, so any mismatch
 * would shift every later value. ProductInfo carries these objects in its detailProductInfos
 * array.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailProductInfos implements Parcelable {

	public String parentProductID;
	public String productID;
	public String productName;
	public String optional1;
	public String optional2;
	public String amount;
	public String tax;
	public String pricingTypeCode;
	public String subscriptionDate;
	public String promotionYN;
	public String promotionID;
	public String reRentalYN;
	public String taxFreeYN;
	public ThumbnailImageURL thumbnailImageURL;

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.parentProductID);
		dest.writeString(this.productID);
		dest.writeString(this.productName);
		dest.writeString(this.optional1);
		dest.writeString(this.optional2);
		dest.writeString(this.amount);
		dest.writeString(this.tax);
		dest.writeString(this.pricingTypeCode);
		dest.writeString(this.subscriptionDate);
		dest.writeString(this.promotionYN);
		dest.writeString(this.promotionID);
		dest.writeString(this.reRentalYN);
		dest.writeString(this.taxFreeYN);
		// Written with flags 0, so the nested object's own writeToParcel decides its layout. It is
		// read back last, using ThumbnailImageURL's class loader.
		dest.writeParcelable(thumbnailImageURL, 0);
		
	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public DetailProductInfos createFromParcel(Parcel in) {
			return DetailProductInfos.readFromParcel(in);
		}
		
		public DetailProductInfos[] newArray(int size) {
			return new DetailProductInfos[size];
		}

		
	};
	
	
	public static DetailProductInfos readFromParcel(Parcel in) {
		DetailProductInfos data = new DetailProductInfos();
		
		data.parentProductID = in.readString();
		data.productID = in.readString();
		data.productName = in.readString();
		data.optional1 = in.readString();
		data.optional2 = in.readString();
		data.amount = in.readString();
		data.tax = in.readString();
		data.pricingTypeCode = in.readString();
		data.subscriptionDate = in.readString();
		data.promotionYN = in.readString();
		data.promotionID = in.readString();
		data.reRentalYN= in.readString();
		data.taxFreeYN = in.readString();
		data.thumbnailImageURL = in.readParcelable(ThumbnailImageURL.class.getClassLoader());
		
		return data;
		
	}


}
