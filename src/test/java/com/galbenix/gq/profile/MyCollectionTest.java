/*
 * Tests the collection screen opened from the main menu's hobby entry, which shows brands grouped
 * by kind in a pinned-header expandable list. The first test shows that with the server stopped
 * the list gets no adapter. After the server restarts, the screen fetches the brands and records
 * their update date in default preferences. The second test lets SelectActivity store the brands
 * first, then checks group order and expansion, the pinned header while the list scrolls, and that
 * tapping a brand marks only it as selected. pinned reads the header through reflection on a
 * private field.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.MyCollectionActivity;
import com.galbenix.gq.activity.SelectActivity;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.ui.PinnedHeaderExpandableListView;
import com.galbenix.gq.ui.SelectExpandableListView;

import gqapi.ApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My collection, the menu's hobby entry: the stored brands grouped by kind. */
public class MyCollectionTest extends AppTest {

    /** The title the pinned header shows. */
    private static String pinned(PinnedHeaderExpandableListView list) throws Exception {
        // getDeclaredField needs the exact name, so renaming pinnedHeader makes this helper throw
        // NoSuchFieldException.
        Field header = PinnedHeaderExpandableListView.class.getDeclaredField("pinnedHeader");
        header.setAccessible(true);
        return ((TextView) ((View) header.get(list)).findViewById(R.id.group)).getText().toString();
    }

    @Test
    public void onAFreshInstallTheBrandsAreFetchedAndKeptFirst() throws Exception {
        MainActivity main = Screens.login("13800138001", "gq123456");
        api.stop(); // offline: nothing to show, and no crash
        MyCollectionActivity offline = Screens.menu(main, R.id.hobby_layout, MyCollectionActivity.class);
        // The first toast shows that the failed fetch has been handled, so the null-adapter check
        // does not run ahead of the request.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertNull(((SelectExpandableListView) offline.findViewById(R.id.collection_list)).getExpandableListView().getExpandableListAdapter());

        // A new server on the default port serves the second visit, which is opened from the same
        // main screen.
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        MyCollectionActivity screen = Screens.menu(main, R.id.hobby_layout, MyCollectionActivity.class);
        PinnedHeaderExpandableListView list =
                ((SelectExpandableListView) screen.findViewById(R.id.collection_list)).getExpandableListView();
        // The adapter appears once the brands have loaded, so waiting for it is waiting for the
        // fetch; the server's brands form five groups.
        await(() -> list.getExpandableListAdapter() != null);
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // The updateDate saved in default preferences records that the brands are kept; its value
        // is the date the test server hands out.
        assertEquals("2016-03-01T00:00:00.000Z", PreferenceManager.getDefaultSharedPreferences(screen).getString("updateDate", ""));
    }

    @Test
    public void storedBrandsAreGroupedByKindAndATapSelectsOne() throws Exception {
        MainActivity main = Screens.login("13800138001", "gq123456");
        // the brand screen stores the server's brands (brand/findByDate)
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // A non-empty updateDate means SelectActivity has finished storing, so the collection
        // screen opens with the brands already stored.
        await(() -> !PreferenceManager.getDefaultSharedPreferences(select).getString("updateDate", "").isEmpty());

        MyCollectionActivity screen = Screens.menu(main, R.id.hobby_layout, MyCollectionActivity.class);
        PinnedHeaderExpandableListView list =
                ((SelectExpandableListView) screen.findViewById(R.id.collection_list)).getExpandableListView();
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        // Every group must start expanded; the titles are collected to check the order of the
        // kinds.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            assertTrue(list.isGroupExpanded(g));
            titles.add((String) groups.getGroup(g));
        }
        assertEquals(List.of("奢侈品", "时尚", "运动", "休闲", "化妆品"), titles);
        // the inactive brand is not stored
        assertEquals(2, ((List<?>) groups.getChild(1, 0)).size());

        // Idling the main looper lets the list lay out and set its pinned header before the header
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("奢侈品", pinned(list));
        // Selecting the flat position of group 1's header scrolls it to the top, so the pinned
        // header changes from the first kind's title to the second's.
        list.setSelection(list.getFlatListPosition(PinnedHeaderExpandableListView.getPackedPositionForGroup(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时尚", pinned(list));

        // With group 1 at the top, child view 0 is its header and child view 1 is its grid of
        // brands; the grid's second item is NORDIK.
        GridView grid = (GridView) list.getChildAt(1);
        Brand brand = (Brand) grid.getAdapter().getItem(1);
        assertEquals("NORDIK", brand.code);
        // The click redraws the grid, so the grid is looked up again before checking that only the
        // tapped icon is selected.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) list.getChildAt(1);
        assertTrue(grid.getChildAt(1).findViewById(R.id.iv_icon).isSelected());
        assertTrue(!grid.getChildAt(0).findViewById(R.id.iv_icon).isSelected());
    }
}
