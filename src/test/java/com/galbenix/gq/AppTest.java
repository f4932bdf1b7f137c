package com.galbenix.gq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.SelectActivity;
import com.galbenix.gq.bean.User;

import gqapi.ApiServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: a fresh API stand-in on 127.0.0.1:2337 for each test (the surefire
 * argLine points gq.host and gq.oss.endpoint at it), and the app's statics as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        resetStatics();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    public static void await(BooleanSupplier condition) {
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
        fail("timed out waiting");
    }

    /** Waits until a toast with this text has been shown. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void resetStatics() {
        set(com.galbenix.gq.manager.HttpHelper.class, "httpclient", null);
        set(com.galbenix.gq.manager.BitmapHelper.class, "bitmapUtils", null);
        set(com.galbenix.gq.util.MaskUtils.class, "dialog", null);
        User.setCurrentUser(null);
        set(com.galbenix.gq.activity.BaseActivity.class, "activities", new java.util.LinkedList<Object>());
        MainActivity.stores.clear();
        SelectActivity.selectedGender = "";
        SelectActivity.selectedBrandCode = "";
        MainActivity.pendingMenu = MainActivity.Seleted.NONE;
        com.galbenix.gq.bean.Store.getMyLocation().setmLatLng(null);
        com.galbenix.gq.bean.Store.getCustomPoint().setmLatLng(null);
        try {
            Field f = com.galbenix.gq.manager.FragmentFactory.class.getDeclaredField("fragments");
            f.setAccessible(true);
            ((android.util.SparseArray<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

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
