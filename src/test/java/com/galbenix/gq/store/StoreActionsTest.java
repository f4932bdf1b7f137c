/*
 * Tests of what a store's detail hands to other apps, and of its map screen, each run after
 * signing in. The tests tap views on a detail from openStore and read the intents it started
 * through Robolectric's shadow. dial is shared by the phone tests: it taps llll, picks an item in
 * the latest list dialog and returns the dial intent's data. The map test builds the location
 * screen from the started intent and reads AMap's private fields by reflection through field.
 */
package com.galbenix.gq.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.activity.StoreDetailLocationActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share, call and address of a store, and its location map. */
public class StoreActionsTest extends StoreTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn("13800138001", "gq123456");
    }

    @Test
    public void shareCallAndAddressHandOnToOtherApps() throws Exception {
        StoreDetailActivity detail = openStore(1);
        detail.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Share wraps an ACTION_SEND intent in a chooser; the send intent itself is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("卢米耶 湖滨旗舰店", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the full address, a newline, then the store's share link on the local
        // server.
        assertEquals("杭州市上城区湖滨路12号\nhttp://127.0.0.1:2337/store/1/share", send.getStringExtra(Intent.EXTRA_TEXT));

        // Index 1 picks the second number in the list, store 1's second contact.
        assertEquals("tel:0571-87010002", dial(detail, 1).toString());

        detail.findViewById(R.id.tv_address).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A geo URI at 0,0 with the encoded address as its query, so the maps app searches for the
        // address.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("杭州市上城区湖滨路12号"), view.getData().toString());
    }

    @Test
    public void phoneListBlanksNullPart() throws Exception {
        StoreDetailActivity detail = openStore(3); // "null,0571-87010005"
        assertEquals("tel:0571-87010005", dial(detail, 1).toString());
        // The null part stays in the list as an empty item, so the real number sits at index 1.
        assertArrayEquals(new CharSequence[] {"", "0571-87010005"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void contactEndingInCommaShowsItsOneNumber() throws Exception {
        StoreDetailActivity detail = openStore(1);
        // MainActivity.stores is static, so the edit reaches the detail when it reloads; the
        // trailing comma leaves a single number, at index 0.
        MainActivity.stores.get(0).contact1 = "0571-87010001,"; // store 1, the nearest
        detail.loadStoreDetails(); // as going back to it does
        loaded(detail);
        assertEquals("0571-87010001", shown(detail.findViewById(R.id.llll)));
        assertEquals("tel:0571-87010001", dial(detail, 0).toString());
    }

    /** Taps the phones, then the number at the index in the list shown; the dialer's data. */
    private static android.net.Uri dial(StoreDetailActivity detail, int index) {
        detail.findViewById(R.id.llll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData();
    }

    @Test
    public void detailMapOpensStoreLocationWithDeviceLayer() throws Exception {
        StoreDetailActivity detail = openStore(2);
        detail.findViewById(R.id.mapView_rls).performClick();
        StoreDetailLocationActivity location = Robolectric.buildActivity(StoreDetailLocationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AMap map = ((MapView) location.findViewById(R.id.store_detail_map)).getMap();
        LatLng store = new LatLng(30.268921, 120.150937);
        assertEquals(store.toString(), map.getCameraPosition().target.toString());
        // The zoom must be exactly 18: the delta is 0.
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        List<Marker> markers = field(map, "markers");
        assertFalse(markers.isEmpty());
        for (Marker marker : markers) {
            assertEquals(store.toString(), marker.getPosition().toString());
        }

        // The location layer is on; after fix with a device position, the map's myLocation holds
        // those coordinates to 1e-9.
        assertTrue(field(map, "myLocationEnabled"));
        fix(30.2701, 120.1502);
        Location dot = field(map, "myLocation");
        assertEquals(30.2701, dot.getLatitude(), 1e-9);
        assertEquals(120.1502, dot.getLongitude(), 1e-9);
    }

    /** What the map stand-in holds and draws: its markers and its location layer. */
    @SuppressWarnings("unchecked")
    private static <T> T field(AMap map, String name) throws Exception {
        // getDeclaredField needs the exact private name, and setAccessible lets it be read;
        // because the cast is unchecked, a wrong T fails only where the caller assigns the value.
        Field f = AMap.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(map);
    }
}
