/*
 * What ContentProviderService offers to its clients. The service returns its ServiceBinder from
 * onBind; ContentProviderClient, in the same process, casts the binder it gets back and calls it
 * directly.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.os.Binder;
import android.os.Bundle;

public interface ContentProviderInterface {

	/**
	 * Request ids come from generateRequestId and sendRequest; the result of a request arrives as
	 * a broadcast that carries its RequestMessage, and an image request started with
	 * requestResponse reports under the id it was given.
	 */
	public abstract class ServiceBinder extends Binder {

		public abstract long generateRequestId();

		public abstract long sendRequest(int requestType, Bundle arguments);

		public abstract void cancel(long requestID);

		public abstract long requestResponse(long requestID, int requestType);

		public abstract void cancelResponse(long requestID);

		public abstract boolean reset(boolean reset);

		public abstract boolean isServiceAvailable();
	}
}
