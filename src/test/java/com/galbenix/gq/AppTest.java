/*
 * Base class every app test extends. Before each test it returns the app's static singletons and
 * caches to their starting values, then starts a local API server on the default port; after the
 * test it stops that server. The static helpers drive Robolectric's paused main looper with
 * polling waits, timed advances and forced drawing. They also feed GPS fixes, make raw HTTP calls
 * to the base URL the app itself uses, and reproduce a signed-in state without going through the
 * UI.
 */
package com.galbenix.gq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.SelectActivity;
import com.galbenix.gq.bean.RegistResponse;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.manager.HttpHelper;
import com.google.gson.Gson;

import gqapi.ApiServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: a fresh API stand-in on 127.0.0.1:2337 for each test (the surefire
 * argLine points gq.host and gq.oss.endpoint at it), and the app's statics as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Subclasses may replace this mid-test. stopApi stops whichever server is held at the end, so
     * a test that starts a new server must store it here.
     */
    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        // Statics outlive one test inside the same JVM. They are cleared first, before the server
        // starts and before any activity is built.
        resetStatics();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    public static void await(BooleanSupplier condition) {
        // Allows up to 500 rounds of idle plus a 10 ms sleep, about five seconds of wall time.
        // HTTP replies come back on other threads and only reach the main looper when it is idled.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the condition was still false after the last round.
        fail("timed out waiting");
    }

    /** Waits until a toast with this text has been shown. */
    public static void awaitToast(String text) {
        // Looks at the latest toast only, so a matching toast that was followed by another one
        // does not count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets this much time pass on the main looper (delayed posts, animations, retries). */
    public static void later(long millis) {
        // Moves the paused looper's clock forward and runs every task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the view every 16 ms of looper time for this long (Robolectric draws no frames; scrolls run in draw). */
    public static void frames(View root, long millis) {
        // One bitmap of the root's current size is reused for every frame. A 1600 ms call draws
        // 100 frames, at t = 0, 16, … 1584.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            later(16);
            root.draw(canvas);
        }
    }

    /** A fix from the device's GPS, handed to the app's listeners. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the listener callbacks the simulated update posted, so they have run before
        // the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain request to the API stand-in, with the stored token as Bearer if any; its answer. */
    public static String http(String method, String path, String form) {
        try {
            // Uses HttpHelper.BASE_URL, so the request reaches the same server the app would
            // contact. The path is appended as given.
            HttpURLConnection c = (HttpURLConnection) new URL(HttpHelper.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString("token", "");
            // An empty stored token, which is also the default when none was saved, sends no
            // Authorization header.
            if (!token.isEmpty()) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            // A null form sends no body. Otherwise the caller's already-encoded form goes out as
            // UTF-8 urlencoded bytes.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection's getInputStream throws IOException for status 400 and above,
            // which becomes an AssertionError. So this helper only ever returns successful bodies.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What a successful log-in leaves: the token in the default preferences and the current user. */
    public static void signIn(String mobile, String password) {
        // Sends the credentials unencoded, so they must be form-safe text. The token and user are
        // read from the JSON reply.
        RegistResponse r = new Gson().fromJson(http("POST", "auth/clientAuth",
                "identifier=" + mobile + "&password=" + password), RegistResponse.class);
        // apply updates the in-memory preferences at once, so a read right after this sees the
        // token.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", r.token).apply();
        // Sets the current user a real login would leave, without opening any screen.
        User.setCurrentUser(r.user);
    }

    /** Types the text into the activity's EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the activity's view with this id. */
    public static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously on the calling thread.
        activity.findViewById(id).performClick();
    }

    /**
     * The private fields are reached by reflection. A name that no longer exists fails every test
     * through set's AssertionError.
     */
    private static void resetStatics() {
        set(HttpHelper.class, "httpclient", null);
        set(com.galbenix.gq.manager.BitmapHelper.class, "bitmapUtils", null);
        set(com.galbenix.gq.util.MaskUtils.class, "dialog", null);
        User.setCurrentUser(null);
        set(com.galbenix.gq.activity.BaseActivity.class, "activities", new java.util.LinkedList<Object>());
        // Public statics are reset directly: the store list, the selection filters, the pending
        // menu and the two shared map points.
        MainActivity.stores.clear();
        SelectActivity.selectedGender = "";
        SelectActivity.selectedBrandCode = "";
        MainActivity.pendingMenu = MainActivity.Seleted.NONE;
        com.galbenix.gq.bean.Store.getMyLocation().setmLatLng(null);
        com.galbenix.gq.bean.Store.getCustomPoint().setmLatLng(null);
        try {
            // The fragment cache is emptied in place, so the existing SparseArray object is kept.
            Field f = com.galbenix.gq.manager.FragmentFactory.class.getDeclaredField("fragments");
            f.setAccessible(true);
            ((android.util.SparseArray<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Works only for static fields, because Field.set is given a null target object.
     */
    private static void set(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
