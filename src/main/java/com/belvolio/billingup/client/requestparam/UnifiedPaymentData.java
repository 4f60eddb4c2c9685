/*
 * Gathers every part of a unified payment request into one Parcelable: two ID strings, seven
 * nested parcelables and platformCode. writeToParcel writes them in a fixed order, and
 * readFromParcel reads them back in the same order. Each nested object is recreated with its own
 * class's loader so its CREATOR can be found. RequestParamValidator.check(UnifiedPaymentData,
 * Context) fills missing fields in its deviceInfo. platformCode starts as "A" and is replaced by
 * whatever was read.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedPaymentData implements Parcelable {

	public String appServiceID;
	public String storeRequestID;
	public ProductInfo productInfo;
	public UserInfo userInfo;
	public BillingServerInfo billingServerInfo;
	public ServiceStoreInfo serviceStoreInfo;
	public DeviceInfo deviceInfo;
	public PaymentInfo paymentInfo;
	public SignatureInfo signatureInfo;
	private String platformCode = "A";
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel d, int flags) {

		d.writeString(this.appServiceID);
		d.writeString(this.storeRequestID);
		// Each nested value is written with flags 0 and may be null. writeParcelable records the
		// null, so readParcelable returns null for that field.
		d.writeParcelable(this.productInfo, 0);
		d.writeParcelable(this.userInfo, 0);
		d.writeParcelable(this.billingServerInfo, 0);
		d.writeParcelable(this.serviceStoreInfo, 0);
		d.writeParcelable(this.deviceInfo, 0);
		d.writeParcelable(this.paymentInfo, 0);
		d.writeParcelable(this.signatureInfo, 0);
		d.writeString(this.platformCode);

	}

	
	public static final Creator CREATOR  = new Parcelable.Creator() {
		public UnifiedPaymentData createFromParcel(Parcel in) {
			return UnifiedPaymentData.readFromParcel(in);
		}
		
		public UnifiedPaymentData[] newArray(int size) {
			return new UnifiedPaymentData[size];
		}

		
	};
	
	
	public static UnifiedPaymentData readFromParcel(Parcel in) {
		UnifiedPaymentData data = new UnifiedPaymentData();
		
		data.appServiceID = in.readString();
		data.storeRequestID = in.readString();
		data.productInfo = in.readParcelable(ProductInfo.class.getClassLoader());
		data.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
		data.billingServerInfo = in.readParcelable(BillingServerInfo.class.getClassLoader());
		data.serviceStoreInfo = in.readParcelable(ServiceStoreInfo.class.getClassLoader());
		data.deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
		data.paymentInfo = in.readParcelable(PaymentInfo.class.getClassLoader());
		data.signatureInfo = in.readParcelable(SignatureInfo.class.getClassLoader());
		data.platformCode = in.readString();
		
		return data;
		
	}
}
