/*
 * Measures its height with a huge AT_MOST bound so that every row is laid out.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the full height of its cells, for use inside a scroll view or list.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the 30-bit size part of a MeasureSpec, whose top two bits hold the
		// mode. With this bound the grid is as tall as all its rows and never scrolls by itself.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
