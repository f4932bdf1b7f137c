/*
 * Both touch entry points call the ViewPager implementation inside a try block. An
 * IllegalArgumentException is printed and the method returns false.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 继承ViewPager，捕获触摸事件处理中抛出的IllegalArgumentException，避免崩溃
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False on failure reports the event as unhandled or not intercepted, so the gesture
        // carries on as if the pager ignored it.
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
