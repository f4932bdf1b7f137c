/*
 * Checks a phone string against one regular expression.
 */
package com.galbenix.gq.util;

public class PhoneValidator {

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobile(String phone) {
		// matches needs the whole string to fit, so 10 or 12 digits fail; null gives false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
