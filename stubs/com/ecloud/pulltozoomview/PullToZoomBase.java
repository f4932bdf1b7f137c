// Stand-in for the pull-to-zoom view library's base view (com.ecloud.pulltozoomview.PullToZoomBase):
// a vertical layout around a scrolling root view. This plain form does not zoom on pull, so the
// pull-zoom listener is kept but not called.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToZoomBase extends LinearLayout {

	protected OnPullZoomListener onPullZoomListener;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The view that scrolls: the header and content are inside it. */
	public abstract View getPullRootView();

	public void setOnPullZoomListener(OnPullZoomListener listener) {
		onPullZoomListener = listener;
	}

	/** Pull-zoom listener: told while zooming, and when the zoom ends. */
	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd(int newScrollValue);
	}
}
