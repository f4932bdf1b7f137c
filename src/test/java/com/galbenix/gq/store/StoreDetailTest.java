/*
 * Tests of a store's detail screen, opened through openStore after signing in. The checks read the
 * texts a view shows, joined by '|', through shown. tab taps a tab's button and waits for its
 * fragment's view, and assertTip waits for a tip at the end of the bottom frame. Paging is driven
 * by drags and by calling the comment list's scroll listener directly. tab, text and back are
 * package-visible for the other store tests.
 */
package com.galbenix.gq.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.bean.Comments;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A map card's tap opens the store's detail with its three tabs. */
public class StoreDetailTest extends StoreTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn("13800138001", "gq123456");
    }

    @Test
    public void cardTapShowsStoreAndItsTabs() throws Exception {
        StoreDetailActivity detail = openStore(1);
        // The whole page in order: header, phones, feedback row, tab titles, then the discount
        // tab's rows.
        assertEquals("卢米耶 湖滨旗舰店|分享|奢侈品 男装 女装|评分：4分|签到|湖滨路12号|0571-87010001|0571-87010002"
                + "|门店信息有误？点此反馈|折扣|附近门店|评论|湖滨商圈会员日 全场9折|活动时间 2016-03-15 至 2016-03-20"
                + "|春季新品满2000减300|活动时间 2016-03-01 至 2016-04-30", shown(detail.findViewById(R.id.refresh_view)));
        ViewGroup discounts = detail.findViewById(R.id.ll_discount);
        // The first discount row has the mall icon and the second the plain one; icon reads the
        // resource the row's background was made from.
        assertEquals(R.drawable.icon_discountshop_detail_mall, icon(discounts.getChildAt(0)));
        assertEquals(R.drawable.icon_discountshop_detail, icon(discounts.getChildAt(1)));

        ListView comments = tab(detail, R.id.rb_comments, R.id.comments);
        assertTrue(shown(comments).startsWith("小明|2016-03-13|停车方便|阿杰|2016-03-12|导购很专业"));

        ListView nearby = tab(detail, R.id.rb_store, R.id.ll_discount);
        assertEquals(2, nearby.getCount());
        String rows = shown(nearby);
        // Distances depend on position, so only their form is checked: a digit, a point, one or
        // two digits, then km.
        assertTrue(rows, rows.matches("卢米耶 武林店\\|杭州市上城区武林广场1号\\|\\d\\.\\d\\d?km"
                + "\\|卢米耶 城北店\\|杭州市上城区莫干山路500号\\|\\d\\.\\d\\d?km"));
        // A nearby store opens in the same detail; the first back returns to the previous store
        // without finishing, and only a second back finishes.
        nearby.getChildAt(0).performClick();
        loaded(detail);
        assertEquals("卢米耶 武林店", text(detail, R.id.tv_store_name));
        assertEquals("武林广场1号", text(detail, R.id.tv_address));

        back(detail);
        loaded(detail);
        assertEquals("卢米耶 湖滨旗舰店", text(detail, R.id.tv_store_name));
        assertFalse(detail.isFinishing());
        back(detail);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void phonesShowEachNumberAndHideNullParts() throws Exception {
        StoreDetailActivity detail = openStore(2); // contact1 and contact2
        assertEquals("0571-87010003|13900000004", shown(detail.findViewById(R.id.llll)));
        detail = openStore(3); // "null,0571-87010005"
        // A null part leaves its phone view empty, and a null contact2 leaves a single number.
        assertEquals("", text(detail, R.id.tv_phone));
        assertEquals("0571-87010005", text(detail, R.id.tv_phone2));
        detail = openStore(4); // contact2 "null"
        assertEquals("0571-87010006", shown(detail.findViewById(R.id.llll)));
    }

    @Test
    public void tabsShowTipsWhenEmptyOrServerGone() throws Exception {
        StoreDetailActivity detail = openStore(8); // no promos, comments or other store of its brand
        assertEquals("暂无折扣信息", shown(detail.findViewById(R.id.fl_bottom)));
        assertTip(detail, R.id.rb_comments, "暂无评论信息");
        assertTip(detail, R.id.rb_store, "未找到附近的同品牌店");

        // With the server stopped, each tab shows its failure tip; the comments tab also toasts a
        // network error.
        api.stop();
        assertTip(detail, R.id.rb_zhekou, "查询折扣失败");
        assertTip(detail, R.id.rb_comments, "查询评论失败");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertTip(detail, R.id.rb_store, "查询失败");
    }

    @Test
    public void commentsLoadNextPageAtTheEndThenNoMore() throws Exception {
        StoreDetailActivity detail = openStore(1); // 13 approved comments and a newer pending one
        ListView comments = tab(detail, R.id.rb_comments, R.id.comments);
        // A page holds 10 rows; the pending comment is not listed, so all pages together give 13.
        assertEquals(10, comments.getCount());
        drag(detail, 160, 400, 40); // the page up, until the list fills the screen
        drag(detail, 160, 400, 40);
        dragToEnd(detail, comments);
        await(() -> comments.getCount() == 13);
        for (int i = 0; i < 13; i++) {
            Comments c = (Comments) comments.getItemAtPosition(i);
            // Newest first: row i's updatedAt day is 13 - i, zero-padded.
            assertEquals("2016-03-" + String.format("%02d", 13 - i), c.updatedAt.substring(0, 10));
        }
        dragToEnd(detail, comments);
        awaitToast("没有更多评论信息了");
        assertEquals(14, comments.getCount()); // the placeholder row after the last page
        comments.setSelection(13);
        // Once scrolled to, the placeholder row is made invisible.
        await(() -> comments.getChildAt(comments.getChildCount() - 1).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void flingAtTheEndLoadsTheNextPageOnce() throws Exception {
        StoreDetailActivity detail = openStore(1);
        ListView comments = tab(detail, R.id.rb_comments, R.id.comments);
        // Row 9 is the last of the first page.
        comments.setSelection(9);
        await(() -> comments.getLastVisiblePosition() == 9);
        AbsListView.OnScrollListener scroll = shadowOf(comments).getOnScrollListener();
        scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_FLING); // let go at the end
        scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // before the reply
        // Exactly 13 rows shows that the two state changes loaded the next page only once.
        await(() -> comments.getCount() == 13);
        comments.setSelection(12);
        await(() -> comments.getLastVisiblePosition() == 12);
        // At the last row, an idle state asks again and gets the no-more toast along with the
        // placeholder row.
        scroll.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitToast("没有更多评论信息了");
        assertEquals(14, comments.getCount());
    }

    private static void dragToEnd(StoreDetailActivity detail, ListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The drag runs from 5 pixels above the list's bottom to 5 pixels below its top, in window
        // coordinates, so the list scrolls toward its end.
        drag(detail, 160, at[1] + list.getHeight() - 5, at[1] + 5);
    }

    /** Checks a tab and waits until its fragment's view with the id is there. */
    @SuppressWarnings("unchecked")
    static <T extends View> T tab(StoreDetailActivity detail, int tabId, int viewId) {
        detail.findViewById(tabId).performClick();
        // A list must also have rows, so counts read right after are of loaded data; other views
        // only need to exist.
        await(() -> detail.findViewById(viewId) != null && (!(detail.findViewById(viewId) instanceof ListView)
                || ((ListView) detail.findViewById(viewId)).getCount() > 0));
        return (T) detail.findViewById(viewId);
    }

    private static void assertTip(StoreDetailActivity detail, int tabId, String tip) {
        detail.findViewById(tabId).performClick();
        await(() -> shown(detail.findViewById(R.id.fl_bottom)).endsWith(tip));
    }

    private static int icon(View discountRow) {
        return shadowOf(discountRow.findViewById(R.id.iv_icon).getBackground()).getCreatedFromResId();
    }

    static String text(StoreDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The back key, pressed and let go. */
    static void back(StoreDetailActivity detail) {
        // Down then up, as a real key press sends them.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
