/*
 * A centred grey text view with 30 dp of padding above and below.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The tip shown where a list has nothing to show; the text comes from setText.
 */
public class NoneDataView extends TextView {

	public NoneDataView(Context context) {
		super(context);
		// The padding converts dp to px with the display density: at 2.0, 30 dp is 60 px.
		int padding = (int) (30 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
	}
}
