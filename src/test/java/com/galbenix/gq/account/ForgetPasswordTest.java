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
        Ui.click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                Ui.awaitStarted(login, ForgetPasswordActivity.class)).setup().get();
        Ui.type(forget, R.id.et_phone, "13800138002");
        Ui.click(forget, R.id.btn_send_code);
        awaitToast("发送成功");
        Ui.type(forget, R.id.et_vercode, ApiServer.lastCode("13800138002"));
        Ui.type(forget, R.id.et_password, "newpass88");
        Ui.type(forget, R.id.et_repassword, "newpass88");
        Ui.click(forget, R.id.btn_submit);
        awaitToast("密码已重置，请登录");
        assertTrue(forget.isFinishing());

        Ui.type(login, R.id.et_username, "13800138002");
        Ui.type(login, R.id.et_password, "gq223456");
        Ui.click(login, R.id.btn_login);
        awaitToast("账号或密码错误");
        Ui.type(login, R.id.et_password, "newpass88");
        Ui.click(login, R.id.btn_login);
        Ui.awaitStarted(login, MainActivity.class);
    }
}
