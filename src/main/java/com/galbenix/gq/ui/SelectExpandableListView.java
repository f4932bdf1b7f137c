/*
 * Wraps a pinned-header expandable list that it inflates from a layout, and serves as that list's
 * header provider and click listener. setAdapter installs a BrandExpandableAdapter, expands every
 * group, then registers this object for header updates and clicks. configurePinnedHeader reads
 * group titles from the same adapter, so setAdapter must run before the list asks for a header
 * title. Group clicks are consumed, so groups stay expanded.
 */
package com.galbenix.gq.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.adapter.BrandExpandableAdapter;

public class SelectExpandableListView extends LinearLayout implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,PinnedHeaderExpandableListView.PinnedHeaderAdapter {
	private BrandExpandableAdapter adapter;
	private PinnedHeaderExpandableListView expandableListView;

	@SuppressLint("NewApi")
	public SelectExpandableListView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	public SelectExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public PinnedHeaderExpandableListView getExpandableListView() {
		return expandableListView;
	}

	private void initView() {
		View contentView = View.inflate(getContext(),
				R.layout.layout_ep_listview, this);
		expandableListView = (PinnedHeaderExpandableListView) contentView.findViewById(R.id.eplist);
		expandableListView.setVerticalScrollBarEnabled(false);
	}

	public int getFirstVisiblePosition(){
		return expandableListView.getFirstVisiblePosition();
	}

	/**
	 * 设置数据源并展开全部分组
	 */
	public void setAdapter(BrandExpandableAdapter adapter) {
		this.adapter = adapter;
		expandableListView.setAdapter(adapter);
		// The count is read before any group is expanded, when every group is collapsed and the
		// flattened item count equals the group count; the loop uses this cached value.
		final int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnHeaderUpdateListener(this);
		expandableListView.setOnChildClickListener(this);
		expandableListView.setGroupClickListener(this, false);
	}

	@Override
	public View getPinnedHeader() {
		// A fresh header is inflated on each call; inflating with a null parent yields no layout
		// params, so they are set explicitly.
		ViewGroup headerView = (ViewGroup) View.inflate(getContext(),
				R.layout.group, null);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		String title = adapter.getGroupTitle(position);
		TextView headerTextView = (TextView) header.findViewById(R.id.group);
		// Concatenating with "" shows a null title as the text "null" rather than throwing.
		headerTextView.setText("" + title);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so the list does not collapse or expand the group.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves child clicks to the list's default handling.
		return false;
	}

}
