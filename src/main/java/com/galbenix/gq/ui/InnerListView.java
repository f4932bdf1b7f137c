package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the full height of its rows, for use inside a scroll view.
 */
public class InnerListView extends ListView {

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
