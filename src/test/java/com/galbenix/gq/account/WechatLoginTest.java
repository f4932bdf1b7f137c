/*
 * Drives the WeChat button on LoginActivity after Wechat.signIn has been given an openid, token,
 * name and sex. A bound openid signs in to its phone account. With no sign-in, authorization
 * fails. An unbound openid opens ThirdPartyActivity and carries the WeChat data as extras.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import cn.sharesdk.wechat.friends.Wechat;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.ThirdPartyActivity;
import com.galbenix.gq.bean.User;

import org.junit.After;
import org.junit.Test;

public class WechatLoginTest extends AppTest {

    @After
    public void signOut() {
        // Runs after each test, so the next test starts without the sign-in made here.
        Wechat.signOut();
    }

    @Test
    public void boundWechatSignsIn() {
        Wechat.signIn("oWX_gq_demo_0001", "wx-token", "Demo", "m", null);
        LoginActivity login = Ui.login();
        click(login, R.id.wechat);

        Ui.awaitStarted(login, MainActivity.class);
        assertEquals("13800138001", User.getCurrentUser().getMobile());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getString("token", "").isEmpty());
    }

    @Test
    public void unboundWechatGoesToBindingAndNoAccountIsAnError() {
        LoginActivity login = Ui.login();
        click(login, R.id.wechat);
        awaitToast("授权失败");
        // A failed authorization leaves the login screen where it is and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        Wechat.signIn("oWX_new_0002", "wx-token2", "Newbie", "f", null);
        // A new LoginActivity is built for the second attempt, after the WeChat sign-in.
        login = Ui.login();
        click(login, R.id.wechat);
        Intent bind = Ui.awaitStarted(login, ThirdPartyActivity.class);
        assertEquals("oWX_new_0002", bind.getStringExtra("openid"));
        assertEquals("wx-token2", bind.getStringExtra("token"));
        assertEquals("Newbie", bind.getStringExtra("userName"));
        assertEquals("f", bind.getStringExtra("sex"));
        // Being sent to the binding screen signs no one in.
        assertNull(User.getCurrentUser());
    }
}
