/*
 * Drives ThirdPartyActivity with the extras LoginActivity passes for a WeChat openid that has no
 * account. Sending a code checks the typed phone against the local server. A number with an
 * account shows only the code field, and a new number also shows two password fields. A number
 * already bound to WeChat is refused and gets no code. Completing then binds or creates the
 * account and opens MainActivity. A failing back end must lift the loading mask and say why.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.ThirdPartyActivity;
import com.galbenix.gq.bean.User;

import com.sun.net.httpserver.HttpServer;

import gqapi.ApiServer;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone to a WeChat account, the screen LoginActivity opens for an unbound openid. */
public class ThirdPartyTest extends AppTest {

    private static ThirdPartyActivity bindScreen(String phone) {
        // These extras match what WechatLoginTest checks LoginActivity puts on the binding intent
        // for this openid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdPartyActivity.class)
                .putExtra("openid", "oWX_new_0002").putExtra("token", "wx-token2")
                .putExtra("userName", "Newbie").putExtra("sex", "f");
        ThirdPartyActivity bind = Robolectric.buildActivity(ThirdPartyActivity.class, intent).setup().get();
        type(bind, R.id.third_phone_number, phone);
        // Only clicks send; each caller waits for the outcome toast itself, because a refused
        // number gives a different one.
        click(bind, R.id.send_vercode);
        return bind;
    }

    private static int visibility(ThirdPartyActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void phoneWithAccountGetsWechatBound() {
        ThirdPartyActivity bind = bindScreen("13800138002");
        awaitToast("发送成功");
        // An existing account shows the code row and the complete button, and the first password
        // row stays gone.
        assertEquals(View.VISIBLE, visibility(bind, R.id.code_rl));
        assertEquals(View.VISIBLE, visibility(bind, R.id.complete));
        assertEquals(View.GONE, visibility(bind, R.id.validate_pwd_rl1));
        type(bind, R.id.third_vercode, ApiServer.lastCode("13800138002"));
        click(bind, R.id.complete);

        Ui.awaitStarted(bind, MainActivity.class);
        User user = User.getCurrentUser();
        assertEquals("13800138002", user.getMobile());
        // The WeChat passport is expected at index 1 of the user's passports.
        assertEquals("weixin", user.getPassports().get(1).getProtocol());
    }

    /** Completes the binding; waits for the mask to go and checks what the user is told. */
    private static void completeUnmasked(ThirdPartyActivity bind, String told) {
        // The mask is captured right after the click, while the request is in flight, so the wait
        // is on that dialog and not a later one.
        click(bind, R.id.complete);
        Dialog mask = ShadowDialog.getLatestDialog();
        await(() -> !mask.isShowing());
        assertEquals(told, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backEndDownOrNoJsonLiftsTheMaskAndTells() throws IOException {
        // Both branches run: the first number completes with the code only, and the second also
        // needs the passwords typed below.
        for (String phone : new String[] {"13800138002", "13900139001"}) { // with code only, with password
            ThirdPartyActivity bind = bindScreen(phone);
            awaitToast("发送成功");
            type(bind, R.id.third_vercode, ApiServer.lastCode(phone));
            type(bind, R.id.validate_pwd, "secret123");
            type(bind, R.id.validate_repwd, "secret123");
            // With the server stopped, the completing request fails at the connection.
            api.stop();
            completeUnmasked(bind, "网络异常,操作失败");
            // Next, a server on the same port answers 200 with HTML, a reply that cannot be read
            // as JSON.
            HttpServer noJson = Ui.serve("<html>busy</html>");
            try {
                completeUnmasked(bind, "数据错误,操作失败");
            } finally {
                noJson.stop(0);
            }
            // A new server is started and stored in api, so the next round and stopApi both use
            // it.
            api = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }

    @Test
    public void phoneWithWechatAlreadyIsRefused() {
        ThirdPartyActivity bind = bindScreen("13800138001");
        awaitToast("此帐号已绑定微信");
        // A refused number shows neither the code row nor the complete button, and the server
        // issued no code for it.
        assertEquals(View.GONE, visibility(bind, R.id.code_rl));
        assertEquals(View.GONE, visibility(bind, R.id.complete));
        assertNull(ApiServer.lastCode("13800138001"));
    }

    @Test
    public void newPhoneNeedsValidPasswordsAndCreatesAccount() {
        ThirdPartyActivity bind = bindScreen("13900139001");
        awaitToast("发送成功");
        assertEquals(View.VISIBLE, visibility(bind, R.id.validate_pwd_rl1));
        assertEquals(View.VISIBLE, visibility(bind, R.id.validate_pwd_rl2));
        Button code = (Button) bind.findViewById(R.id.send_vercode);
        // After the send, the button shows the countdown text and cannot be clicked. Advancing 60
        // s of looper time ends the countdown: the label changes and the button can be clicked
        // again.
        assertEquals("60秒", code.getText().toString());
        assertFalse(code.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新验证", code.getText().toString());
        assertTrue(code.isClickable());

        type(bind, R.id.third_vercode, ApiServer.lastCode("13900139001"));
        click(bind, R.id.complete);
        // The checks run in order: empty password, then fewer than eight characters, then a
        // mismatch. Each toast comes synchronously from the click, with no request made.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.validate_pwd, "short");
        click(bind, R.id.complete);
        assertEquals("密码最少8位", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.validate_pwd, "secret123");
        type(bind, R.id.validate_repwd, "secret124");
        click(bind, R.id.complete);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        type(bind, R.id.validate_repwd, "secret123");
        click(bind, R.id.complete);
        Ui.awaitStarted(bind, MainActivity.class);
        assertEquals("13900139001", User.getCurrentUser().getMobile());
        // The new account takes its nickname from the userName extra.
        assertEquals("Newbie", User.getCurrentUser().getNikeName());
    }
}
