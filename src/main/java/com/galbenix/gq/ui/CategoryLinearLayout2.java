/*
 * Makes one TextView its only child at construction. setBrand fills it and hides it whenever the
 * text is null or empty.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a store's tag text in the store detail header.
 */
public class CategoryLinearLayout2 extends LinearLayout {

	private TextView tagText;

	public CategoryLinearLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagText = new TextView(context);
		addView(tagText);
	}

	public void setBrand(String tag) {
		tagText.setText(tag);
		// GONE rather than INVISIBLE, so an empty tag takes no room in the header.
		tagText.setVisibility(TextUtils.isEmpty(tag) ? GONE : VISIBLE);
	}
}
