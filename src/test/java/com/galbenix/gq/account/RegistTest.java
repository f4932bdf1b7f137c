/*
 * Covers RegistActivity reached from the login screen. It checks registering a new number with the
 * code the local server issued, the password checks that run before any request, the server's
 * wrong-code answer, and the phone checks on sending a code. registWithCode returns a screen that
 * already has a code sent, and each flow test completes it.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Button;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.RegistActivity;
import com.galbenix.gq.bean.User;

import gqapi.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistTest extends AppTest {

    /**
     * A number with no account on the local server, so registration can succeed.
     */
    private static final String PHONE = "13900139000";

    /** The register screen from the login screen's link, a code sent to PHONE. */
    private static RegistActivity registWithCode() {
        // The register screen is built from the intent LoginActivity queued, so it starts the way
        // the link starts it.
        LoginActivity login = Ui.login();
        click(login, R.id.tv_regist);
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
                Ui.awaitStarted(login, RegistActivity.class)).setup().get();
        type(regist, R.id.et_phone, PHONE);
        click(regist, R.id.btn_send_code);
        awaitToast("发送成功");
        return regist;
    }

    @Test
    public void newPhoneRegistersAndIsSignedIn() {
        RegistActivity regist = registWithCode();
        // The code is read only after the send succeeded, because the server creates it on that
        // request.
        type(regist, R.id.et_vercode, ApiServer.lastCode(PHONE));
        type(regist, R.id.et_password, "secret123");
        type(regist, R.id.et_repassword, "secret123");
        click(regist, R.id.btn_submit);

        Ui.awaitStarted(regist, MainActivity.class);
        assertEquals(PHONE, User.getCurrentUser().getMobile());
        // A new account ends signed in, just as a login does: username and token are saved and the
        // current user is set.
        assertEquals(PHONE, PreferenceManager.getDefaultSharedPreferences(regist).getString("username", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(regist).getString("token", "").isEmpty());
    }

    @Test
    public void passwordRulesRefuseBeforeRequestAndWrongCodeShowsServerMessage() {
        RegistActivity regist = registWithCode();
        type(regist, R.id.et_vercode, ApiServer.lastCode(PHONE));
        type(regist, R.id.et_password, "short");
        click(regist, R.id.btn_submit);
        // Eight characters is the minimum: "short" (5 characters) is refused, and "secret123" (9
        // characters) passes this check.
        assertEquals("密码最少8位", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_password, "secret123");
        type(regist, R.id.et_repassword, "secret124");
        click(regist, R.id.btn_submit);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any request, which shows as no mask dialog.
        assertNull(ShadowDialog.getLatestDialog());

        type(regist, R.id.et_repassword, "secret123");
        // A leading zero gives a code that differs from the issued one, so the server rejects it
        // rather than a local check.
        type(regist, R.id.et_vercode, "0" + ApiServer.lastCode(PHONE));
        click(regist, R.id.btn_submit);
        awaitToast("验证码错误");
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void sendCodeNeedsAMobileNumber() {
        // Built directly, without the login screen, because only the local phone checks are tested
        // and no request is made.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        click(regist, R.id.btn_send_code);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Five digits passes the empty check but fails the number-format check.
        type(regist, R.id.et_phone, "12345");
        click(regist, R.id.btn_send_code);
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        // no countdown started
        assertEquals("发送验证码", ((Button) regist.findViewById(R.id.btn_send_code)).getText().toString());
    }
}
