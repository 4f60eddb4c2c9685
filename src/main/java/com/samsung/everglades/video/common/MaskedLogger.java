/*
 * Masks personal data before it reaches the log. A value tagged "DEMAIL:" is an e-mail address:
 * the tag is dropped and only the first two characters of the name and the domain are kept
 * ("DEMAIL:john.doe@example.com" -> "jo******@example.com"). Other text is masked after its
 * first two characters.
 */
package com.samsung.everglades.video.common;

public class MaskedLogger {
	private static final String EMAIL_TAG = "DEMAIL:";

	public String mask(String value) {
		if (value == null) {
			return null;
		}
		if (value.startsWith(EMAIL_TAG)) {
			String email = value.substring(EMAIL_TAG.length());
			int at = email.indexOf('@');
			if (at >= 0) {
				return maskText(email.substring(0, at)) + email.substring(at);
			}
			return maskText(email);
		}
		return maskText(value);
	}

	private String maskText(String text) {
		if (text.length() <= 2) {
			return text;
		}
		StringBuilder masked = new StringBuilder(text.substring(0, 2));
		for (int i = 2; i < text.length(); i++) {
			masked.append('*');
		}
		return masked.toString();
	}
}
