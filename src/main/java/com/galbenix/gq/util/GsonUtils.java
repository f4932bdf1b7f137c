/*
 * Lazily creates one shared Gson instance and returns it on every call.
 */
package com.galbenix.gq.util;

import com.google.gson.Gson;

public class GsonUtils {
	private static Gson gson;
	
	public static Gson getGson(){
		if(gson==null){
			gson= new Gson();
		}
		return gson;
	}
}
