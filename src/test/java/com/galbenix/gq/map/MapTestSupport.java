package com.galbenix.gq.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.bean.RegistResponse;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.manager.ThreadManager;
import com.galbenix.gq.util.GsonUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs in as the app does and opens the main map on a device fix beside the seed's first store. */
abstract class MapTestSupport extends AppTest {
    /** the seed's store 1 (卢米耶 湖滨旗舰店): ten stores lie within 780 m of it */
    static final double LAT = 30.27045, LNG = 120.150312;

    /** Posts auth/clientAuth and keeps its answer the way LoginActivity does. */
    static void login(String mobile, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:2337/auth/clientAuth").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("identifier=" + mobile + "&password=" + password).getBytes("UTF-8"));
        }
        String json;
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            json = s.useDelimiter("\\A").next();
        }
        RegistResponse answer = GsonUtils.getGson().fromJson(json, RegistResponse.class);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", answer.token).commit();
        User.setCurrentUser(answer.user);
    }

    /** The main map after log-in, with its first search around the fix answered. */
    static MainActivity openMain(double lat, double lng) throws Exception {
        MainActivity main = startMain("13800138001", "gq123456");
        fix(lat, lng);
        idle(600);
        settle();
        return main;
    }

    /** MainActivity after log-in, as LoginActivity starts it; no location fix yet. */
    static MainActivity startMain(String mobile, String password) throws Exception {
        login(mobile, password);
        // an install-time permission of the manifest (target SDK 22)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the display draw its frames for this long, as it does while a drawer slides. */
    static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** Runs the main looper until the app's background requests (ThreadManager) have all been answered. */
    static void settle() throws Exception {
        Field f = ThreadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            idle(10);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(ThreadManager.getInstance());
            boolean busy = executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty());
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        idle(10);
    }

    static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Lets the given time pass on the main looper (retries, animations, delayed posts). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
