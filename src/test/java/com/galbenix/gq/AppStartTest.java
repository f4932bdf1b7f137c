/*
 * Checks the app's launch path under Robolectric. It resolves the launch intent the package
 * manager reports and confirms it names LoginActivity. It then builds that activity from the same
 * intent and checks its two input fields. Finally it builds SplashActivity from the intent
 * LoginActivity queued for a first run, and renders both window decor views to PNG files.
 */
package com.galbenix.gq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity the manifest names, started as Android starts it, with the
 * splash guide of a first run over it. Saves both screens as PNG under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsLoginAndFirstRunSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the manifest named another launcher, the component class differs and the test fails
        // here, before any screen is built.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Building from the launch intent rather than a bare one starts the screen the way the
        // system would; setup runs create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.et_username) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
        save(login, "login.png");

        // getNextStartedActivity pops the intent LoginActivity queued during setup. Each test
        // begins with empty preferences, so the first-run guide is expected here.
        Intent splashIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        save(splash, "splash.png");
    }

    /**
     * Draws the whole decor view into an ARGB bitmap of its laid-out size and writes it at PNG
     * quality 100. The gq.start.dir system property overrides the output folder, and mkdirs
     * changes nothing when the folder already exists.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("gq.start.dir", "target/start"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
