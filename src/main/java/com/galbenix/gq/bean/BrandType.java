/*
 * The kind a Brand belongs to; its displayName titles the collection screen's groups.
 */
package com.galbenix.gq.bean;

/**
 * Kind of brand; code 101 to 105.
 */
public class BrandType {
	public String displayName;
	public String code;

	public String getDisplayName() {
		return displayName;
	}

	public String getCode() {
		return code;
	}
}
