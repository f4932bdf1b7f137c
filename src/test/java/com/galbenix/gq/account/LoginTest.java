/*
 * Checks LoginActivity's phone-and-password form against the local server. It covers a good
 * sign-in, the input checks that run before any request, and the two failure toasts for bad
 * credentials and for an unreachable server.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void phoneAndPasswordSignIn() {
        LoginActivity login = Ui.login();
        type(login, R.id.et_username, "13800138001");
        type(login, R.id.et_password, "gq123456");
        click(login, R.id.btn_login);

        // Waits instead of asserting at once, because the login reply arrives off the main thread.
        Ui.awaitStarted(login, MainActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        // Success shows in three places: the saved username, a non-empty token in the default
        // preferences, and the current user.
        assertEquals("13800138001", prefs.getString("username", null));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertEquals("13800138001", User.getCurrentUser().getMobile());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyPhoneOrPasswordSendsNothing() {
        LoginActivity login = Ui.login();
        // The toast is read with no waiting, which shows the empty-field checks run synchronously
        // inside the click.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "13800138001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // the request goes out together with the mask
        assertNull(ShadowDialog.getLatestDialog());
        // No started screen either: neither check let the flow get past validation.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndServerDownAreToldAndStay() {
        LoginActivity login = Ui.login();
        type(login, R.id.et_username, "13800138001");
        type(login, R.id.et_password, "wrong-pass");
        click(login, R.id.btn_login);
        awaitToast("账号或密码错误");

        // With the server stopped, the next attempt fails at the connection. It shows the
        // network-error toast and leaves the current user null.
        api.stop();
        type(login, R.id.et_password, "gq123456");
        click(login, R.id.btn_login);
        awaitToast("网络错误，登录失败");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(User.getCurrentUser());
    }
}
