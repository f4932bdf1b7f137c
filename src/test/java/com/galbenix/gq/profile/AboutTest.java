/*
 * Opens the about screen with Robolectric and checks its action bar title. Clicking the back frame
 * runs its listener at once, so the screen is already finishing when the next assertion reads it.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTest {

    @Test
    public void showsItsTitleAndBackCloses() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", ((TextView) screen.findViewById(R.id.tv_actionbar_title)).getText().toString());
        screen.findViewById(R.id.fl_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
