/*
 * Reuses the whole form and all checks of ForgetPasswordActivity and changes only its layout,
 * title and request address. On success, it parses the answer as RegistResponse, keeps the token
 * and mobile in the default preferences, sets the current user and opens MainActivity.
 */
package com.galbenix.gq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.RegistResponse;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;

/**
 * 注册: phone, code sent by SMS, password twice, as ForgetPasswordActivity asks them. A new account
 * is signed in as LoginActivity does it; LoginActivity finished itself before opening this screen,
 * so back returns to it.
 */
public class RegistActivity extends ForgetPasswordActivity {

	{
		// This initializer runs after the superclass field initializers and before onCreate reads
		// the fields, so the register values are in place.
		layout = R.layout.activity_regist;
		title = "注册";
		url = HttpHelper.REGIST;
	}

	/**
	 * Keeps token and mobile as LoginActivity does and opens the main screen.
	 */
	@Override
	protected void onSuccess(String content) {
		RegistResponse response = GsonUtils.getGson().fromJson(content, RegistResponse.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("token", response.token).apply();
		prefs.edit().putString("username", response.user.getMobile()).apply();
		// This also sets User.hasLogin to true, because the answer's user is not null.
		User.setCurrentUser(response.user);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The title bar back reaches this too, since the superclass routes fl_back through
		// onBackPressed.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
