/*
 * Thin wrappers over android.util.Log that prefix each tag with TAG- and log nothing when enabled
 * is false.
 */
package com.galbenix.gq.util;

import android.util.Log;

public class LogUtils {
	
	private static boolean enabled = true;

	public static void verbose(String tag, String msg){
		if(enabled){ 
			Log.v("TAG-"+tag, msg);
		}
	}
	
	public static void logError(String tag, String msg) {
		if(enabled){
			Log.e("TAG-"+tag, msg);
		}
	}

}
