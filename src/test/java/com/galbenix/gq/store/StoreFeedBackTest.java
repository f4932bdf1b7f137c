/*
 * Setup signs the seed user in, opens store 3's detail and builds the feedback activity that its
 * entry started. The tests then submit text and check the toast and whether the screen finished,
 * for a sent text, a blank text and a stopped API.
 */
package com.galbenix.gq.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.activity.StoreDetailFeedBackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Feedback on a store's details. */
public class StoreFeedBackTest extends StoreTestBase {

    private StoreDetailFeedBackActivity feedBack;

    @Before
    public void openFeedBack() throws Exception {
        signIn("13800138001", "gq123456");
        StoreDetailActivity detail = openStore(3);
        detail.findViewById(R.id.tv_feed_info).performClick();
        // Under Robolectric the click only records the start request, so building from that intent
        // and calling setup is what creates and resumes the screen.
        feedBack = Robolectric.buildActivity(StoreDetailFeedBackActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedBackIsSentThenScreenCloses() {
        ((EditText) feedBack.findViewById(R.id.fed_content)).setText("电话已经换了");
        feedBack.findViewById(R.id.fl_point).performClick();
        awaitToast("提交成功，谢谢您的反馈");
        assertTrue(feedBack.isFinishing());
    }

    @Test
    public void blankFeedBackRefusedAndNetworkErrorKeepsScreen() {
        EditText content = feedBack.findViewById(R.id.fed_content);
        // Spaces alone count as empty: the prompt toast appears and nothing is sent.
        content.setText("  ");
        feedBack.findViewById(R.id.fl_point).performClick();
        awaitToast("请填写反馈的内容");

        content.setText("地址不对");
        api.stop();
        feedBack.findViewById(R.id.fl_point).performClick();
        awaitToast("网络错误，提交失败");
        assertFalse(feedBack.isFinishing());
    }
}
