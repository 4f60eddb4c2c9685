/*
 * Fills in missing request fields from the running device. Each check overload changes the passed
 * object in place and touches only fields that are null or whitespace-only, so values the caller
 * set are never overwritten. The DeviceInfo overload derives the model, locale, SIM presence,
 * phone number, OS release, MCC/MNC from the subscriber ID, and a sales code. The credit-card and
 * gift-card overloads only supply a language.
 */
package com.belvolio.billingup.client.requestparam;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belvolio.billingup.client.util.BillingUpLogger;

public class RequestParamValidator {
	
	public static void check(UnifiedPaymentData data, Context ctx) {
		// Hands off to the DeviceInfo overload. data and data.deviceInfo must both be non-null, or
		// a NullPointerException is thrown.
		check(data.deviceInfo, ctx);
	}
	
	public static void check(DeviceInfo deviceInfo, Context ctx) {
		
		// Device ID
		if ( isNullOrEmpty(deviceInfo.deviceID) ) {
			deviceInfo.deviceID = Build.MODEL;
			BillingUpLogger.debug("deviceID : " + Build.MODEL);
		}
		
		// LANGUAGE
		if ( isNullOrEmpty(deviceInfo.language) ) {
			String l = ctx.getResources().getConfiguration().locale.getLanguage();
			String c = ctx.getResources().getConfiguration().locale.getCountry();
			// Stored as language_country from the current configuration locale; for example, ko
			// and KR give ko_KR. An empty country leaves a trailing underscore, such as en_.
			deviceInfo.language = l + "_" + c;
			BillingUpLogger.debug("language : " + l + "_" + c);
		}
		
		TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		// USIM_TYPE
		if ( isNullOrEmpty(deviceInfo.usimType) ) {
			// usimType is "1" for every SIM state other than SIM_STATE_ABSENT, including unknown
			// or locked states.
			if ( tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT ) {
				deviceInfo.usimType = "0";
			} else {
				deviceInfo.usimType = "1";
			}
			BillingUpLogger.debug("simState : " + tm.getSimState());
		}
		
		// MSISDN
		if ( isNullOrEmpty(deviceInfo.msisdn) ) {
			// The result can still be null or empty, because getLine1Number may return either.
			deviceInfo.msisdn = tm.getLine1Number();
		}
		
		// OS_VERSION
		if ( isNullOrEmpty(deviceInfo.osVersion) ) {
			deviceInfo.osVersion = Build.VERSION.RELEASE;
			BillingUpLogger.debug("osVersion : " + Build.VERSION.RELEASE);
		}
		
		// MCC and MNC are taken from the start of the IMSI
		String mcc = "";
		String mnc = "";
		if ( tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT ) {
			String imsi = tm.getSubscriberId();
			if ( imsi != null ) {
				// mnc is reset to null so that a too-short subscriber ID leaves it null rather
				// than empty, and the whole ID then becomes mcc. For example, 12345678 gives mcc
				// 123 and mnc 456, while a 4-character ID gives mcc equal to that ID and mnc null.
				mnc = null;
				try {
					mcc = imsi.substring(0, 3);
					mnc = imsi.substring(3, 6);
				} catch ( IndexOutOfBoundsException e ) {
					mcc = imsi;
				}
			}
		}
		
		// MCC
		if ( isNullOrEmpty(deviceInfo.mcc) ) {
			// With no SIM or no subscriber ID, both mcc and mnc stay as empty strings.
			deviceInfo.mcc = mcc;
			BillingUpLogger.debug("mcc : " + mcc);
		}
		
		// MNC
		if ( isNullOrEmpty(deviceInfo.mnc) ) {
			deviceInfo.mnc = mnc;
			BillingUpLogger.debug("mnc : " + mnc);
		}
		
		// CSC
		if ( isNullOrEmpty(deviceInfo.csc) ) {
			deviceInfo.csc = getCscFromBuildProp();
			BillingUpLogger.debug("csc : " + deviceInfo.csc);
		}
		
		// CARRIER_YN
		if ( isNullOrEmpty(deviceInfo.carrierYN) ) {
			// Defaults to Y whatever the SIM state.
			deviceInfo.carrierYN = "Y";
			BillingUpLogger.debug("carrierYN : Y");
		}
		
	}

	private static String getCscFromBuildProp() {
		String result = null;
		result = getSystemProperty("ro.csc.sales_code");
		// The second key is tried only when the first is null or blank. The result may still be
		// null or empty, which then leaves deviceInfo.csc null or empty.
		if ( isNullOrEmpty(result) ) result = getSystemProperty("ril.sales_code");
		return result;
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> sp = Class.forName("android.os.SystemProperties");
			return (String) sp.getMethod("get", String.class).invoke(null, key);
		} catch ( Exception e ) {
			return null;
		}
	}
	
	public static void check(CreditCardData cc, Context ctx) {

		// LANGUAGE
		if ( isNullOrEmpty(cc.language) ) {
			String l = ctx.getResources().getConfiguration().locale.getLanguage();
			String c = ctx.getResources().getConfiguration().locale.getCountry();
			cc.language = l + "_" + c;
			BillingUpLogger.debug("language : " + l + "_" + c);
		}
		
	}
	
	public static void check(GiftCardData gc, Context ctx) {

		// LANGUAGE
		if ( isNullOrEmpty(gc.language) ) {
			String l = ctx.getResources().getConfiguration().locale.getLanguage();
			String c = ctx.getResources().getConfiguration().locale.getCountry();
			gc.language = l + "_" + c;
			BillingUpLogger.debug("language : " + l + "_" + c);
		}
		
	}
	
	/**
	 * Whitespace-only strings count as empty, so "  " is replaced just like null.
	 */
	public static boolean isNullOrEmpty(String str) {
		if ( str==null ) return true;
		if ( str.trim().equals("") ) return true;
		return false;
	}
}
