/*
 * Drops repeat clicks: a click is forwarded to onSafeClick only if more than 3 seconds have passed
 * since the last forwarded click.
 */
package com.galbenix.gq.listener;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click always passes. Each listener instance keeps its own time.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // Example: a click accepted at 10,000 ms sets the mark. A click at 12,500 is dropped and
        // leaves the mark unchanged, and one at 13,001 passes.
        if (nowTime - lastClickTime > 3000) {
            lastClickTime = nowTime;
            onSafeClick(v);
        }
    }

    /**
     * 和v.setOnClickListener的用法一致
     *
     * @param v 点击的控件
     */
    public abstract void onSafeClick(View v);
}
