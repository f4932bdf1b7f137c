package com.galbenix.gq.profile;

import static com.galbenix.gq.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.manager.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;

/** Steps the profile tests share: logging in through the login screen, following started screens. */
final class Screens {
    private Screens() {
    }

    /** Logs in on the launcher screen as a user does; the main screen, started. */
    static MainActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
    }

    /** The next screen the activity started, checked to be the given one. */
    static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity has just started, the way Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** Taps the menu entry on the main screen; the screen it starts. */
    static <T extends Activity> T menu(MainActivity main, int entry, Class<T> screen) {
        main.findViewById(R.id.fl_back).performClick();
        settle(main);
        main.findViewById(entry).performClick();
        settle(main);
        return follow(main, screen);
    }

    /** Lets a second pass on the main looper, drawing the screen's frames (drawer slides run in draw). */
    static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            root.draw(canvas);
        }
    }

    /** Posts a form straight to the API stand-in; its answer. */
    static String post(String path, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.BASE_URL + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
