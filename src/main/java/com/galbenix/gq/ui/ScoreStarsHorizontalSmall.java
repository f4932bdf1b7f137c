/*
 * Small-icon form of the five-star row: setScore repaints the stars on every call, red up to the
 * score and plain after it. It keeps no score and has no listener, so a tapped star changes only
 * the images.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbenix.gq.R;

/**
 * （横向）小图标
 */
public class ScoreStarsHorizontalSmall extends LinearLayout implements
		View.OnClickListener {

	private ImageView[] stars = new ImageView[5];

	public ScoreStarsHorizontalSmall(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public ScoreStarsHorizontalSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ScoreStarsHorizontalSmall(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View view = View.inflate(getContext(),
				R.layout.store_star_linearlaout_small, this);
		stars[0] = (ImageView) view.findViewById(R.id.star1);
		stars[1] = (ImageView) view.findViewById(R.id.star2);
		stars[2] = (ImageView) view.findViewById(R.id.star3);
		stars[3] = (ImageView) view.findViewById(R.id.star4);
		stars[4] = (ImageView) view.findViewById(R.id.star5);

	}

	public void setScore(int score) {
		// Example: score 2 gives number 1, so stars 0 and 1 are red and 2 to 4 plain; no check
		// against the current value is made.
		int number = score - 1;
		for (int i = 0; i < stars.length; i++) {
			if (i <= number) {
				stars[i].setBackgroundResource(R.drawable.star_small_red);
			} else {
				stars[i].setBackgroundResource(R.drawable.star_small_normal);
			}
		}
	}

	public void setCanClick(boolean canClick) {
		// Only attaches the click listener; a later false leaves existing listeners in place.
		if (canClick == true) {
			for (int i = 0; i < stars.length; i++) {
				stars[i].setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Matched on the ids looked up in initViews; any other id is ignored.
		switch (view.getId()) {
		case R.id.star1:
			setScore(1);
			break;

		case R.id.star2:
			setScore(2);
			break;

		case R.id.star3:
			setScore(3);
			break;

		case R.id.star4:
			setScore(4);
			break;

		case R.id.star5:
			setScore(5);
			break;

		default:
			break;
		}
	}
}
