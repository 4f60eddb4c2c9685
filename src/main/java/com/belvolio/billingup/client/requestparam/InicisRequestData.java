/*
 * Collects the parameters for an Inicis mobile payment request and turns them into an
 * ampersand-joined query string. Field names, including their P_ prefix and case, become parameter
 * names verbatim through reflection, so renaming a field changes the request that is built.
 */
package com.belvolio.billingup.client.requestparam;

import java.lang.reflect.Field;

public class InicisRequestData {
	
	
	public String P_MID;			// 이니시스에서 제공하는 아이디
	public String P_UNAME;			// 구매자명
	public String P_MOBILE;			// 핸드폰번호
	public String P_EMAIL;			// 이메일
	public String P_HPP_METHOD;		// 결제수단
	public String P_RESERVED;		// 기타부가옵션
	public String P_NEXT_URL;		// 결제결과를 전달받을 URL
	public String P_NOTI_URL;		// 망취소 URL
	public String P_RETURN_URL;		// 결제결과인증 CALL URL
	public String P_AMT;			// 결제요청 금액
	public String P_GOODS;			// 상품명
	public String P_OID;			// 요청일련번호
	public String P_NOTI;			// 가맹점의 임시데이터
	public String P_TAXFREE;		// 면세금액
	public String P_CANCEL_URL;
	
	
	// Builds a query string from all non-null fields.
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		Field[] fields = InicisRequestData.class.getDeclaredFields();
		for ( Field f : fields ) {
			f.setAccessible(true);
			String key = f.getName();
			String value;
			try {
				value = (String) f.get(this);
				// Null fields are skipped entirely, but an empty string is still written. For
				// example, P_AMT="" produces P_AMT=.
				if ( value == null ) continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			// The separator is added only after something has been written, so the result never
			// starts with &. Every declared field must be a String, because the cast above would
			// otherwise throw an uncaught ClassCastException.
			if ( sb.length() > 0 ) sb.append("&");
			sb.append(key + "=" + value);
		}
		
		return sb.toString();
	}

}
