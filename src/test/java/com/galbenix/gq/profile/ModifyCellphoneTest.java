package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.ModifyCellphoneActivity;

import gqapi.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change phone number: the code is sent to a good number, the button counts down. */
public class ModifyCellphoneTest extends AppTest {

    private static String button(ModifyCellphoneActivity screen) {
        return ((TextView) screen.findViewById(R.id.get_vercode)).getText().toString();
    }

    @Test
    public void goodNumberGetsACodeAndTheButtonCountsDown() {
        ModifyCellphoneActivity screen = Robolectric.buildActivity(ModifyCellphoneActivity.class).setup().get();
        type(screen, R.id.phone_numbers, "13912345678");
        click(screen, R.id.get_vercode);
        awaitToast("发送成功");
        assertEquals(6, ApiServer.lastCode("13912345678").length());
        Screens.settle(screen);
        assertEquals("59秒", button(screen));
        assertFalse(screen.findViewById(R.id.get_vercode).isClickable());
    }

    @Test
    public void badNumberAndEmptyFieldsAreRefused() {
        ModifyCellphoneActivity screen = Robolectric.buildActivity(ModifyCellphoneActivity.class).setup().get();
        type(screen, R.id.phone_numbers, "1391234");
        click(screen, R.id.get_vercode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.lastCode("1391234"));

        type(screen, R.id.phone_numbers, "");
        click(screen, R.id.vercode_btn);
        assertEquals("电话号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.phone_numbers, "13912345678");
        click(screen, R.id.vercode_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
