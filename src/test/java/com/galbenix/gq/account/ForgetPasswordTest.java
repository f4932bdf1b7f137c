/*
 * Runs the forgotten-password flow from the login screen's link. It requests a code, then submits
 * that code with a new password. On the same LoginActivity it then shows that the old password is
 * refused and the new one opens MainActivity.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertTrue;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.ForgetPasswordActivity;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;

import gqapi.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgetPasswordTest extends AppTest {

    @Test
    public void resetPasswordReplacesTheOldOne() {
        LoginActivity login = Ui.login();
        click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                Ui.awaitStarted(login, ForgetPasswordActivity.class)).setup().get();
        type(forget, R.id.et_phone, "13800138002");
        click(forget, R.id.btn_send_code);
        awaitToast("发送成功");
        // lastCode reads back the code the local server issued for that number, so the exact
        // issued code is typed.
        type(forget, R.id.et_vercode, ApiServer.lastCode("13800138002"));
        type(forget, R.id.et_password, "newpass88");
        type(forget, R.id.et_repassword, "newpass88");
        click(forget, R.id.btn_submit);
        awaitToast("密码已重置，请登录");
        assertTrue(forget.isFinishing());

        // The earlier password is tried first. The failure toast shows the reset took effect on
        // the server.
        type(login, R.id.et_username, "13800138002");
        type(login, R.id.et_password, "gq223456");
        click(login, R.id.btn_login);
        awaitToast("账号或密码错误");
        type(login, R.id.et_password, "newpass88");
        click(login, R.id.btn_login);
        // Reaching MainActivity with the new password closes the check.
        Ui.awaitStarted(login, MainActivity.class);
    }
}
