// Stand-in part of com.mob.tools.FakeActivity: the plain activity (declared in the app's manifest)
// that a FakeActivity page runs in. It takes the page show() registered and hands it its lifecycle.
package com.mob.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class FakeActivityHost extends Activity {

	static final String EXTRA_PAGE = "com.mob.tools.page";

	private static final HashMap<Integer, FakeActivity> pages = new HashMap<Integer, FakeActivity>();
	private static int nextId;

	static synchronized int register(FakeActivity page) {
		pages.put(++nextId, page);
		return nextId;
	}

	private FakeActivity page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (FakeActivityHost.class) {
			page = pages.get(getIntent().getIntExtra(EXTRA_PAGE, 0));
		}
		if (page == null) {
			finish();
			return;
		}
		page.setActivity(this);
		page.onCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			synchronized (FakeActivityHost.class) {
				pages.remove(getIntent().getIntExtra(EXTRA_PAGE, 0));
			}
		}
	}
}
