/*
 * Shared helpers for the map tests. startMain signs in, grants fine location and builds
 * MainActivity with no fix yet, and openMain adds the fix and waits until the first search is
 * answered. back sends a whole back press, and frames lets an activity draw frames. settle polls
 * ThreadManager's pool until the app's background requests have gone quiet.
 */
package com.galbenix.gq.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.manager.ThreadManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs in as the app does and opens the main map on a device fix beside the seed's first store. */
abstract class MapTestSupport extends AppTest {
    /** the seed's store 1 (卢米耶 湖滨旗舰店): ten stores lie within 780 m of it */
    static final double LAT = 30.27045, LNG = 120.150312;

    /** The main map after log-in, with its first search around the fix answered. */
    static MainActivity openMain(double lat, double lng) throws Exception {
        MainActivity main = startMain("13800138001", "gq123456");
        fix(lat, lng);
        // Time for the map to take up the fix and start its search; settle then waits for the
        // search's requests.
        later(600);
        settle();
        return main;
    }

    /** MainActivity after log-in, as LoginActivity starts it; no location fix yet. */
    static MainActivity startMain(String mobile, String password) {
        signIn(mobile, password);
        // an install-time permission of the manifest (target SDK 22)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void back(Activity activity) {
        // Down then up makes a whole press, as a real back key gives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the display draw its frames for this long, as it does while a drawer slides. */
    static void frames(Activity activity, long millis) {
        frames(activity.getWindow().getDecorView(), millis);
    }

    /** Runs the main looper until the app's background requests (ThreadManager) have all been answered. */
    static void settle() throws Exception {
        // The pool is a private field, read by reflection on every round; a null executor counts
        // as idle.
        Field f = ThreadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        int quiet = 0;
        // The loop ends after three idle checks in a row or after 500 rounds (about 10 s). A busy
        // check resets the count, so work started from a just-delivered result is waited for too.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            later(10);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(ThreadManager.getInstance());
            boolean busy = executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
            quiet = busy ? 0 : quiet + 1;
            // The real sleep gives the pool's threads time to run; later only moves the main
            // looper.
            Thread.sleep(10);
        }
        // A last looper run delivers what the final task posted.
        later(10);
    }
}
