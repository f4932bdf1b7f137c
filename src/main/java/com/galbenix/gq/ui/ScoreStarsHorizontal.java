/*
 * A row of five star images showing an integer score, which can also be set by tapping a star once
 * clicking is enabled. setScore colours the first score stars red and the rest plain and tells an
 * optional listener, but only when the value actually changes; onClick maps each star's id to the
 * scores 1 to 5.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbenix.gq.R;

public class ScoreStarsHorizontal extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Filled in initViews from the inflated layout, in order from star1 to star5.
	 */
	private ImageView[] stars = new ImageView[5];

	private int score;

	private OnScoreStarsChangeListener changeListener;

	public ScoreStarsHorizontal(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();

	}

	public ScoreStarsHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ScoreStarsHorizontal(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Inflates with this as root, so the star views become children of this layout.
		View view = View.inflate(getContext(),
				R.layout.store_star_linearlaout, this);
		stars[0] = (ImageView) view.findViewById(R.id.star1);
		stars[1] = (ImageView) view.findViewById(R.id.star2);
		stars[2] = (ImageView) view.findViewById(R.id.star3);
		stars[3] = (ImageView) view.findViewById(R.id.star4);
		stars[4] = (ImageView) view.findViewById(R.id.star5);

	}

	public void setScore(int score) {
		if (this.score != score) {
			// The listener receives the new value before the score field and the images are
			// updated.
			if (changeListener != null) {
				changeListener.onScoreChanged(score);
			}
			this.score = score;
			// Example: score 3 gives number 2, so stars 0 to 2 are red and 3 and 4 plain; 0 or
			// less leaves all plain and 5 or more makes all red.
			int number = score - 1;
			for (int i = 0; i < stars.length; i++) {
				if (i <= number) {
					stars[i].setBackgroundResource(R.drawable.star_big_red);
				} else {
					stars[i].setBackgroundResource(R.drawable.star_big_normal);
				}
			}
		}
	}

	public void setOnScoreStarsChangeListener(
			OnScoreStarsChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public int getScore() {
		return score;
	}

	public void setCanClick(boolean canClick) {
		// Passing false does not remove listeners set earlier, so clicking cannot be turned off
		// again.
		if (canClick == true) {
			for (int i = 0; i < stars.length; i++) {
				stars[i].setOnClickListener(this);
			}
		}
	}

	public interface OnScoreStarsChangeListener {
		public void onScoreChanged(int score);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.star1:
			setScore(1);
			score = 1;
			break;

		case R.id.star2:
			setScore(2);
			score = 2;
			break;

		case R.id.star3:
			setScore(3);
			score = 3;
			break;

		case R.id.star4:
			setScore(4);
			score = 4;
			break;

		case R.id.star5:
			setScore(5);
			score = 5;
			break;

		default:
			break;
		}
	}
}
