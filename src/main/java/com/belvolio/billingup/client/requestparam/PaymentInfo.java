/*
 * Describes how a purchase is paid for and parcels it, including the variable-length
 * paymentMethods array. The array is written as an explicit count followed by the strings.
 * readFromParcel uses that count to size the array before reading into it. All other fields are
 * plain strings, read back in write order.
 */
package com.belvolio.billingup.client.requestparam;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInfo implements Parcelable {

	public String paymentType;
	public String[] paymentMethods;
	public String offerType;
	public String freeTrialPeriod;
	public String subscriptionStartDate;
	
	public int describeContents() {
        return 0;
    }
    
 	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentType);
        // A null or empty array is sent as a count of 0 with no array data after it.
        if ( paymentMethods==null || paymentMethods.length==0 )	{
        	dest.writeInt(0);
        } else {
        	dest.writeInt(paymentMethods.length);
        	dest.writeStringArray(paymentMethods);
        }
        dest.writeString(offerType);
        dest.writeString(freeTrialPeriod);
        dest.writeString(subscriptionStartDate);
    }
 	
 	public static final Creator CREATOR  = new Parcelable.Creator() {
        public PaymentInfo createFromParcel(Parcel in) {
            return PaymentInfo.readFromParcel(in);
        }
        
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }

    };
    
    
    public static PaymentInfo readFromParcel(Parcel in) {
    	PaymentInfo data = new PaymentInfo();
    	
        data.paymentType = in.readString();
        int length = in.readInt();
        // A count of 0 leaves paymentMethods null, so a null array round-trips as null. For
        // example, {"A","B"} writes 2 and then the array, and is read back into a new String[2].
        if ( length!=0 ) {
        	data.paymentMethods = new String[length];
        	in.readStringArray(data.paymentMethods);
        }
        data.offerType = in.readString();
        data.freeTrialPeriod = in.readString();
        data.subscriptionStartDate = in.readString();
        
        return data;
        
    }
}
