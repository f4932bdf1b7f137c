/*
 * Passes every touch event to a GestureDetector in dispatchTouchEvent before normal dispatch, so
 * flings are seen even over children that consume the touch. A fling that is faster vertically
 * than horizontally calls onSlideUp for upward motion and onSlideDown otherwise. Until
 * setOnFilingListener gives a listener, flings are ignored.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Reports an upward or downward fling over it, while its children still get every touch.
 */
public class MyRelativeLayout extends RelativeLayout {

	public interface OnFilingListener {
		void onSlideUp();

		void onSlideDown();
	}

	private OnFilingListener listener;
	private GestureDetector detector;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mainly vertical fling counts.
				if (listener == null || e1 == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
					return false;
				}
				// Screen y grows downward, so a negative velocity means the finger moved up.
				if (velocityY < 0) {
					listener.onSlideUp();
				} else {
					listener.onSlideDown();
				}
				return true;
			}
		});
	}

	public void setOnFilingListener(OnFilingListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored; the result of normal dispatch is what is returned.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Takes touches no child takes, so a fling on the bare panel is seen too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
