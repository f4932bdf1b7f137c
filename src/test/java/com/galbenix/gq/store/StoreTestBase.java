/*
 * openStore reproduces the map's store search and a tap on the store's card, builds
 * StoreDetailActivity from the intent that tap started, and waits in loaded for its content. Only
 * one detail is live at a time, held in a static controller that is torn down before the next
 * opens and cleared after each test. drag, background and shown act on the screen and read it
 * back.
 */
package com.galbenix.gq.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.adapter.StorePagerAdapter;
import com.galbenix.gq.bean.Stores;
import com.google.gson.Gson;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signs a seed user in as the log-in does, and opens a store's detail as a tap on its map card does. */
abstract class StoreTestBase extends AppTest {
    /** Store 1's position: the main map's search centre of these tests. */
    static final double LAT = 30.27045, LNG = 120.150312;

    /** The detail open now; opening another one closes it first, as going back to the map does. */
    private static ActivityController<StoreDetailActivity> opened;

    @After
    public void forgetDetail() {
        // Only the reference is dropped: the activity belonged to this test, and without this the
        // next test's first openStore would pause and destroy it.
        opened = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main map's search around store 1 into MainActivity.stores, then a tap on the store's card. */
    static StoreDetailActivity openStore(int storeId) {
        // The center parameter takes longitude first, then latitude. The 2000 m radius and the
        // 20-result page must include the store asked for.
        MainActivity.stores = new Gson().fromJson(http("GET", "store/searchByAPP?center=" + LNG + "," + LAT
                + "&radius=2000&page=1&limit=20&keywords=&filter=brand:", null), Stores.class).datas;
        int position = 0;
        // A store id missing from the results runs position past the end of the list, and get then
        // throws IndexOutOfBoundsException.
        while (MainActivity.stores.get(position).id != storeId) {
            position++;
        }
        View card = (View) new StorePagerAdapter(MainActivity.stores)
                .instantiateItem((View) new ViewPager(app()), position);
        card.performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Clearing the queue keeps this intent from being handed to a later getNextStartedActivity
        // call.
        shadowOf(app()).clearNextStartedActivities();
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        opened = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup();
        StoreDetailActivity detail = opened.get();
        loaded(detail);
        return detail;
    }

    /** The detail fills itself 50 ms after loadStoreDetails; waits for its tab to show. */
    static void loaded(StoreDetailActivity detail) {
        later(50);
        await(() -> !shown(detail.findViewById(R.id.fl_bottom)).isEmpty());
    }

    /** A finger drawn up or down the screen at x, as the window hands it to its views. */
    static void drag(Activity activity, float x, float fromY, float toY) {
        View root = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten move events, 10 ms apart, each a tenth further along: from y 800 to 300 the third
        // lands at 650.
        for (int i = 1; i <= 10; i++) {
            later(10);
            root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        // Then come 200 frames of 16 ms, 3.2 s in all, so any scroll or fling the gesture set off
        // has settled.
        for (int i = 0; i < 200; i++) {
            later(16);
        }
    }

    static int background(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The texts of the visible text views under the view, in layout order, joined by "|". */
    static String shown(View view) {
        // An invisible or gone view yields nothing, and so does everything under it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and edit texts are TextViews too, so they give their text here and nothing under
        // them is walked.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String s = shown(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so A, an empty view and C give A|C.
                if (!s.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : "|").append(s);
                }
            }
        }
        return sb.toString();
    }
}
