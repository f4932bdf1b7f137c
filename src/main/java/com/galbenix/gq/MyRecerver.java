/*
 * Extends the Parse push receiver to log each broadcast action and to route a push the user opens.
 * The raw payload is stored in PushState. A logged-in user is sent to MainActivity with an isPush
 * flag. Otherwise LoginActivity opens and the pending flag stays set.
 */
package com.galbenix.gq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.bean.User;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecerver extends ParsePushBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("main", intent.getAction());
		super.onReceive(context, intent);
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		// Pending is set before parsing and cleared on every path except the not-logged-in one.
		PushState.getInstance().setPushPending(true);
		String data = intent.getStringExtra("com.parse.Data");
		Log.v("main-info", data);
		PushState.getInstance().setPushData(data);

		try {
			JSONObject object = new JSONObject(data);
			JSONArray array = object.getJSONArray("data");
			if (null == array || array.length() == 0) {
				PushState.getInstance().setPushPending(false);
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			PushState.getInstance().setPushPending(false);
			return;
		}

		Intent newIntent;
		// Only the logged-in path clears pending; the login path leaves it true with the payload
		// kept in PushState.
		if (User.hasLogin) {
			newIntent = new Intent(context, MainActivity.class);
			PushState.getInstance().setPushPending(false);
			newIntent.putExtra("isPush", true);
		} else {
			newIntent = new Intent(context, LoginActivity.class);
		}
		// A receiver's context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);

	}
}
