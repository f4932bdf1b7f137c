/*
 * Tests the feedback screen in two ways. Without signing in, it edits the text field and checks
 * that the character counter and the send icon's background drawable follow each change. After
 * signing in, it checks that an empty submit is refused and that a filled submit is accepted,
 * after which the screen closes. Each test builds a new activity.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** App feedback: counter and send icon follow the typing; send posts it; back closes. */
public class FeedBackTest extends AppTest {

    @Test
    public void countAndSendIconFollowTheText() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) screen.findViewById(R.id.feed_content);
        TextView count = (TextView) screen.findViewById(R.id.current_number);

        // Three characters are appended, so the counter shows the character count "3" and the icon
        // is the active one.
        content.append("很好用");
        assertEquals("3", count.getText().toString());
        // getCreatedFromResId gives the resource the point view's background was made from, so the
        // icon state is checked by resource id and not by pixels.
        assertEquals(R.drawable.icon_send, shadowOf(screen.findViewById(R.id.point).getBackground()).getCreatedFromResId());

        content.getText().delete(2, 3); // text remains: still on
        assertEquals("2", count.getText().toString());
        assertEquals(R.drawable.icon_send, shadowOf(screen.findViewById(R.id.point).getBackground()).getCreatedFromResId());
        // Only an empty field switches the background to icon_send_2; any text, even one
        // character, keeps icon_send.
        content.getText().clear();
        assertEquals(R.drawable.icon_send_2, shadowOf(screen.findViewById(R.id.point).getBackground()).getCreatedFromResId());

        screen.findViewById(R.id.fl_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedBackIsSentForTheUserThenScreenCloses() {
        signIn("13800138001", "gq123456");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submitting before typing must first raise the empty-content toast; only the second
        // submit, with text, reaches the server.
        click(screen, R.id.fl_point);
        awaitToast("请填写反馈的内容");
        type(screen, R.id.feed_content, "希望多些品牌");
        click(screen, R.id.fl_point);
        awaitToast("提交成功，谢谢您的反馈"); // the back end keeps it only for a signed-in user
        assertTrue(screen.isFinishing());
    }
}
