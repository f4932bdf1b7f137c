/*
 * A store comment with its author, text, score and picture list.
 */
package com.galbenix.gq.bean;

import java.util.ArrayList;

public class Comments {
	public String id;
	public User createdBy;
	public String content;
	public String updatedAt;
	public int score;
	public ArrayList<String> images;
}
