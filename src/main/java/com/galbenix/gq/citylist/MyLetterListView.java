/*
 * Draws the 26 letters in equal vertical cells and maps a touch's height to a cell. When the
 * finger enters a new cell, the listener is told once; on lift or cancel, the highlight clears.
 * touchedIndex links touch and drawing: while it is set, onDraw shades the background and colours
 * that letter.
 */
package com.galbenix.gq.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z side bar. Touching or sliding over it reports each new letter under the finger.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** index of the letter under the finger, -1 when not touched */
	private int touchedIndex = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touchedIndex >= 0) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		// Each letter gets an equal share of the height: 520 px gives 20 px per letter.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchedIndex ? Color.parseColor("#ff6666") : Color.GRAY);
			// The baseline is the cell's centre minus half of descent plus ascent. Ascent is
			// negative, so the glyph sits centred: with 20 px cells, letter i is centred at 20i +
			// 10.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The height fraction times 26: y 130 on a 520 px bar gives 6.5, cut to 6, which is G. A
		// slightly negative y truncates toward zero and gives 0. A y past the bottom gives 26 or
		// more, which the bounds check drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touchedIndex = -1;
		} else if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
			touchedIndex = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture's moves coming here.
		return true;
	}
}
