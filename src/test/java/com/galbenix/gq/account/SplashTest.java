/*
 * Tests the first-run guide (SplashActivity) under Robolectric through its page dots, start
 * button, back key and a swipe. Each test first builds LoginActivity and takes the intent it
 * started for the guide, then builds the guide from that intent. After each dot click or swipe,
 * the tests call frames on the root view with 1600 before they read the pager. The second test
 * ends by starting LoginActivity again, so its result depends on what the finished guide left
 * behind.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first-run guide over the launcher (AppStartTest shows that it opens). */
public class SplashTest extends AppTest {

    private static SplashActivity firstRunSplash() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guide is built from the intent the login screen actually started, so it receives
        // what the app itself passes to it.
        Intent splash = Ui.awaitStarted(login, SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
    }

    @Test
    public void dotsLeadToTheLastPictureWhoseButtonCloses() {
        SplashActivity splash = firstRunSplash();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPager);
        ViewGroup dots = (ViewGroup) splash.findViewById(R.id.ll);
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(3, dots.getChildCount());
        // The dot of the page being shown is disabled and every other dot is enabled, so dot 0 is
        // off on page 0.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertEquals(View.INVISIBLE, start.getVisibility());

        // Dot 2 leads to page 2, the last picture. Only there do the dots swap (2 off, 0 on) and
        // the start button become visible.
        dots.getChildAt(2).performClick();
        frames(pager.getRootView(), 1600);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backStaysSwipeOntoBlankPageClosesAndOnlyFirstRunShowsIt() {
        SplashActivity splash = firstRunSplash();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.viewPager);
        // Back alone must not close the guide.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        ((ViewGroup) splash.findViewById(R.id.ll)).getChildAt(2).performClick();
        frames(pager.getRootView(), 1600);
        // From page 2, the swipe lands on index 3, a page that has no dot. Reaching that page is
        // what finishes the guide.
        swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(splash.isFinishing());

        // the stored versionCode now equals the app's: the next start has no guide
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        int w = v.getWidth();
        // The swipe presses at 90% of the width, moves 10% further left every 20 ms, and lifts at
        // 10% of the width after 180 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            // At i = 8 the pointer is at 0.9 − 0.8 = 0.1 of the width, the same point where the
            // ACTION_UP is sent.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        frames(v.getRootView(), 1600);
    }
}

