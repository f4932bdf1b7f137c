/*
 * Tests the personal data page, reached by logging in and choosing the user entry of the main
 * menu, and each screen it opens to edit a field. These are the avatar by camera or album with
 * crop and upload, the nickname screen, the sex dialog, the birthday picker, the city list, and
 * logging out. Edit screens are followed from the intent the page started and then driven. answer
 * passes their final result back through receiveResult, as the framework would. Assertions cover
 * the page labels, the cached current user and, for avatars, the objects ApiServer holds.
 * MediaScanner is registered as the media authority in the camera test only.
 */
package com.galbenix.gq.profile;

import static com.galbenix.gq.profile.Screens.follow;
import static com.galbenix.gq.profile.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.DatePickerViewActivity;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.NickNameActivity;
import com.galbenix.gq.activity.PersonalDataActivity;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.citylist.CityList;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.OssUtils;

import gqapi.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Personal data (the menu's user entry) and the screens it opens for each field. */
public class PersonalDataTest extends AppTest {
    /**
     * Set by open so a test can return to the main screen after the page closes; it is null until
     * open runs.
     */
    private MainActivity main;

    /**
     * Each call logs in again and replaces main, so after a second open in one test, main is the
     * newest main screen.
     */
    private PersonalDataActivity open(String mobile, String password) {
        main = Screens.login(mobile, password);
        return Screens.menu(main, R.id.user_layout, PersonalDataActivity.class);
    }

    /** The device's media provider as the camera intent uses it: a file it scans gets a content URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        /**
         * Returning true tells the framework the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Hands the result of the screen the page started back to the page, as Android does. */
    private static void answer(Activity page, Activity finished) {
        // The child must already be finishing, so that its result code and intent are final. Its
        // own start intent is passed so the page matches the result to its pending request.
        assertTrue(finished.isFinishing());
        shadowOf(page).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void showsTheUsersData() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        assertEquals("小明", text(page, R.id.nick_name));
        assertEquals("杭州", text(page, R.id.toLive_name));
        assertEquals("男", text(page, R.id.sex_name));
        assertEquals("1990-05-20", text(page, R.id.birth_name));
        ImageView head = (ImageView) page.findViewById(R.id.head_iv);
        // The avatar loads asynchronously, so the test waits for a bitmap drawable, then checks
        // that it was decoded from a file whose path ends in the key's file name.
        await(() -> head.getDrawable() instanceof BitmapDrawable);
        assertTrue(shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("/u1.png"));
    }

    @Test
    public void showsPromptsForWhatIsUnset() {
        // This account has no city, sex or birthday set, so each label keeps its prompt text.
        PersonalDataActivity page = open("13800138003", "gq323456");
        assertEquals("请选择城市", text(page, R.id.toLive_name));
        assertEquals("请选择性别", text(page, R.id.sex_name));
        assertEquals("请选择出生日期", text(page, R.id.birth_name));

        // For this account the head view's background is the default user_icon resource.
        page = open("13800138002", "gq223456");
        assertEquals(R.drawable.user_icon, shadowOf(page.findViewById(R.id.head_iv).getBackground()).getCreatedFromResId());
    }

    @Test
    public void avatarFromCameraIsUploadedAndShownHereAndInTheMenu() throws Exception {
        // Registered before the page opens, so any call the camera path makes to the media
        // authority reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.head_rl);
        // Clicking the head row shows a popup with photo, album and cancel choices; the
        // application's latest popup is that one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data. The page goes on to start a crop of temp.jpg in
        // external storage, which is checked next.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), crop.getData());
        // A 64 by 64 bitmap in the data extra is the crop's answer. It is uploaded and shown, and
        // the head view must show this same instance.
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        awaitToast("头像修改成功");

        // The new key is headImg/ followed by 1_, and the server must hold non-empty bytes under
        // it.
        String key = User.getCurrentUser().getHeadImg();
        assertTrue(key, key.startsWith("headImg/1_"));
        assertTrue(ApiServer.object(key).length > 0);
        assertEquals(cropped, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.head_iv)).getDrawable()).getBitmap());

        // back on the main screen, the menu shows the stored avatar
        page.finish();
        // After the page finishes, clicking main's back frame and settling lets main redraw its
        // menu avatar.
        main.findViewById(R.id.fl_back).performClick();
        Screens.settle(main);
        ImageView avatar = (ImageView) main.findViewById(R.id.image_photo);
        // The menu keeps the avatar in the icon directory under the key without its headImg/
        // prefix. The wait requires the drawable to be decoded from exactly that file, whose bytes
        // must equal the server's object.
        File file = new File(FileUtils.getIconDir(), key.substring("headImg/".length()));
        await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && file.getPath().equals(shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromPath()));
        assertArrayEquals(ApiServer.object(key), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void avatarFromAlbumGoesToCropAndAFailedUploadIsReported() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.head_rl);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel must close the popup without starting anything.
        popup.getContentView().findViewById(R.id.take_cancel).performClick();
        assertFalse(popup.isShowing());

        click(page, R.id.head_rl);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_almub).performClick();
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());
        // The album answers with a content URI, and the crop must be started on that same URI.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", picked)); // no bitmap: nothing to upload
        assertEquals("headImg/u1.png", User.getCurrentUser().getHeadImg());

        // With the server stopped, a real bitmap reaches the upload and it fails: the failure
        // toast appears and the cached key keeps its earlier value.
        api.stop();
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        awaitToast("头像修改失败");
        assertEquals("headImg/u1.png", User.getCurrentUser().getHeadImg());
    }

    @Test
    public void anAvatarThatCannotBeSavedIsFetchedOnce() throws Exception {
        // Each cache directory is deleted and an ordinary file is created under its name, so
        // writes inside it fail; assertTrue checks that both steps worked for both directories.
        for (String dir : new String[] {FileUtils.getCommentsDir(), FileUtils.getIconDir()}) {
            assertTrue(new File(dir).delete() && new File(dir).createNewFile()); // storage refuses the files
        }
        // OssUtils is initialised before the two loaders are called outside any activity, both for
        // the same key.
        OssUtils.init(RuntimeEnvironment.getApplication());
        ImageUtils.loadImage(new ImageView(RuntimeEnvironment.getApplication()), "headImg/u1.png");
        ImageUtils.loadIconImage(new ImageView(RuntimeEnvironment.getApplication()), "headImg/u1.png");
        await(() -> ShadowLog.getLogsForTag("OssUtil").size() == 2); // both downloads arrived
        // After a short pause for any further work, exactly two asyncGetData entries, one per
        // loader, show that the failed saves caused no second fetch.
        Thread.sleep(300);
        later(0);
        assertEquals(2, ShadowLog.getLogsForTag("asyncGetData").size());
    }

    @Test
    public void newNicknameIsSavedAndShown() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.nick_rl);
        NickNameActivity nick = follow(page, NickNameActivity.class);
        type(nick, R.id.change_nickname, "明明");
        click(nick, R.id.contain_tv);
        // Saving goes through the server, so the test waits for the nickname screen to finish
        // before passing its result to the page.
        await(nick::isFinishing);
        answer(page, nick);
        assertEquals("明明", text(page, R.id.nick_name));
        assertEquals("明明", User.getCurrentUser().getNikeName());
    }

    @Test
    public void nicknameEmptyOrTakenIsRefused() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.nick_rl);
        NickNameActivity nick = follow(page, NickNameActivity.class);
        // Whitespace alone counts as empty and is refused before any request, so the latest toast
        // is read at once.
        type(nick, R.id.change_nickname, "  ");
        click(nick, R.id.contain_tv);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // A nickname held by another user is refused by the server: the screen stays open and the
        // cached nickname is unchanged.
        type(nick, R.id.change_nickname, "小红");
        click(nick, R.id.contain_tv);
        awaitToast("昵称已存在");
        assertFalse(nick.isFinishing());
        assertEquals("小明", User.getCurrentUser().getNikeName());
    }

    @Test
    public void sexFromTheDialogIsSavedAndShown() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.sex_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the female row saves through the server; the label changes once the reply
        // arrives, hence the wait, and the dialog is closed by then.
        dialog.findViewById(R.id.rl_female).performClick();
        await(() -> "女".equals(text(page, R.id.sex_name)));
        assertEquals("女", User.getCurrentUser().getSex());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void birthdayIsPickedUpToTodayAndShownAsDate() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.birth_rl);
        DatePickerViewActivity picker = follow(page, DatePickerViewActivity.class);
        DatePicker datePicker = (DatePicker) picker.findViewById(R.id.datepicker);
        Calendar today = Calendar.getInstance();
        // Asking for January 1 of next year leaves the picker on today, which shows its maximum
        // date is today.
        datePicker.updateDate(today.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(today.get(Calendar.YEAR), datePicker.getYear());
        assertEquals(today.get(Calendar.MONTH), datePicker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());

        // DatePicker months are zero-based, so month 2 is March: the page shows 1995-03-07, and
        // the user keeps it as midnight UTC in ISO form.
        datePicker.updateDate(1995, 2, 7);
        click(picker, R.id.submit);
        answer(page, picker);
        awaitToast("修改成功");
        assertEquals("1995-03-07", text(page, R.id.birth_name));
        assertEquals("1995-03-07T00:00:00.000Z", User.getCurrentUser().getBirthDay());
    }

    @Test
    public void cityIsPickedUnderItsLetterAndSaved() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.toLive_rl);
        CityList cities = follow(page, CityList.class);
        ListView list = (ListView) cities.findViewById(R.id.public_allcity_list);
        // The list fills once the city data has arrived; its first entry sorts under the letter A.
        await(() -> list.getCount() > 0);
        assertEquals("安庆", list.getItemAtPosition(0));

        // "N" on the letter bar brings the first N city to the top
        View letters = cities.findViewById(R.id.cityLetterListView);
        // The letter bar is divided into 26 equal bands. 13.5 of 26 of its height is the middle of
        // band 13 counting from 0, the fourteenth letter N, touched 4 pixels from the left edge.
        float y = letters.getHeight() * 13.5f / 26;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, y, 0));
        await(() -> "南京".equals(list.getItemAtPosition(list.getFirstVisiblePosition())));

        // After the jump the first N city is at the top, and the position after it holds the city
        // that is clicked and then saved.
        int ningbo = list.getFirstVisiblePosition() + 1;
        shadowOf(list).performItemClick(ningbo);
        answer(page, cities);
        await(() -> "宁波".equals(text(page, R.id.toLive_name)));
        assertEquals("宁波", User.getCurrentUser().getCity());
    }

    @Test
    public void citiesFromAnEarlierLoadAreShownWithTheServerDown() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        click(page, R.id.toLive_rl);
        ListView list = (ListView) follow(page, CityList.class).findViewById(R.id.public_allcity_list);
        await(() -> list.getCount() > 0);
        int count = list.getCount();

        // The first visit loaded the cities from the server. With the server stopped, a second
        // visit shows the network toast but keeps the same count from the earlier load.
        api.stop();
        click(page, R.id.toLive_rl);
        ListView kept = (ListView) follow(page, CityList.class).findViewById(R.id.public_allcity_list);
        awaitToast("网络连接失败");
        assertEquals(count, kept.getCount());
    }

    @Test
    public void logOutClearsTheTokenAndReturnsToLogin() {
        PersonalDataActivity page = open("13800138001", "gq123456");
        // Logging out finishes the page. Once its result reaches main, the stored token is an
        // empty string rather than absent, and main starts the login screen and finishes itself.
        click(page, R.id.exit_account);
        assertTrue(page.isFinishing());
        answer(main, page);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("token", null));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
