/*
 * Tests changing the signed-in user's mobile number against the ApiServer back end. The success
 * path starts on personal data and follows the intent it launched into the change screen. There it
 * asks for a code with sendCode, reads that code straight from the server, submits it, and then
 * returns RESULT_OK to personal data so the phone label refreshes. The refusal test goes through
 * the checks in order: a bad number format before any code is sent, an empty number, an empty
 * code, a wrong code, and a number that another account already uses. After all of these the
 * cached number must be unchanged.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.ModifyCellphoneActivity;
import com.galbenix.gq.activity.PersonalDataActivity;
import com.galbenix.gq.bean.User;

import gqapi.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change phone number, from personal data: a code for the new number, then the user's update call. */
public class ModifyCellphoneTest extends AppTest {

    /** Asks for a code for the number, as the user does; the code the back end made. */
    private static String sendCode(ModifyCellphoneActivity screen, String mobile) {
        // The success toast shows the server has answered the send request, so lastCode is read
        // only after a code is stored for this number.
        type(screen, R.id.phone_numbers, mobile);
        click(screen, R.id.get_vercode);
        awaitToast("发送成功");
        return ApiServer.lastCode(mobile);
    }

    @Test
    public void newNumberWithItsCodeIsSavedAndShownOnPersonalData() {
        signIn("13800138002", "gq223456");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        TextView phone = data.findViewById(R.id.phone_name);
        assertEquals("13800138002", phone.getText().toString());
        click(data, R.id.phone_rl);
        // The intent personal data started is reused to build the screen, so that receiveResult
        // below matches it to the pending request.
        Intent intent = Screens.next(data, ModifyCellphoneActivity.class);
        ModifyCellphoneActivity screen = Robolectric.buildActivity(ModifyCellphoneActivity.class, intent).setup().get();
        String code = sendCode(screen, "13912345678");
        // A null here would mean no code was stored for the number; six characters is the length
        // the back end issues.
        assertEquals(6, code.length());
        Screens.settle(screen); // the button counts down
        // After one settle the button shows 59 seconds left and cannot be clicked, so no second
        // code can be requested during the countdown.
        assertEquals("59秒", ((TextView) screen.findViewById(R.id.get_vercode)).getText().toString());
        assertFalse(screen.findViewById(R.id.get_vercode).isClickable());
        type(screen, R.id.vercode_et, code);
        click(screen, R.id.vercode_btn);
        awaitToast("手机号修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("13912345678", User.getCurrentUser().getMobile());
        // Returning RESULT_OK makes personal data reread the current user. The phone view taken
        // earlier is the same instance, so its new text shows the refresh.
        shadowOf(data).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("13912345678", phone.getText().toString());
    }

    @Test
    public void badNumberEmptyFieldsWrongCodeAndTakenNumberAreRefused() {
        signIn("13800138002", "gq223456");
        ModifyCellphoneActivity screen = Robolectric.buildActivity(ModifyCellphoneActivity.class).setup().get();
        type(screen, R.id.phone_numbers, "1391234");
        click(screen, R.id.get_vercode);
        // The format check runs locally and at once, so the latest toast is read without waiting,
        // and the server holds no code for the short number.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.lastCode("1391234"));

        // Submit checks the number first, then the code: with both fields empty, only the
        // empty-number message appears.
        type(screen, R.id.phone_numbers, "");
        click(screen, R.id.vercode_btn);
        assertEquals("电话号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.phone_numbers, "13912345678");
        click(screen, R.id.vercode_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String code = sendCode(screen, "13800138001"); // another account's number
        // Appending a digit gives a code that cannot match, which produces the server's wrong-code
        // reply. The real code then passes that check and fails because the number is already
        // taken.
        type(screen, R.id.vercode_et, code + "0");
        click(screen, R.id.vercode_btn);
        awaitToast("验证码错误");
        type(screen, R.id.vercode_et, code);
        click(screen, R.id.vercode_btn);
        awaitToast("该手机号已注册");
        // A refused change keeps the screen open and leaves the cached user's number as it was.
        assertFalse(screen.isFinishing());
        assertEquals("13800138002", User.getCurrentUser().getMobile());
    }
}
