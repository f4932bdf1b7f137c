/*
 * Tests of binding a WeChat account to the signed-in user. open logs in, opens personal data from
 * the menu, taps account_rl and follows to the binding screen. state reads the binding_wechat
 * text, which changes once the server's state arrives, so tests wait on it with await. Each result
 * is then checked on the server through auth/validateMobile.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.PersonalDataActivity;
import com.galbenix.gq.activity.ThridPartyBindingActivity;

import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** WeChat binding, opened from personal data; its state comes from user/me. */
public class WechatBindingTest extends AppTest {
    @After
    public void signOut() {
        // Wechat.signIn is called statically, so signing out after each test keeps one test's
        // account from reaching the next.
        Wechat.signOut();
    }

    /** The binding screen; its layout shows "未绑定" until the state from the server comes in. */
    private ThridPartyBindingActivity open(String mobile, String password) {
        PersonalDataActivity page = Screens.menu(Screens.login(mobile, password), R.id.user_layout,
                PersonalDataActivity.class);
        click(page, R.id.account_rl);
        return Screens.follow(page, ThridPartyBindingActivity.class);
    }

    private static String state(ThridPartyBindingActivity screen) {
        return ((TextView) screen.findViewById(R.id.binding_wechat)).getText().toString();
    }

    /** Whether the server has a WeChat account bound to the mobile (auth/validateMobile). */
    private static boolean weixinBound(String mobile) {
        // A plain substring test on the reply: it matches only that exact spelling, with no
        // spaces.
        return http("POST", "auth/validateMobile", "mobile=" + mobile).contains("\"weixin\":true");
    }

    @Test
    public void bindsTheSignedInWechatAccount() {
        ThridPartyBindingActivity screen = open("13800138002", "gq223456");
        assertEquals("未绑定", state(screen));
        // The account is signed in before the tap, so the binding uses it.
        Wechat.signIn("oWX_gq_test_0002", "wx-token-2", "红", "f", "http://example.invalid/h.png");
        click(screen, R.id.bind_wechat_rl);
        await(() -> "已绑定".equals(state(screen)));
        assertTrue(weixinBound("13800138002"));
    }

    @Test
    public void unbindsAfterTheDialog() {
        ThridPartyBindingActivity screen = open("13800138001", "gq123456");
        await(() -> "已绑定".equals(state(screen)));
        click(screen, R.id.bind_wechat_rl);
        // The dialog's confirm row carries out the unbinding, and the text then changes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.bind_sure_rl).performClick();
        await(() -> "未绑定".equals(state(screen)));
        assertFalse(weixinBound("13800138001"));
    }

    @Test
    public void noWechatAccountIsReported() {
        ThridPartyBindingActivity screen = open("13800138002", "gq223456");
        // No account is signed in here, so the tap reports the toast instead of binding.
        click(screen, R.id.bind_wechat_rl);
        awaitToast("未安装微信客户端，无法使用微信");
        assertEquals("未绑定", state(screen));
    }
}
