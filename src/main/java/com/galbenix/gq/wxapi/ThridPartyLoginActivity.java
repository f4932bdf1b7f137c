/*
 * Activity that shows the third-party login layout with no title bar and no logic of its own.
 */
package com.galbenix.gq.wxapi;

import android.os.Bundle;
import android.view.Window;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.BaseActivity;

public class ThridPartyLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_party);
	}
	
}
