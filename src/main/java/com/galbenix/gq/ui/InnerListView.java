/*
 * On each down event, asks the parents to stop intercepting for that gesture, then lets ListView
 * decide as usual.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list inside a scroll view that scrolls its own rows: a touch on it is not taken by the scroll
 * view around it.
 */
public class InnerListView extends ListView {

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The request passes up through every ancestor and is reset when the gesture ends,
			// which is why it is made again on each down.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
