/*
 * Covers SelectActivity, the brand filter, and how its result drives the main map's search.
 * SelectActivity shows brands from the local BrandDBManager table and lists them once its load
 * finishes. It reloads from the server when the stored updateDate differs from the server's.
 * Gender boxes and kind radios query the list again, and a tapped brand finishes the screen with
 * code 999 plus gender, brand and kind extras. MainActivity then searches only that brand until
 * the title's reset button is tapped. touchLetter and names drive the letter bar and read the
 * list's rows.
 */
package com.galbenix.gq.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.SelectActivity;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.manager.BrandDBManager;
import com.galbenix.gq.util.GsonUtils;

import gqapi.ApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The filter screen (SelectActivity) and the filtered search on the main map. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FilterTest extends MapTestSupport {
    /** brand/findByDate's updateDate in the seed */
    static final String SERVER_DATE = "2016-03-01T00:00:00.000Z";

    @Test
    public void brandTapReturns999AndTheMapSearchesThatBrandUntilReset() throws Exception {
        MainActivity main = openMain(LAT, LNG);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        View search = ((ViewGroup) main.findViewById(R.id.bottomPanel)).getChildAt(2);
        // with the cards down, the button only brings them back
        back(main);
        // Time for the back key to hide the cards, so the next click meets the hidden state.
        later(600);
        search.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the cards now shown, the same button opens the filter screen instead.
        search.performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), filter.getComponent().getClassName());
        // Building the filter from the intent main started keeps whatever extras main put on it.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, filter).setup().get();
        ListView list = (ListView) select.findViewById(R.id.public_allcity_list);
        // The adapter is set only once the brand load ends, so await polls for it.
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Lumiere", "Valtore"), names(list)); // luxury, every gender
        // Position 0 is Lumiere, the first brand asserted just above.
        list.performItemClick(null, 0, 0);

        assertEquals(999, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        // All three gender boxes start checked, and the extra joins them with "|".
        assertEquals("Man|Woman|Kids", result.getStringExtra("gender"));
        assertEquals("LUMIERE", result.getStringExtra("brand"));
        // Handing the result back under the same request intent makes main apply the filter and
        // search again; settle waits for that search.
        shadowOf(main).receiveResult(filter, 999, result);
        settle();
        TextView reset = (TextView) main.findViewById(R.id.tv_title_right);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Only one of the stores around the fix carries that brand.
        assertEquals(1, MainActivity.stores.size());
        assertEquals("卢米耶 湖滨旗舰店", MainActivity.stores.get(0).displayName);

        reset.performClick();
        settle();
        // After reset, the button hides and the unfiltered search around the fix finds the ten
        // stores again.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        assertEquals(10, MainActivity.stores.size());
    }

    @Test
    public void gendersAndKindChooseTheBrandsAndOneGenderStaysChecked() {
        SelectActivity select = openSelect();
        ListView list = (ListView) select.findViewById(R.id.public_allcity_list);
        await(() -> list.getAdapter() != null);
        // each box queries again; men's brands only, not the women's Valtore
        select.findViewById(R.id.gender_girl).performClick();
        assertEquals(Arrays.asList("Lumiere"), names(list));
        // Unchecking the kids box as well leaves only men, and Lumiere is still listed.
        select.findViewById(R.id.gender_baby).performClick();
        assertEquals(Arrays.asList("Lumiere"), names(list));
        select.findViewById(R.id.gender_girl).performClick();
        // Both boxes are checked again, so the kind tests below start from all three genders.
        select.findViewById(R.id.gender_baby).performClick();

        select.findViewById(R.id.rb_fashion).performClick();
        // by name, the inactive one not kept; the letter bar jumps to a brand
        assertEquals(Arrays.asList("Modale", "Nordik"), names(list));
        touchLetter(select, 13); // N
        // Letter 13 is N, so the list selects row 1, Nordik, after Modale at row 0.
        assertEquals(1, list.getSelectedItemPosition());
        select.findViewById(R.id.gender_boy).performClick();
        select.findViewById(R.id.gender_girl).performClick();
        View kids = select.findViewById(R.id.gender_baby);
        // With boy and girl already unchecked, kids is the last checked box, and tapping it does
        // not uncheck it.
        kids.performClick();
        assertTrue(((android.widget.CheckBox) kids).isChecked());
        select.findViewById(R.id.rb_sports).performClick();
        // Sports for kids only leaves Stride.
        assertEquals(Arrays.asList("Stride"), names(list));

        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("Kids", result.getStringExtra("gender"));
        assertEquals("STRIDE", result.getStringExtra("brand"));
        // The kind extra carries the id of the checked radio button.
        assertEquals(R.id.rb_sports, result.getIntExtra("kind", -1));
    }

    @Test
    public void brandsAreReplacedOnlyWhenUpdateDateChanges() {
        Context app = RuntimeEnvironment.getApplication();
        // With the server's own date stored, the app keeps the local table and does not reload the
        // brands.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateDate", SERVER_DATE).commit();
        BrandDBManager db = new BrandDBManager(app);
        // Four brands built by brand() go into the local table, so the list can only show them if
        // no reload replaced them.
        db.add(new ArrayList<Brand>(Arrays.asList(GsonUtils.getGson().fromJson("["
                + brand("Armani") + "," + brand("Boss") + "," + brand("Burberry") + "," + brand("Chanel") + "]", Brand[].class))));
        db.closeDB();

        SelectActivity select = openSelect();
        ListView list = (ListView) select.findViewById(R.id.public_allcity_list);
        await(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Armani", "Boss", "Burberry", "Chanel"), names(list));

        // An older stored date differs from the server's, so the next screen replaces the table
        // with the server's brands and stores the server's date.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateDate", "2015-12-01T00:00:00.000Z").commit();
        ListView replaced = (ListView) openSelect().findViewById(R.id.public_allcity_list);
        await(() -> replaced.getAdapter() != null);
        assertEquals(Arrays.asList("Lumiere", "Valtore"), names(replaced));
        assertEquals(SERVER_DATE, PreferenceManager.getDefaultSharedPreferences(app).getString("updateDate", ""));

        api.stop(); // offline: the stored brands still show
        ListView offline = (ListView) openSelect().findViewById(R.id.public_allcity_list);
        await(() -> offline.getAdapter() != null);
        assertEquals(Arrays.asList("Lumiere", "Valtore"), names(offline));
    }

    @Test
    public void letterBarBeforeTheBrandsAndAnAnswerAfterLeavingAreHarmless() throws Exception {
        // Stopping the API server frees its port for the silent socket below.
        api.stop();
        // a server that takes the brand request and answers only once the screen is gone
        try (ServerSocket silent = new ServerSocket(ApiServer.DEFAULT_PORT, 5, InetAddress.getByName("127.0.0.1"))) {
            ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)).setup();
            // A touch on the letter bar before any brand has loaded must not fail.
            touchLetter(select.get(), 13);
            select.pause().stop().destroy();
        }
        // settle lets the failed brand request run to its end after the activity was destroyed.
        settle();
        assertEquals(1, ShadowToast.shownToastCount()); // the failure was handled to its end
    }

    private static SelectActivity openSelect() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class);
        return Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
    }

    /** A finger on the A-Z bar at this letter (0 is A). */
    private static void touchLetter(SelectActivity select, int letter) {
        View letters = select.findViewById(R.id.cityLetterListView);
        // Letting time pass first gives the bar its laid-out height, which the touch position is
        // computed from.
        later(20);
        long now = SystemClock.uptimeMillis();
        // y is the middle of the letter's band on the 26-letter bar; on a 520 px bar, letter 13
        // gives 520 × 13.5 / 26 = 270.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * (letter + 0.5f) / 26, 0));
        later(20);
    }

    private static String brand(String name) {
        // The brand JSON uses the name's length as id and the upper-cased name as code; every
        // brand is active, for men and women, with the same brand type.
        return "{id:'" + name.length() + "',name:'" + name + "',displayName:'" + name + "',code:'" + name.toUpperCase()
                + "',gender:['Man','Woman'],mapIcon:'x.png',searchIcon:'x_s.png',active:true,brandType:{displayName:'lux',code:'101'}}";
    }

    /** The brand names the list's rows show. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position, so the names
            // come out without the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.public_cityhot_item_textview)).getText().toString());
        }
        return names;
    }
}
