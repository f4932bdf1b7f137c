/*
 * Tests the side menu in the main map's drawer. The drawer shows the signed-in user's name and
 * phone, and the avatar is downloaded into the icon folder and shown from that file. Each menu
 * entry starts its screen only after the drawer has closed. A user without an avatar gets the
 * default drawable, and closing the drawer without picking an entry starts nothing.
 */
package com.galbenix.gq.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.AboutActivity;
import com.galbenix.gq.activity.FeedBackActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.MyCollectionActivity;
import com.galbenix.gq.activity.PersonalDataActivity;
import com.galbenix.gq.activity.PointActivity;
import com.galbenix.gq.activity.SettingActivity;
import com.galbenix.gq.util.FileUtils;

import gqapi.ApiServer;

import java.io.File;

import org.junit.Test;

/** The side menu in the main map's drawer. */
public class SideMenuTest extends MapTestSupport {

    @Test
    public void drawerShowsTheUserAndEachEntryOpensItsScreenOnceClosed() throws Exception {
        // startMain is enough here: the drawer does not need a location fix.
        MainActivity main = startMain("13800138001", "gq123456");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_drawer);
        main.findViewById(R.id.fl_back).performClick();
        frames(main, 700);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.fl_drawer)));
        assertEquals("小明", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800138001", ((TextView) main.findViewById(R.id.user_email)).getText().toString());
        // the avatar comes from OSS into the icon folder and into the view
        ImageView avatar = (ImageView) main.findViewById(R.id.image_photo);
        File file = new File(FileUtils.getIconDir(), "u1.png");
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // The avatar bitmap must be decoded from the downloaded file, not from another source.
        assertEquals(file.getPath(), shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromPath());
        // The file must hold the server's whole object.
        assertEquals(ApiServer.object("headImg/u1.png").length, file.length());

        // Two parallel arrays: tapping entries[i] must start screens[i].
        int[] entries = {R.id.user_layout, R.id.hobby_layout, R.id.score_layout, R.id.setting_layout,
                R.id.feedback_layout, R.id.about_layout};
        Class<?>[] screens = {PersonalDataActivity.class, MyCollectionActivity.class, PointActivity.class,
                SettingActivity.class, FeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The previous entry closed the drawer, so each later entry first opens it again.
            if (i > 0) {
                main.findViewById(R.id.fl_back).performClick();
                frames(main, 700);
            }
            main.findViewById(entries[i]).performClick();
            assertNull(shadowOf(main).getNextStartedActivity()); // not before the drawer has closed
            frames(main, 700);
            assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.fl_drawer)));
            // Once the slide has ended, the entry's screen is the one started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void closingWithoutAnEntryOpensNothingAndNoAvatarShowsTheDefault() throws Exception {
        MainActivity main = startMain("13800138002", "gq223456");
        main.findViewById(R.id.fl_back).performClick();
        frames(main, 700);
        assertEquals("小红", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        ImageView avatar = (ImageView) main.findViewById(R.id.image_photo);
        // With no avatar, the view keeps the default user_icon drawable.
        assertEquals(R.drawable.user_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // The photo row is not one of the screen entries, and the final assert checks that no
        // screen was started.
        main.findViewById(R.id.photo_layout).performClick();
        frames(main, 700);
        main.findViewById(R.id.fl_back).performClick();
        frames(main, 700);
        main.findViewById(R.id.fl_back).performClick(); // the title button closes it again
        frames(main, 700);
        assertFalse(((DrawerLayout) main.findViewById(R.id.dl_drawer)).isDrawerOpen(main.findViewById(R.id.fl_drawer)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
