/*
 * A promotion with its title, kind and start and end dates.
 */
package com.galbenix.gq.bean;

public class Discount {
	public String title;
	/** "store" or "mall" */
	public String type;
	public String startDate;
	public String endDate;

	public String getType() {
		return type;
	}
}
