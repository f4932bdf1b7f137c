/*
 * Builds a Panel by hand the way inflation would. The attributes name the handle and content child
 * ids and the closed and open handle colours. The children are added, then onFinishInflate is
 * invoked so the Panel can look up both children. Two taps on the handle follow, and each is
 * checked for the listener call, the content visibility and the handle colour.
 */
package com.galbenix.gq.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.ui.Panel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The slide-out panel (ui/Panel), as a layout inflates it: a tap on its plain handle opens and closes it. */
public class PanelTest extends AppTest {

    @Test
    public void tappingThePlainHandleOpensThenClosesAndTellsWhich() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The handle and content attributes refer to the ids given to the two children below; the
        // closed background is black and the open one is white.
        Panel panel = new Panel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.handle, "@id/point").addAttribute(R.attr.content, "@id/ll")
                .addAttribute(R.attr.closedBackground, "#ff000000").addAttribute(R.attr.openBackground, "#ffffffff").build());
        View handle = new View(activity);
        handle.setId(R.id.point);
        View content = new View(activity);
        content.setId(R.id.ll);
        panel.addView(handle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50));
        panel.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300));
        // onFinishInflate is protected, so it is reached by reflection; Method.invoke dispatches
        // virtually, which runs Panel's override.
        Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(panel);
        List<String> told = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        panel.setOnPanelListener(new Panel.PanelListener() {
            @Override public void onPanelOpened(Panel p) { told.add("opened"); }
            @Override public void onPanelClosed(Panel p) { told.add("closed"); }
        });
        activity.setContentView(panel);
        // Attaching the panel and letting time pass lays it out, so the handle really covers the
        // point (10, 10) that the taps use.
        later(100);

        for (String state : new String[] {"opened", "closed"}) {
            long now = SystemClock.uptimeMillis();
            // (10, 10) falls inside the handle, which is the first child and 50 px tall.
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            later(100);
            // The up event has the same down time and point, 100 ms later, which makes it a tap
            // rather than a drag.
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            // A second of frames lets the open or close animation finish before its listener call
            // and end state are checked.
            frames(panel.getRootView(), 1000);
            expected.add(state);
            // expected grows by one entry per round: ["opened"] after the first tap, then
            // ["opened", "closed"], so a missing or repeated callback fails.
            assertEquals(expected, told);
            assertEquals(state.equals("opened") ? View.VISIBLE : View.GONE, content.getVisibility());
            // The handle takes the openBackground colour (0xffffffff) while open and the
            // closedBackground colour (0xff000000) while closed.
            assertEquals(state.equals("opened") ? 0xffffffff : 0xff000000, ((ColorDrawable) handle.getBackground()).getColor());
        }
    }
}
