/*
 * Shared Robolectric steps that drive the app's screens the way a user and Android would. login
 * fills in and submits the login screen, waits until it finishes, then builds the main screen from
 * the intent it started. next takes started intents off an activity's queue until one targets the
 * wanted class, and follow builds that class from it. menu taps an entry in the main screen's menu
 * and follows it, calling settle after every tap so the drawer's slide has been drawn before the
 * next step.
 */
package com.galbenix.gq.profile;

import static com.galbenix.gq.AppTest.await;
import static com.galbenix.gq.AppTest.click;
import static com.galbenix.gq.AppTest.frames;
import static com.galbenix.gq.AppTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;

import org.robolectric.Robolectric;

/** Steps the profile tests share: logging in through the login screen, following started screens. */
final class Screens {
    private Screens() {
    }

    /** Logs in on the launcher screen as a user does; the main screen, started. */
    static MainActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The screen finishing is the sign that the login went through and the main screen's
        // intent has been started.
        await(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
    }

    /** The next screen the activity started, checked to be the given one. */
    static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each getNextStartedActivity call removes the intent it returns, so intents for other
        // screens are dropped here for good.
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // When no intent matches, this fails by comparing the class name with null instead of
        // throwing on a null intent.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity has just started, the way Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** Taps the menu entry on the main screen; the screen it starts. */
    static <T extends Activity> T menu(MainActivity main, int entry, Class<T> screen) {
        // The tap on fl_back brings up the menu; settling before the entry's tap lets its slide
        // finish first.
        main.findViewById(R.id.fl_back).performClick();
        settle(main);
        main.findViewById(entry).performClick();
        settle(main);
        return follow(main, screen);
    }

    /** Lets a second pass on the main looper, drawing the screen's frames (drawer slides run in draw). */
    static void settle(Activity activity) {
        frames(activity.getWindow().getDecorView(), 1020);
    }
}
