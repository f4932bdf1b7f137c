/*
 * Drives the sign-in button on a store's detail: a click asks for a location, fix supplies one,
 * and the toast, the button's background and the server's records show the outcome. Store 1 sits
 * at LAT, LNG, so offsets from it set the distance: a fix 0.004° north is accepted and one 0.01°
 * north is refused.
 */
package com.galbenix.gq.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.StoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Signing in at a store with a location fix near it. */
public class StoreSignInTest extends StoreTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn("13800138001", "gq123456"); // 30 points
    }

    @Test
    public void fixNearTheStoreSignsIn() throws Exception {
        StoreDetailActivity detail = openStore(1);
        View signIn = detail.findViewById(R.id.tv_qiandao);
        signIn.performClick();
        fix(LAT + 0.004, LNG); // about 450 m north
        awaitToast("签到成功");
        assertEquals(R.drawable.sign_signed, background(signIn));
        assertTrue(http("GET", "StoreSignIn/isSignIn?store=1", null).contains("\"success\":true"));
        // The user starts with 30 points, so 40 means one sign-in earns 10.
        assertTrue(http("GET", "user/me", null).contains("\"scores\":40"));

        signIn.performClick();
        awaitToast("您已经签到了");
    }

    @Test
    public void signInRefusedWithoutFixFarAwayOrWithoutServer() throws Exception {
        StoreDetailActivity detail = openStore(1);
        View signIn = detail.findViewById(R.id.tv_qiandao);
        signIn.performClick();
        // No fix is given, and letting 12 seconds pass ends the location wait with the timeout
        // toast.
        later(12000);
        awaitToast("定位超时...");

        signIn.performClick();
        fix(LAT + 0.01, LNG); // about 1.1 km north
        awaitToast("您不在该店范围内，请到店铺里再尝试签到。");
        assertTrue(http("GET", "StoreSignIn/isSignIn?store=1", null).contains("\"success\":false"));

        api.stop();
        signIn.performClick();
        // The fix is on the store itself, so only the stopped API can make this try fail, and the
        // button keeps its unsigned background.
        fix(LAT, LNG);
        awaitToast("网络错误。");
        assertEquals(R.drawable.pink_4_radius, background(signIn));
    }

    @Test
    public void refusedSignInLetsTheNextTryRun() throws Exception {
        StoreDetailActivity detail = openStore(1);
        http("POST", "StoreSignIn/create", "store=1"); // signed in meanwhile: the server refuses the next
        View signIn = detail.findViewById(R.id.tv_qiandao);
        signIn.performClick();
        fix(LAT, LNG);
        // Waits until the detail has logged the server's answer, so the second click comes after
        // the refusal has been handled.
        await(() -> ShadowLog.getLogsForTag("TAG-StoreDetailActivity").stream()
                .anyMatch(log -> log.msg.startsWith("签到的json=")));
        signIn.performClick();
        fix(LAT + 0.01, LNG);
        awaitToast("您不在该店范围内，请到店铺里再尝试签到。");
    }

    @Test
    public void signedInStateIsReadBackWhenTheDetailOpens() throws Exception {
        // Store 2 is signed in on the server before either detail opens, so store 1 must look
        // unsigned and store 2 signed.
        http("POST", "StoreSignIn/create", "store=2");
        StoreDetailActivity detail = openStore(1);
        assertEquals(R.drawable.pink_4_radius, background(detail.findViewById(R.id.tv_qiandao)));

        detail = openStore(2);
        View signIn = detail.findViewById(R.id.tv_qiandao);
        assertEquals(R.drawable.sign_signed, background(signIn));
        signIn.performClick();
        awaitToast("您已经签到了");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // A store that is already signed in answers the click without asking for a location.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
