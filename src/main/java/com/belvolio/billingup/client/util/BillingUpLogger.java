package com.belvolio.billingup.client.util;

import android.util.Log;

/** The billing client's log: one tag for all its classes. */
public class BillingUpLogger {
	private static final String TAG = "BillingUp";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
