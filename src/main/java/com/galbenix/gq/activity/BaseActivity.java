/*
 * Tracks every live screen that extends this class. Each one joins a shared static list in
 * onCreate and leaves it in onDestroy, and the foreground one is held in current between onResume
 * and onPause. This lets finishAll close them all and lets getCurrent return the visible one or
 * null.
 */
package com.galbenix.gq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Every change or copy of the list synchronizes on the list itself.
     */
    static List<BaseActivity> activities = new LinkedList<BaseActivity>();

    public static BaseActivity current;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        synchronized (activities) {
            activities.add(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        current = null;
    }

    public static void finishAll() {
        List<BaseActivity> cur = null;
        synchronized (activities) {
            // The loop runs over a copy, so the lock is not held during the finish calls and
            // removals from onDestroy cannot disturb the loop.
            cur = new ArrayList<BaseActivity>(activities);
        }
        for (BaseActivity activity : cur) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activities) {
            activities.remove(this);
        }
    }

    public static BaseActivity getCurrent() {
        return current;
    }

}
