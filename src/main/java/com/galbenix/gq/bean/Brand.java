/*
 * A brand record with its kind in brandType; its public fields and getters give the same values.
 * Equality isn't overridden, so two Brand objects are equal only when they are one instance.
 */
package com.galbenix.gq.bean;

public class Brand {
	public String id;
	public String name;
	public String displayName;
	public String code;
	public String[] gender;
	public String mapIcon;
	public String searchIcon;
	public BrandType brandType;
	public boolean active;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCode() {
		return code;
	}

	public String[] getGender() {
		return gender;
	}

	public String getMapIcon() {
		return mapIcon;
	}

	public String getSearchIcon() {
		return searchIcon;
	}

	public BrandType getBrandType() {
		return brandType;
	}

	public boolean isActive() {
		return active;
	}
}
