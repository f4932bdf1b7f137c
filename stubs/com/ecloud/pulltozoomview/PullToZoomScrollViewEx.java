// Stand-in for the pull-to-zoom library's scroll view (com.ecloud.pulltozoomview.
// PullToZoomScrollViewEx), plainest form: a ScrollView (id scrollview, the pull root) holding a
// vertical layout of the header (zoom view behind the header view) and then the content. The
// head-view-gone listener is told onHeadViewGone(percent) when the header has scrolled fully out of
// view and onHeadViewShown(percent) when it comes back; percent is how much of the header is scrolled away.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galbenix.gq.R;

public class PullToZoomScrollViewEx extends PullToZoomBase {

	private final ScrollView rootView;
	private final LinearLayout contentLayout;
	private final FrameLayout headerContainer;
	private View headerView, zoomView, contentView;
	private OnHeadViewGoneListener onHeadViewGoneListener;
	private boolean headerGone;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				checkHeader(t);
			}
		};
		rootView.setId(R.id.scrollview);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(VERTICAL);
		headerContainer = new FrameLayout(context);
		contentLayout.addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootView.addView(contentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHeaderView(View view) {
		if (headerView != null) {
			headerContainer.removeView(headerView);
		}
		headerView = view;
		headerContainer.addView(view);
	}

	public void setZoomView(View view) {
		if (zoomView != null) {
			headerContainer.removeView(zoomView);
		}
		zoomView = view;
		headerContainer.addView(view, 0);
	}

	public void setScrollContentView(View view) {
		if (contentView != null) {
			contentLayout.removeView(contentView);
		}
		contentView = view;
		contentLayout.addView(view);
	}

	@Override
	public View getPullRootView() {
		return rootView;
	}

	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		headerContainer.setLayoutParams(params);
	}

	public void setOnHeadViewGoneListener(OnHeadViewGoneListener listener) {
		onHeadViewGoneListener = listener;
	}

	private void checkHeader(int scrollY) {
		int height = headerContainer.getHeight();
		if (height == 0 || onHeadViewGoneListener == null) {
			return;
		}
		boolean gone = scrollY >= height;
		if (gone != headerGone) {
			headerGone = gone;
			int percent = Math.min(scrollY, height) * 100 / height;
			if (gone) {
				onHeadViewGoneListener.onHeadViewGone(percent);
			} else {
				onHeadViewGoneListener.onHeadViewShown(percent);
			}
		}
	}

	/** Head-view-gone listener: told when the header has scrolled out of view, and when it is back. */
	public interface OnHeadViewGoneListener {
		void onHeadViewGone(int heightPercentage);

		void onHeadViewShown(int heightPercentage);
	}
}
