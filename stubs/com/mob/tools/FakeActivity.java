// Stand-in for com.mob.tools.FakeActivity (the page class of ShareSDK's tools): a page that runs
// inside a plain activity of the stand-in, FakeActivityHost. show() starts the host, which sets
// `activity` and hands the page its onCreate and onActivityResult.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FakeActivity {

	protected Activity activity;

	/**
	 * Only onCreate and onActivityResult reach the page here, whereas ShareSDK's FakeActivity also
	 * receives the other lifecycle calls, such as onResume and onDestroy.
	 */
	public void onCreate() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Context getContext() {
		return activity;
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the host activity for this page; the intent's extras (may be null) go with it. */
	public void show(Context context, Intent i) {
		Intent intent = i == null ? new Intent() : new Intent(i);
		intent.setClass(context, FakeActivityHost.class);
		intent.putExtra(FakeActivityHost.EXTRA_PAGE, FakeActivityHost.register(this));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	void setActivity(Activity activity) {
		this.activity = activity;
	}
}
