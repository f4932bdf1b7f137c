// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent). The analytics library Maven
// Central serves (12.13.0) lacks init and setLogEnabled, which the app calls, so this stand-in takes
// the calls instead: it records and sends nothing, and only logs each call while logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		log("init " + apiKey);
	}

	public static void onStartSession(Context context) {
		log("onStartSession " + context);
	}

	public static void onEndSession(Context context) {
		log("onEndSession " + context);
	}

	private static void log(String msg) {
		if (logEnabled) {
			Log.i(TAG, msg);
		}
	}
}
