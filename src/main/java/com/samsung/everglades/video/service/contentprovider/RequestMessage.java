/*
 * Parcelable holder for a queued request's id, type and argument bundle, passed between the
 * service, its workers and broadcast receivers.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestMessage implements Parcelable {
	
	public long requestId;
	public int requestType;    
	public Bundle extras;
	
    public int describeContents() {
        return 0;
    }
    
    /**
     * Fields are written as long, int, then bundle, and readFromParcel must read them in the same
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
        dest.writeInt(requestType);
        dest.writeBundle(extras); // extras
    }
 
    public RequestMessage() { }

    public RequestMessage(Parcel parcel) {
        readFromParcel(parcel);
    }
 
    public void readFromParcel(Parcel in) {
    	requestId = in.readLong();
        requestType = in.readInt();
        extras = in.readBundle();
    }
 
    /**
     * The untyped Creator methods that Parcelable requires delegate to typed helpers, which build
     * a RequestMessage or an array of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public RequestMessage createMessage(Parcel in) {
            return new RequestMessage(in);
        }
 
        public RequestMessage[] createArray(int size) {
            return new RequestMessage[size];
        }
 
		@Override
		public Object createFromParcel(Parcel source) {
			return createMessage(source);
		}
 
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
    };

}
