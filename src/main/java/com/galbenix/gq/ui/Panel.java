/*
 * A vertical sliding drawer made of a handle child and a content child, both named by required
 * layout attributes, that opens or closes the content when the handle is tapped or dragged.
 * Touches on the handle go through a GestureDetector whose DragListener records a vertical offset,
 * which dispatchDraw applies while the finger is down. On release or click, settleRunnable picks
 * the end position and plays a TranslateAnimation on the whole panel, and animationListener then
 * hides the content if the panel ends closed and reports the change. The state field moves from
 * READY through ABOUT_TO_ANIMATE and TRACKING to ANIMATING and back to READY.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galbenix.gq.R;

public class Panel extends RelativeLayout {

	public interface PanelListener {

		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);

	}

	/**
	 * Gates which steps may run: expand() only acts in READY, touches are ignored in ANIMATING,
	 * and dispatchDraw shifts the canvas only in ABOUT_TO_ANIMATE, TRACKING and FLYING.
	 */
	private enum State {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
	}

	/**
	 * True when the content was visible at the start of the current gesture; settleRunnable may
	 * flip it, and at the end a true value means the content is hidden.
	 */
	private boolean isOpen;

	/**
	 * Set in onAttachedToWindow when the parent is a FrameLayout, so a touch or click raises the
	 * panel above its siblings.
	 */
	private boolean raiseOnTouch;
	private float offsetX;
	private float offsetY;

	private int contentWidth;
	private int contentHeight;
	private int handleHeight;

	private State state;
	private boolean fastFling;
	private float flingVelocity;

	private View handleView;
	private View contentView;

	private int handleId;
	private int contentId;

	private PanelListener panelListener;
	private Interpolator interpolator;

	private DragListener dragListener;
	private GestureDetector gestureDetector;

	private int animationDuration;

	private Drawable closedBackground;
	private Drawable openBackground;

	private float weight;

	@SuppressWarnings("deprecation")
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Panel);

		animationDuration = array.getInteger(R.styleable.Panel_animationDuration, 750);
		fastFling = array.getBoolean(R.styleable.Panel_fastFling, false);

		// getFraction with base 1 turns "40%" into 0.4, the share of the parent's height the open
		// panel fills in onMeasure; 0 turns that sizing off.
		weight = array.getFraction(R.styleable.Panel_weight, 0, 1, 0);
		if (weight < 0 || weight > 1) {
			weight = 0;
			Log.w("Panel", array.getPositionDescription()
					+ ": weight must be > 0 and <= 1");
		}
		closedBackground = array.getDrawable(R.styleable.Panel_closedBackground);
		openBackground = array.getDrawable(R.styleable.Panel_openBackground);

		IllegalArgumentException ex = null;

		handleId = array.getResourceId(R.styleable.Panel_handle, 0);
		if (handleId == 0) {
			ex = new IllegalArgumentException(
					array.getPositionDescription()
							+ ": The handle attribute is required and must refer "
							+ "to a valid child.");
		}

		contentId = array.getResourceId(R.styleable.Panel_content, 0);
		if (contentId == 0) {
			ex = new IllegalArgumentException(
					array.getPositionDescription()
							+ ": The content attribute is required and must refer "
							+ "to a valid child.");
		}

		array.recycle();

		// Thrown only after recycle() so the TypedArray is released even when an attribute is
		// missing.
		if (ex != null) {
			throw ex;
		}

		state = State.READY;
		dragListener = new DragListener();

		gestureDetector = new GestureDetector(dragListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setOnPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public View getHandle() {
		return handleView;
	}

	public View getContent() {
		return contentView;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		handleView = findViewById(handleId);
		if (handleView == null) {
			throw new RuntimeException(
					"Your Panel must have a child View whose id attribute is 'R.id."
							+ getResources().getResourceEntryName(handleId)
							+ "'");
		}

		handleView.setOnTouchListener(touchListener);
		handleView.setOnClickListener(clickListener);

		contentView = findViewById(contentId);
		if (contentView == null) {
			throw new RuntimeException(
					"Your Panel must have a child View whose id attribute is 'R.id."
							+ getResources().getResourceEntryName(contentId)
							+ "'");
		}

		// Removing and re-adding puts the handle after the content, so it is drawn above it.
		removeView(handleView);
		removeView(contentView);

		addView(contentView);
		addView(handleView);

		if (closedBackground != null) {
			handleView.setBackgroundDrawable(closedBackground);
		}

		// Ensure this View doesn't do anything fancy with touch events
		// Otherwise the DragListener won't get them
		contentView.setClickable(true);

		// The panel always starts closed, whatever the layout says.
		contentView.setVisibility(View.GONE);

		if (weight > 0) {
			android.view.ViewGroup.LayoutParams params = contentView
					.getLayoutParams();
			// With a weight, onMeasure fixes the panel's height, and the content stretches to fill
			// it.
			params.height = LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(params);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		final ViewParent parent = getParent();
		if (parent != null && parent instanceof FrameLayout) {
			raiseOnTouch = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (weight > 0) {
			if (contentView.getVisibility() == View.VISIBLE) {
				View parent = (View) getParent();
				if (parent != null) {
					// Example: parent 1000 px high, weight 0.4, content visible, so the panel is
					// measured at exactly 400 px.
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (parent.getHeight() * weight),
							MeasureSpec.EXACTLY);
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Cached after every layout for the drag clamp, the animation distances and the touch
		// offsets.
		contentWidth = contentView.getWidth();
		contentHeight = contentView.getHeight();
		handleHeight = handleView.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (state == State.ABOUT_TO_ANIMATE && !isOpen) {
			// While opening, the children are drawn one content height lower until tracking or the
			// animation takes over.
			canvas.translate(0, contentHeight);
		}

		if (state == State.TRACKING || state == State.FLYING) {
			canvas.translate(offsetX, offsetY);
		}

		super.dispatchDraw(canvas);
	}

	public boolean expand() {
		if (state == State.READY) {
			state = State.ABOUT_TO_ANIMATE;

			// Records the starting state before the content is shown, so later steps know which
			// way the gesture runs.
			isOpen = contentView.getVisibility() == View.VISIBLE;
			if (!isOpen) {
				contentView.setVisibility(View.VISIBLE);
			}

			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private void notifyPanelState() {
		// isOpen still tells how the gesture began, so the panel is now in the other state.
		if (!isOpen && openBackground != null) {
			handleView.setBackgroundDrawable(openBackground);
		} else if (isOpen && closedBackground != null) {
			handleView.setBackgroundDrawable(closedBackground);
		}

		if (panelListener != null) {
			if (!isOpen) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
	}

	/**
	 * Example: clamp(-20, 0, 300) gives 0 and clamp(450, 0, 300) gives 300.
	 */
	private float clamp(float n, int lower, int upper) {
		return Math.min(Math.max(n, lower), upper);
	}

	class DragListener implements GestureDetector.OnGestureListener {

		float accumulatedX;
		float accumulatedY;

		public void setOffset(int x, int y) {
			accumulatedX = x;
			accumulatedY = y;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A new gesture starts from zero; the touch listener may then seed the offset through
			// setOffset on the next event.
			accumulatedY = 0;
			accumulatedX = 0;

			expand();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			state = State.TRACKING;

			accumulatedY -= distanceY;

			// The drag may only move between 0 and the full content height; the X offset is kept
			// at 0, so the panel moves vertically only.
			float newOffsetY = clamp(accumulatedY, 0, contentHeight);
			float newOffsetX = 0;

			// Redraws only when the clamped offset changes, e.g. once it is pinned at 0 or
			// contentHeight.
			if (newOffsetX != offsetX || newOffsetY != offsetY) {
				offsetX = 0;
				offsetY = newOffsetY;
				invalidate();
			}

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	OnTouchListener touchListener = new OnTouchListener() {

		boolean isDragging;
		int dragX, dragY;

		@Override
		public boolean onTouch(View view, MotionEvent me) {
			if (state != State.ANIMATING) {
				final int action = me.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					if (raiseOnTouch) {
						bringToFront();
					}

					dragX = dragY = 0;
					if (contentView.getVisibility() == View.GONE) {
						// A panel that starts closed is marked so the first move seeds the drag
						// offset with a full content height.
						dragY = 1;
					}
					isDragging = true;

				} else {
					if (isDragging) {
						// Runs once, on the first event after the down, when contentHeight has
						// been re-measured with the content visible; the negated values then shift
						// every later event by the same amount the other way.
						dragX *= contentWidth;
						dragY *= contentHeight;
						dragListener.setOffset(dragX, dragY);
						isDragging = false;
						dragX = -dragX;
						dragY = -dragY;
					}

					me.offsetLocation(dragX, dragY);
				}

				if (!gestureDetector.onTouchEvent(me)) {
					if (action == MotionEvent.ACTION_UP) {
						post(settleRunnable);
					}
				}
			}

			// Returning false lets the handle's own click handling run too; clickListener's
			// expand() then fails unless the panel is READY, so the touch path and the click path
			// do not both settle it.
			return false;
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (raiseOnTouch) {
				bringToFront();
			}
			if (expand()) {
				post(settleRunnable);
			}
		}
	};

	Runnable settleRunnable = new Runnable() {

		@Override
		public void run() {

			if (state == State.FLYING) {
				// Nothing in this class sets FLYING, so this branch and the fastFling duration
				// only matter if that state is reached.
				isOpen = flingVelocity > 0;
			}

			// 目标位置为content的height，收起时取负
			int position = isOpen ? contentHeight : -contentHeight;
			int start = 0;

			if (state == State.TRACKING) {
				// 如果开始位置(0)与position的距离小于初始位置与position的距离
				if (Math.abs(offsetY - 0) < Math.abs(offsetY - position)) {
					isOpen = !isOpen;
					position = 0;
					start = (int) offsetY;
				} else {
					start = (int) offsetY;
				}
			}

			int duration;

			if (state == State.FLYING && fastFling) {
				duration = 20;
			} else {
				// Scales the full duration by the distance left; in the example above 750 * 100 /
				// 300 = 250 ms, and a tap with start 0 runs the full 750 ms.
				duration = (animationDuration * (Math.abs(position - start)))
						/ contentHeight;
			}

			// 置0是因为之前有偏移量，在dispatchDraw中会影响改变的
			offsetY  = offsetX  = 0;

			// A zero-length move skips the animation and finishes directly, doing the same work as
			// onAnimationEnd.
			if (duration == 0) {
				state = State.READY;

				if (isOpen) {
					contentView.setVisibility(View.GONE);
				}

				notifyPanelState();

			} else {
				TranslateAnimation animation;
				animation = new TranslateAnimation(0, 0, start, position);

				animation.setDuration(duration);
				animation.setAnimationListener(animationListener);

				// Any custom interpolator is skipped only for the short fast-fling animation.
				if (state != State.FLYING || !fastFling) {
					if (interpolator != null) {
						animation.setInterpolator(interpolator);
					}
				}
				// 在调用startAnimation后，动画正式开始执行，调用dispatchDraw
				startAnimation(animation);
			}
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Back to READY so expand() and new touches are accepted again.
			state = State.READY;

			if (isOpen) {
				contentView.setVisibility(View.GONE);
			}

			notifyPanelState();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			state = State.ANIMATING;

		}

	};

}
