/*
 * Application class Robolectric uses in tests. It grants the network-state permission before the
 * real BaseApplication start-up runs, and resets Parse's global state after every test so the next
 * test starts afresh.
 */
package com.galbenix.gq;

import android.Manifest;

import com.parse.ParseReset;

import java.lang.reflect.Method;

import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;

/** Robolectric's stand-in for the manifest's application: the real one, with Parse reset after each test. */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // Android grants install-time permissions; Robolectric does not, and Parse needs this one.
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The grant has to come before super.onCreate.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseReset.reset();
    }
}
