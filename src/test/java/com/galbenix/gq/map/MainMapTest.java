/*
 * Tests the main map after log-in. The first search around the fix fills the store list and the
 * card pager, and only the marker of the current card is red. Tapping a marker moves the pager,
 * camera moves search again within the radius taken from the scale, and the locate button returns
 * to the fix. Also covered: empty answers, network errors, a pause while waiting for the first
 * fix, and the order in which the back key closes the drawer, hides the pager and exits. tap turns
 * a LatLng into view pixels with the Web Mercator projection so the touch lands on a marker.
 */
package com.galbenix.gq.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.util.FileUtils;

import gqapi.ApiServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main map after log-in (1080 px wide, so the radius from the scale at zoom 15.5 is 787 m). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainMapTest extends MapTestSupport {

    @Test
    public void fixShowsStoresAndMarkersFollowPagerTapsCameraAndLocate() throws Exception {
        MainActivity main = openMain(LAT, LNG);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        MapView mapView = (MapView) main.findViewById(R.id.map);

        assertEquals(10, MainActivity.stores.size());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertCard(pager, 0, "卢米耶 湖滨旗舰店", "0571-87010001,0571-87010002", "杭州市上城区湖滨路12号");
        // Card 0 is current, so marker 0 is the only red one.
        assertRed(0);
        // the brand icon the markers show comes from OSS into the icon folder
        File icon = new File(FileUtils.getIconDir(), "LUMIERE.png");
        byte[] png = ApiServer.object("mapIcon/LUMIERE.png");
        // The icon counts as downloaded once the file's size equals the size of the server's
        // object.
        await(() -> icon.length() == png.length);

        // Moving the pager to card 1 moves the red marker to store 1.
        pager.setCurrentItem(1);
        assertRed(1);
        assertCard(pager, 1, "诺迪克 龙翔店", "null,0571-87010005", "杭州市上城区龙翔桥路5号");
        Bitmap marker = MainActivity.stores.get(0).getMarker().getIcon().getBitmap(main);
        int brandColour = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
        // The marker draws the brand icon: the pixel 20 dp down at the marker's horizontal middle
        // must match the icon's top-left pixel.
        assertEquals(brandColour, marker.getPixel(marker.getWidth() / 2, (int) (20 * main.getResources().getDisplayMetrics().density)));
        Store farthest = MainActivity.stores.get(9);
        // Tapping the marker of store 9 makes its card current and turns its marker red.
        tap(mapView, farthest.getmLatLng());
        assertEquals(9, pager.getCurrentItem());
        assertRed(9);

        // zoomed out over the north store: the radius from the scale reaches the lakeside stores too
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.307771, 120.165619), 12));
        settle();
        // Zooming out widens the radius, so 13 stores come back.
        assertEquals(13, MainActivity.stores.size());
        assertEquals(14, pager.getAdapter().getCount()); // the stores and one blank page to snap back from
        // The first card is now the store nearest to the new centre.
        assertCard(pager, 0, "卢米耶 城北店", "0571-87010015", "杭州市上城区莫干山路500号");
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.307771, 120.165619), 15.5f));
        settle();
        // Back at zoom 15.5 over the north store, only that store lies within the radius.
        assertEquals(1, MainActivity.stores.size());

        main.findViewById(R.id.btn_mylocation).performClick();
        settle();
        // Locate moves back to the fix, and the search there gives the ten stores again with card
        // 0 current.
        assertEquals(10, MainActivity.stores.size());
        assertCard(pager, 0, "卢米耶 湖滨旗舰店", "0571-87010001,0571-87010002", "杭州市上城区湖滨路12号");
        assertRed(0);
    }

    @Test
    public void noStoresShowTheEmptyCardAndNetworkErrorsToo() throws Exception {
        MainActivity main = openMain(31.5, 121.5); // the first answer is empty
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        MapView mapView = (MapView) main.findViewById(R.id.map);
        assertTrue(MainActivity.stores.isEmpty());
        assertEmptyCard(pager);

        // results again after the empty card: the cards come back
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15.5f));
        settle();
        assertCard(pager, 0, "卢米耶 湖滨旗舰店", "0571-87010001,0571-87010002", "杭州市上城区湖滨路12号");

        api.stop();
        main.findViewById(R.id.btn_mylocation).performClick();
        settle();
        // With the server stopped, the failed search shows the network-error toast and falls back
        // to the empty card.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEmptyCard(pager);
    }

    @Test
    public void aPauseWhileWaitingForTheFirstFixKeepsTheRetry() throws Exception {
        signIn("13800138001", "gq123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        later(600); // no fix yet: the search retries
        main.pause().resume(); // as when the filter screen opens and closes
        // The fix arrives only after pause and resume; ten stores afterwards show the retry was
        // still scheduled.
        fix(LAT, LNG);
        later(600);
        settle();
        assertEquals(10, MainActivity.stores.size());
    }

    @Test
    public void backClosesDrawerThenPagerThenExitsOnTwoPressesWithin2s() throws Exception {
        MainActivity main = openMain(LAT, LNG);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_drawer);
        View menu = main.findViewById(R.id.fl_drawer);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
        String hint = main.getString(R.string.press_again_exit_app);

        // The title's back button opens the drawer, and 700 ms of frames let it finish sliding.
        main.findViewById(R.id.fl_back).performClick();
        frames(main, 700);
        assertTrue(drawer.isDrawerOpen(menu));
        // With the drawer open, back only closes it and leaves the cards visible.
        back(main);
        frames(main, 700);
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals(View.VISIBLE, pager.getVisibility());

        // The next back hides the card pager and shows no toast.
        back(main);
        later(600);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // With nothing left to close, back shows the press-again hint instead of exiting.
        back(main);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        back(main); // too late: only the hint again
        // Two hints, because the press after 2.1 s counted as a new first press.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back(main);
        // A second press within the window finishes the activity.
        assertTrue(main.isFinishing());
    }

    private static void assertCard(ViewPager pager, int position, String name, String phone, String address) {
        // Each pager page is tagged "view" plus its position.
        View page = pager.findViewWithTag("view" + position);
        assertEquals(position, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_content).getVisibility());
        assertEquals(name, ((TextView) page.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals(phone, ((TextView) page.findViewById(R.id.tv_store_phone)).getText().toString());
        assertEquals(address, ((TextView) page.findViewById(R.id.tv_store_address)).getText().toString());
    }

    private static void assertEmptyCard(ViewPager pager) {
        View page = pager.findViewWithTag("view0");
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_vp).getVisibility());
        // The empty card shows the tv_vp text and hides the store details.
        assertEquals(View.GONE, page.findViewById(R.id.ll_content).getVisibility());
    }

    /** Only the marker of the store at this index is red, the others are black. */
    private static void assertRed(int index) {
        for (int i = 0; i < MainActivity.stores.size(); i++) {
            Bitmap icon = MainActivity.stores.get(i).getMarker().getIcon().getBitmap(RuntimeEnvironment.getApplication());
            int pixel = icon.getPixel(3, 3); // the marker's body, outside the brand icon
            // Red 0xFFFF3333 is for the chosen marker and dark 0xFF333333 for the rest.
            assertEquals("marker " + i, i == index ? 0xFFFF3333 : 0xFF333333, pixel);
        }
    }

    /** A finger on the map just above the point (a marker stands on its point). */
    private static void tap(MapView view, LatLng point) {
        CameraPosition camera = view.getMap().getCameraPosition();
        // The world measures 256 × 2^zoom pixels across; at zoom 15.5 that is about 11.86 million.
        double size = 256 * Math.pow(2, camera.zoom);
        // The longitude offset from the camera target, as a share of 360°, is scaled to world
        // pixels and shifted to the view's centre.
        float x = (float) ((point.longitude - camera.target.longitude) / 360 * size + view.getWidth() / 2f);
        // Mercator y grows southward, so a point north of the target gets a smaller y; the extra 4
        // px up lands on the marker, which stands above its point.
        float y = (float) ((mercator(point.latitude) - mercator(camera.target.latitude)) * size + view.getHeight() / 2f) - 4;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Normalised Mercator y, 0.5 at the equator and smaller toward the north; at latitude
        // 30.27, sin ≈ 0.504 and y ≈ 0.5 − 1.110 / 12.566 ≈ 0.412.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
