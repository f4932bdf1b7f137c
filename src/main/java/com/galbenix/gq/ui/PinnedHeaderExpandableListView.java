package com.galbenix.gq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An expandable list that draws the current group's header pinned over the top rows, pushing it up
 * as the next group's row arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	/**
	 * The adapter interface for the expandable list.
	 */
	public interface PinnedHeaderAdapter {

		View getPinnedHeader();

		/**
		 * Configures the pinned header view to match the first visible element
		 * in an expandable list.
		 * 
		 * @param header
		 *            The pinned header view.
		 * @param groupPosition
		 *            The index of the first visible element in the expandable
		 *            list.
		 */
		void configurePinnedHeader(View header, int groupPosition);
	}

	/**
	 * The listener to which all scroll events are forwarded.
	 */
	private OnScrollListener externalScrollListener;

	/**
	 * The adapter interface for the expandable list.
	 */
	private PinnedHeaderAdapter headerAdapter;

	/**
	 * The pinned header view for the expandable list.
	 */
	private View pinnedHeader;

	/**
	 * The pressed state boolean of the header view.
	 */
	private boolean headerPressed = false;

	/**
	 * When clicked, the Pinned Header View consumes the click, the default
	 * behaviour does nothing to the click. This boolean overrides the 
	 * default behaviour and toggles the expanded / collapsed state of the 
	 * expandable list.
	 */
	protected boolean toggleGroupsOnClick = true;

	/**
	 * The view of the pinned header that was under the touch when it was
	 * pressed.
	 */
	private View pressedView;

	/**
	 * Width of the pinned header view.
	 */
	private int headerWidth;

	/**
	 * Height of the pinned header view.
	 */
	private int headerHeight;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFadingEdgeLength(0);
		setOnScrollListener(this);
	}

	/**
	 * The list always registers itself with super, so the pinned header keeps refreshing. Any
	 * other listener is kept and forwarded to; passing this clears the forwarded one.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != this) {
			externalScrollListener = l;
		} else {
			externalScrollListener = null;
		}

		super.setOnScrollListener(this);
	}

	/**
	 * Sets the group click listener and whether a tap on the pinned header
	 * toggles the expanded state of its group.
	 * 
	 * @param onGroupClickListener
	 *            The listener to call on click.
	 * @param toggle
	 *            Boolean parameter for overriding header click behaviour.
	 */
	public void setGroupClickListener(final OnGroupClickListener onGroupClickListener,
			final boolean toggle) {
		toggleGroupsOnClick = toggle;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	/**
	 * Sets the PinnedHeaderAdapter. A header will be created out of the new
	 * adapter and it will be forced to request a layout. Passing null removes
	 * the pinned header.
	 * 
	 * @param adapter
	 *            The new header adapter with which to populate the header.
	 */
	public void setOnHeaderUpdateListener(final PinnedHeaderAdapter adapter) {

		headerAdapter = adapter;

		// A null adapter removes the header and zeroes its size, so touch handling and drawing
		// skip it.
		if (adapter == null) {
			pinnedHeader = null;
			headerHeight = 0;
			headerWidth = 0;
			return;
		}

		pinnedHeader = adapter.getPinnedHeader();

		// The header starts out configured for the group of the first visible row.
		final long position = getExpandableListPosition(getFirstVisiblePosition());
		final int groupPosition = getPackedPositionGroup(position);

		adapter.configurePinnedHeader(pinnedHeader, groupPosition);

		// A layout pass is needed so that onMeasure measures the new header.
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (pinnedHeader != null) {
			// The header is not a child, so it is measured here with the list's own specs.
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r,
			final int b) {
		super.onLayout(changed, l, t, r, b);

		if (pinnedHeader != null) {
			// This keeps the top set by refreshHeader, which can be negative while the header is
			// being pushed up.
			final int top = pinnedHeader.getTop();
			pinnedHeader.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		// The header is drawn after the rows so that it covers them.
		if (pinnedHeader != null) {
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {

		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int pos = pointToPosition(x, y);

		// Only touches inside the header's vertical band are intercepted; everything else goes to
		// the list.
		if (pinnedHeader == null || y < pinnedHeader.getTop() || y > pinnedHeader.getBottom()) {
			return super.dispatchTouchEvent(ev);
		}

		// Within the band every event is consumed, so the rows underneath never receive it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			pressedView = findTouchedView(pinnedHeader, x, y);

			headerPressed = true;

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {

			final View releasedView = findTouchedView(pinnedHeader, x, y);

			// A click fires only when DOWN and UP landed on the same clickable view. Otherwise the
			// group under the touch is toggled, but only if the DOWN was also on the header.
			if (releasedView == pressedView && releasedView.isClickable()) {

				pressedView.performClick();

				invalidate(new Rect(0, 0, headerWidth, headerHeight));

			} else if (toggleGroupsOnClick) {

				final int groupPosition = getPackedPositionGroup(getExpandableListPosition(pos));

				if (groupPosition != INVALID_POSITION && headerPressed) {
					if (isGroupExpanded(groupPosition)) {
						collapseGroup(groupPosition);
					} else {
						expandGroup(groupPosition);
					}
				}
			}

			headerPressed = false;
		}

		return true;
	}

	/**
	 * Returns the topmost clickable child under x,y, scanning the last drawn child first. Falls
	 * back to v itself when nothing is hit, so it never returns null for a non-null v.
	 */
	private View findTouchedView(final View v, final int x, final int y) {

		if (!(v instanceof ViewGroup)) {
			return v;
		}

		final ViewGroup parent = (ViewGroup) v;
		final int childCount = parent.getChildCount();

		final boolean customOrder = isChildrenDrawingOrderEnabled();

		View target = null;

		for (int i = childCount - 1; i >= 0; i--) {
			final int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
			final View child = parent.getChildAt(childIndex);

			if (isViewHit(child, x, y)) {
				target = child;
				break;
			}
		}

		if (target == null) {
			target = v;
		}

		return target;
	}

	private boolean isViewHit(final View view, final int x, final int y) {
		return view.isClickable()
				&& (y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view
						.getRight());
	}

	/**
	 * Refreshes the pinned header.
	 */
	protected void refreshHeader() {

		if (pinnedHeader != null) {

			final int position = getFirstVisiblePosition();

			final int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(position));
			final int nextRowGroupPos = getPackedPositionGroup(getExpandableListPosition(position + 1));
			Log.d("PExpandableListView", "refreshHeader firstVisibleGroupPos="
					+ firstVisibleGroupPos);

			if (nextRowGroupPos == firstVisibleGroupPos + 1) {
				// Child 1 is the row at position + 1, which is the first row of the next group.
				final View headerView = getChildAt(1);

				if (headerView == null) {
					Log.w("PExpandableListView", "Warning : refreshHeader getChildAt(1)=null");
					return;
				}

				// Example: headerHeight 40 and the next group's row at top 25 give headerTop 15.
				// The header is laid out at -15..25, so its bottom meets the incoming row.
				if (headerView.getTop() <= headerHeight) {
					final int headerTop = headerHeight - headerView.getTop();
					pinnedHeader.layout(0, -headerTop, headerWidth, headerHeight - headerTop);
				} else {
					pinnedHeader.layout(0, 0, headerWidth, headerHeight);
				}

			} else {
				pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			}

			if (headerAdapter != null) {
				headerAdapter.configurePinnedHeader(pinnedHeader, firstVisibleGroupPos);
			}

		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {

		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

		// The refresh is skipped on an empty list.
		if (totalItemCount > 0) {
			refreshHeader();
		}

		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	}
}
