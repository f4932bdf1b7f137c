/*
 * A brand list answer: the brands plus their update date.
 */
package com.galbenix.gq.bean;

import java.util.ArrayList;

public class Brands {
	public String updateDate;
	public ArrayList<Brand> data;
}
