/*
 * A new comment for a store: the store's id, score, text and picture list.
 */
package com.galbenix.gq.bean;

import java.util.ArrayList;

/**
 * A new comment as posted to the server.
 */
public class TempComments {
	public int store;
	public ArrayList<String> images;
	public int score;
	public String content;
}
