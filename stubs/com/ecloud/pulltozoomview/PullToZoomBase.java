// Stand-in for the pull-to-zoom view library's base view (com.ecloud.pulltozoomview.PullToZoomBase):
// a vertical layout around a scrolling root view. This plain form does not zoom on pull, so the
// pull-zoom listener is kept but not called.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToZoomBase extends LinearLayout {

	protected a onPullZoomListener;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The view that scrolls: the header and content are inside it. */
	public abstract View getPullRootView();

	public void setOnPullZoomListener(a listener) {
		onPullZoomListener = listener;
	}

	/** Pull-zoom listener: a while zooming, b when the zoom ends. */
	public interface a {
		void a(int newScrollValue);

		void b(int newScrollValue);
	}
}
