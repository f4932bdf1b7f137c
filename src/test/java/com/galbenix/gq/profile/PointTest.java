/*
 * Tests the score on the points screen, opened from the main menu. signInAtStore raises the score
 * with the app's own sign-in post and blocks until its success callback sets a flag. Its error
 * callback is empty, so a failed post leaves the flag unset and the wait is never met. The second
 * test then stops the server and expects the network toast, with the last score still shown.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.PointActivity;
import com.galbenix.gq.manager.HttpHelper;

import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** Points, the menu's score entry: the score from user/me. */
public class PointTest extends AppTest {

    private static String score(PointActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_score)).getText().toString();
    }

    /** Signs in at store 1 with the app's call, as the store screen does. */
    private static void signInAtStore() {
        // A one-element array lets the callback lambda set the flag, because a captured local must
        // be effectively final.
        boolean[] done = {false};
        HttpHelper.getHttpHelper().sendPost(HttpHelper.SIGNIN,
                Collections.singletonList(new BasicNameValuePair("store", "1")), json -> done[0] = true, e -> {
                });
        await(() -> done[0]);
    }

    @Test
    public void showsTheScoreAStoreSignInRaises() {
        MainActivity main = Screens.login("13800138001", "gq123456");
        // The account starts at 30; one store sign-in adds 10, so a new points screen must reach
        // 40.
        assertEquals("30", score(Screens.menu(main, R.id.score_layout, PointActivity.class)));
        signInAtStore();
        PointActivity screen = Screens.menu(main, R.id.score_layout, PointActivity.class);
        await(() -> "40".equals(score(screen)));
    }

    @Test
    public void serverDownShowsItsToastAndTheLastKnownScore() {
        MainActivity main = Screens.login("13800138001", "gq123456");
        signInAtStore();
        PointActivity first = Screens.menu(main, R.id.score_layout, PointActivity.class);
        await(() -> "40".equals(score(first)));
        api.stop();
        // The server is down, so the new screen's 40 is the score kept from the earlier visit, not
        // a fresh reply.
        PointActivity screen = Screens.menu(main, R.id.score_layout, PointActivity.class);
        awaitToast("网络异常，请检查网络信息后重新进入");
        assertEquals("40", score(screen));
    }
}
