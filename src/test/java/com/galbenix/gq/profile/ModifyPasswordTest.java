/*
 * Tests the change-password screen, reached by logging in and going through personal data. open
 * builds that path. submit fills all three fields and clicks the button, so every call overwrites
 * any earlier input. One test changes the password and logs in again with the new one. The other
 * runs a table of inputs through the local checks in order, then sends a wrong old password to the
 * server.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.ModifyPasswordActivity;
import com.galbenix.gq.activity.PersonalDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password, opened from personal data. */
public class ModifyPasswordTest extends AppTest {

    private ModifyPasswordActivity open() {
        PersonalDataActivity page = Screens.menu(Screens.login("13800138002", "gq223456"), R.id.user_layout,
                PersonalDataActivity.class);
        click(page, R.id.pwd_rl);
        return Screens.follow(page, ModifyPasswordActivity.class);
    }

    private static void submit(ModifyPasswordActivity screen, String old, String fresh, String repeat) {
        type(screen, R.id.oldPwd_et, old);
        type(screen, R.id.newPwd_et, fresh);
        type(screen, R.id.repNewPwd_et, repeat);
        click(screen, R.id.pwd_btn);
    }

    @Test
    public void rightOldPasswordChangesIt() {
        ModifyPasswordActivity screen = open();
        submit(screen, "gq223456", "newpass88", "newpass88");
        awaitToast("密码修改成功");
        assertTrue(screen.isFinishing());
        // Logging in again with the new password shows that the server stored it.
        Screens.login("13800138002", "newpass88");
    }

    @Test
    public void checksRunInOrderAndAWrongOldPasswordIsReported() {
        ModifyPasswordActivity screen = open();
        String[][] cases = {
                {"", "", "", "请输入原密码"},
                {"gq223456", "", "", "请输入新密码"},
                {"gq223456", "short1", "", "密码最少8位"},
                {"gq223456", "newpass88", "", "请确认密码"},
                {"gq223456", "newpass88", "newpass89", "两次密码不同"},
        };
        // The local checks raise their toasts at once, so each case reads the latest toast
        // directly. Each row fixes the field the previous row left wrong, so only the next check
        // fails; the six-character "short1" is below the eight-character minimum.
        for (String[] c : cases) {
            submit(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // This is the only case that reaches the server, so it waits for the toast instead of
        // reading it at once.
        submit(screen, "wrong-old", "newpass88", "newpass88");
        awaitToast("原密码错误,请重试");
        assertFalse(screen.isFinishing());
    }
}
