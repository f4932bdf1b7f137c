package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.activity.LoginActivity;

import org.robolectric.Robolectric;

/** Small helpers for the account screens: the launcher, the next started screen. */
final class Ui {

    /** The launcher screen, past the first-run splash it opens. */
    static LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** Waits for the activity to start another screen and checks which. */
    static Intent awaitStarted(Activity a, Class<?> screen) {
        Intent[] next = new Intent[1];
        AppTest.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private Ui() {
    }
}
