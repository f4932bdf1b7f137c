/*
 * A store list answer.
 */
package com.galbenix.gq.bean;

import java.util.ArrayList;

public class Stores {
	public ArrayList<Store> datas;
}
