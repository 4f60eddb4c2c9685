/*
 * Holds the request fields for an Inicis payment step and turns them into a key=value query
 * string. toString walks the declared fields by reflection, so each field name becomes a parameter
 * name exactly as spelled.
 */
package com.belvolio.billingup.client.requestparam;

import java.lang.reflect.Field;

public class InicisMRCRequestData {
	public String mid;				//: 상점ID(이니시스제공시)
	public String orderid;			//: 주문번호
	public String merchantreserved;	//: 예비(상점측 사용가능)
	public String merchantkey;			//: 상점별 키(이니시스제공시)
	public String timestamp;			//: 위변조 처리 파라미터(gateway서버에서 처리시 생략 가능)
	public String returnurl;			//: 인증 결과를 전달 받을  url
	public String hashdata;			//: 위변조시 사용되는 hashdata(gateway서버에서 처리시 생략 가능)
	
	
	// Builds a query string from all non-null fields.
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		Field[] fields = InicisMRCRequestData.class.getDeclaredFields();
		for ( Field f : fields ) {
			f.setAccessible(true);
			String key = f.getName();
			String value;
			try {
				value = (String) f.get(this);
				if ( value == null ) continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			// With mid="M1", orderid="7" and every other field null, the result is
			// mid=M1&orderid=7. Parameter order follows getDeclaredFields, which does not
			// guarantee an order.
			if ( sb.length() > 0 ) sb.append("&");
			sb.append(key + "=" + value);
		}
		return sb.toString();
	}

}
