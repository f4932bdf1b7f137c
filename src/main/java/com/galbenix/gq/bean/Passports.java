package com.galbenix.gq.bean;

/**
 * An entry in a user's passports list, holding one protocol string.
 */
public class Passports {
	public String protocol;

	public String getProtocol() {
		return protocol;
	}
}
