/*
 * Drives the WeChat sign-up page and the third-party login screen in Robolectric. signupPage signs
 * in a WeChat account and builds a SignupPage whose updater stores the submitted UserInfo in the
 * one-slot field and returns the test's verdict. It then shows the page and creates the
 * FakeActivityHost from the intent that show() started. edit() fills in a row through the dialog
 * it opens, and the other tests use both helpers. After each test, signOut drops the account so
 * the next test starts signed out.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.UserInfo;
import com.galbenix.gq.wxapi.SignupPage;
import com.galbenix.gq.wxapi.ThridPartyLoginActivity;
import com.mob.tools.FakeActivityHost;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WxapiPagesTest extends AppTest {

    /**
     * A one-slot array, so the updater lambda can hand back the UserInfo the page submits; it
     * stays null until a submit reaches the updater.
     */
    private final UserInfo[] submitted = new UserInfo[1];

    @After
    public void signOut() {
        // Runs after every test, so the account that signupPage signs in never leaks into the next
        // test.
        Wechat.signOut();
    }

    @Test
    public void thirdPartyLoginShowsItsLayout() {
        Activity a = Robolectric.buildActivity(ThridPartyLoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.third_phone_number));
        assertNotNull(a.findViewById(R.id.send_vercode));
    }

    /** SignupPage for a signed-in WeChat account, shown through the FakeActivity host. */
    private Activity signupPage(boolean accepts) {
        // The "m" gender shows as the male label, and the id feeds the "USER ID : " note; both are
        // asserted in signupPageShowsEditsAndSubmits.
        Wechat.signIn("oWX_x", "wx-token", "Nick", "m", null);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // The listener does nothing: the test observes the outcome only through the updater and
        // the toast.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
            }

            public void onError(Platform p, int action, Throwable t) {
            }

            public void onCancel(Platform p, int action) {
            }
        });
        wechat.showUser(null);
        SignupPage page = new SignupPage();
        page.setPlatform(wechat);
        page.setUserInfo(new UserInfo());
        // The updater's return value picks the branch under test: true leads to the success toast
        // and a finishing host, false to the failure toast with the page left open.
        page.setUserInfoUpdater(info -> {
            submitted[0] = info;
            return accepts;
        });
        // show() only starts an activity, so the page draws nothing until Robolectric builds the
        // FakeActivityHost from that started intent.
        page.show(RuntimeEnvironment.getApplication(), null);
        return Robolectric.buildActivity(FakeActivityHost.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void edit(Activity a, int row, String value) {
        // Clicking a row opens its edit dialog, so the latest dialog is the one this click
        // created.
        a.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ev_info)).setText(value);
        // Save writes the typed text back into the row's TextView, which the tests then read
        // through text().
        dialog.findViewById(R.id.dialog_btn_save).performClick();
    }

    @Test
    public void signupPageShowsEditsAndSubmits() {
        Activity host = signupPage(true);
        assertEquals("Nick", text(host, R.id.tv_user_name));
        assertEquals("男", text(host, R.id.tv_user_gender));
        assertEquals("USER ID : oWX_x", text(host, R.id.tv_user_note));

        edit(host, R.id.rl_name, "Neo");
        edit(host, R.id.rl_note, "hello");
        // The gender row opens a picker dialog, and tapping rl_girl in it switches the label to
        // the female one.
        host.findViewById(R.id.rl_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_girl).performClick();
        assertEquals("Neo", text(host, R.id.tv_user_name));
        assertEquals("女", text(host, R.id.tv_user_gender));
        assertEquals("hello", text(host, R.id.tv_user_note));

        host.findViewById(R.id.tv_ensure).performClick();
        // Idling the main looper runs what the page posted after the ensure tap, so the submitted
        // info, the toast and the finishing state exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Neo", submitted[0].getUserName());
        // The gender picked in the dialog arrives as the enum value, not as the label text.
        assertEquals(UserInfo.Gender.GIRL, submitted[0].getUserGender());
        assertEquals("hello", submitted[0].getUserNote());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void signupPageWithoutPlatformOpensAndSkipsAPickWithoutRow() {
        UserInfo info = new UserInfo();
        info.setUserName("Ann");
        info.setUserIcon("http://127.0.0.1:2337/none.png");
        SignupPage page = new SignupPage();
        page.setUserInfo(info);
        // No setPlatform call: the page must open from a UserInfo alone.
        page.show(RuntimeEnvironment.getApplication(), null);
        Activity host = Robolectric.buildActivity(FakeActivityHost.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("Ann", text(host, R.id.tv_user_name));

        host.findViewById(R.id.rl_icon).performClick(); // the gallery has no row for what it returns
        // The icon row starts a picker for a result, and the intent it used is reused so the
        // result goes back to the same request.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The page survives a picked item it cannot look up and stays open.
        assertFalse(host.isFinishing());
    }

    @Test
    public void refusedSignupStaysOpen() {
        Activity host = signupPage(false);
        host.findViewById(R.id.tv_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused update shows the failure toast and does not finish the host.
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }
}
