/*
 * Tests of writing a store comment with photos, and of the viewer for a comment's photos, each run
 * after signing in. openWriter opens store 1's comments tab and builds the writer from the request
 * its button started. Each photo goes through pickPhoto, which taps the grid's last cell, answers
 * the picker and returns the camera or gallery request. It then goes through crop, which plays the
 * crop app. Sending uploads photos to the host in gq.oss.endpoint and posts to the local
 * ApiServer, and tests read the result back with viewStoreComment. MediaProvider is registered
 * only in the camera test.
 */
package com.galbenix.gq.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.activity.StoreDetailCommentsActivity;
import com.galbenix.gq.ui.PictutrView;
import com.galbenix.gq.ui.SelectPicPopupWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gqapi.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Writing a comment with photos, and the viewer of a comment's photos. */
public class StoreCommentTest extends StoreTestBase {

    @Before
    public void signedIn() throws Exception {
        signIn("13800138001", "gq123456");
    }

    @Test
    public void commentWithPhotosIsPostedPending() throws Exception {
        // The camera request gets its output URI from the media store, so the provider must be
        // registered before the camera button is tapped.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        StoreDetailCommentsActivity writer = openWriter();
        writer.findViewById(R.id.star4).performClick();
        ((EditText) writer.findViewById(R.id.et_content)).setText("橱窗很好看");
        // With a score and text, the send icon is icon_send; if either is missing, it is
        // icon_send_2.
        assertEquals(R.drawable.icon_send, background(writer.findViewById(R.id.point)));

        IntentForResult camera = pickPhoto(writer, R.id.btn_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes the shot into the file behind the content URI, then
        // returns RESULT_OK with no data.
        Files.write(MediaProvider.file(shot).toPath(), ApiServer.object("store/s2.png")); // the camera's shot
        shadowOf(writer).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop request names the shot by its file URI, not by the content URI the camera was
        // given.
        crop(writer, Uri.fromFile(MediaProvider.file(shot)));
        File picture = new File(app().getCacheDir(), "gallery.png");
        Files.write(picture.toPath(), ApiServer.object("store/s3.png"));
        IntentForResult gallery = pickPhoto(writer, R.id.btn_pick_photo);
        shadowOf(writer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(writer, Uri.fromFile(picture));
        // Two photos plus the cell that opens the picker, which stays last.
        assertEquals(3, grid(writer).getCount());

        writer.findViewById(R.id.fl_point).performClick();
        awaitToast("评论已提交，请等待客服审核");
        assertTrue(writer.isFinishing());
        JsonArray pending = JsonParser.parseString(http("GET",
                "viewStoreComment?status=pending&store=1&sort=createdAt%20desc", null)).getAsJsonArray();
        assertEquals(2, pending.size()); // the seed's one and ours: both uploads done, posted once
        JsonObject posted = pending.get(0).getAsJsonObject();
        assertEquals(2, posted.getAsJsonArray("images").size());
        assertEquals("橱窗很好看", posted.get("content").getAsString());
        assertEquals(4, posted.get("score").getAsInt());
        assertEquals(1, posted.get("createdBy").getAsInt()); // the signed-in author
        String key = posted.getAsJsonArray("images").get(0).getAsString();
        // Keys start with comments/1_, and ApiServer.object finding bytes under the key shows the
        // upload stored them.
        assertTrue(key, key.startsWith("comments/1_"));
        assertNotNull(ApiServer.object(key));
    }

    @Test
    public void sendNeedsScoreAndTextAndReportsNetworkError() throws Exception {
        StoreDetailCommentsActivity writer = openWriter();
        EditText content = writer.findViewById(R.id.et_content);
        View send = writer.findViewById(R.id.fl_point);
        content.setText("不错");
        assertEquals(R.drawable.icon_send_2, background(writer.findViewById(R.id.point)));
        // With text but no score, the send is refused with a toast; a score with empty text is
        // then refused too.
        send.performClick();
        awaitToast("请给店铺评分");
        writer.findViewById(R.id.star2).performClick();
        assertEquals(R.drawable.icon_send, background(writer.findViewById(R.id.point)));
        content.setText("");
        assertEquals(R.drawable.icon_send_2, background(writer.findViewById(R.id.point)));
        send.performClick();
        awaitToast("请填写评论内容");

        content.setText("不错");
        // api is the shared server; stopping it makes the post fail, and the writer stays open to
        // send again.
        api.stop();
        send.performClick();
        awaitToast("网络异常");
        assertFalse(writer.isFinishing());
    }

    @Test
    public void failedUploadOrPostIsToldAndSendingAgainPostsOnce() throws Exception {
        StoreDetailCommentsActivity writer = openWriter();
        writer.findViewById(R.id.star4).performClick();
        ((EditText) writer.findViewById(R.id.et_content)).setText("橱窗很好看");
        File picture = new File(app().getCacheDir(), "gallery.png");
        Files.write(picture.toPath(), ApiServer.object("store/s3.png"));
        IntentForResult gallery = pickPhoto(writer, R.id.btn_pick_photo);
        shadowOf(writer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Even with no data from the crop app the photo is added, so the grid holds it and the add
        // cell.
        crop(writer, Uri.fromFile(picture), null); // a crop app that hands back no data
        assertEquals(2, grid(writer).getCount());

        View send = writer.findViewById(R.id.fl_point);
        // Saved so the finally block can put the endpoint back for later tests.
        String endpoint = System.getProperty("gq.oss.endpoint");
        ApiServer store = ApiServer.start(2338);
        try {
            // Nothing is started on 2339 here, so the upload fails; 2338 is the second ApiServer,
            // which takes the upload.
            System.setProperty("gq.oss.endpoint", "127.0.0.1:2339"); // the upload fails
            send.performClick();
            awaitToast("评论提交失败");
            // No dialog is left showing after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            System.setProperty("gq.oss.endpoint", "127.0.0.1:2338"); // the upload goes through, the post fails
            api.stop();
            send.performClick();
            awaitToast("网络异常");
            // The API comes back on its default port, and the field is set again for the rest of
            // the test.
            api = ApiServer.start(ApiServer.DEFAULT_PORT);
            send.performClick();
            awaitToast("评论已提交，请等待客服审核");
        } finally {
            System.setProperty("gq.oss.endpoint", endpoint);
            store.stop();
        }
        // Three sends, one post: the newest pending comment holds the one photo, once.
        assertEquals(1, JsonParser.parseString(http("GET", "viewStoreComment?status=pending&store=1&sort=createdAt%20desc",
                null)).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("images").size());
    }

    @Test
    public void galleryPhotosAtMostThreeAndLongPressDeletes() throws Exception {
        StoreDetailCommentsActivity writer = openWriter();
        File picture = new File(app().getCacheDir(), "gallery.png");
        Files.write(picture.toPath(), ApiServer.object("store/s3.png"));
        for (int i = 1; i <= 3; i++) {
            IntentForResult gallery = pickPhoto(writer, R.id.btn_pick_photo);
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
            shadowOf(writer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            crop(writer, Uri.fromFile(picture));
            // Each picked photo adds one cell before the add cell, so i photos give i + 1 cells.
            assertEquals(i + 1, grid(writer).getCount());
        }
        GridView grid = grid(writer);
        // Cell 3 is the add cell once three photos are in; tapping it shows the limit toast and
        // starts no request.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        awaitToast("一次最多上传三张图片");
        assertNull(shadowOf(writer).getNextStartedActivityForResult());

        View first = grid.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // A press without a release, 5 pixels inside the first cell's corner; later(1000) lets it
        // turn into a long press, and the positive button of its dialog deletes the photo.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                first.getLeft() + 5, first.getTop() + 5, 0));
        later(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, grid(writer).getCount());
    }

    @Test
    public void thumbnailOpensPhotoViewer() throws Exception {
        StoreDetailActivity detail = openStore(2); // its older comment has two photos
        ListView comments = StoreDetailTest.tab(detail, R.id.rb_comments, R.id.comments);
        // Child 1 is the older comment, with its two photos; its second thumbnail is the one
        // tapped.
        await(() -> comments.getChildAt(1).findViewById(R.id.iv2).hasOnClickListeners()); // its photos are in
        comments.getChildAt(1).findViewById(R.id.iv2).performClick();
        // The viewer is started through the application, so its intent is on the app's shadow, not
        // on the detail's.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        PictutrView viewer = Robolectric.buildActivity(PictutrView.class, intent).setup().get();
        TextView title = viewer.findViewById(R.id.title);
        ViewPager pager = viewer.findViewById(R.id.hacky);
        // The tapped second photo opens first, as page 1 of the pager, and the title follows the
        // page.
        assertEquals("2 of 2", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("1 of 2", title.getText().toString());
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    /**
     * The device's media store as the camera request meets it: for an app of target SDK 22,
     * Android hands the camera a content URI of the scanned file instead of the file URI.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * call returns this prefix plus arg as the URI, and file strips the prefix back off: arg
         * "/tmp/a.jpg" gives FILES + "/tmp/a.jpg", which file maps back to /tmp/a.jpg.
         */
        static final String FILES = "content://media/external/file";

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(FILES + arg));
            return out;
        }

        /** The file the media store keeps under the URI. */
        static File file(Uri uri) {
            return new File(uri.toString().substring(FILES.length()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The comments tab's button on store 1's detail, and the writer it starts. */
    private static StoreDetailCommentsActivity openWriter() throws Exception {
        StoreDetailActivity detail = openStore(1);
        StoreDetailTest.tab(detail, R.id.rb_comments, R.id.comments);
        ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // The write button is the last child of the content root's page, drawn over the tabs; the
        // asserts check that it is that button and that it is visible.
        View write = page.getChildAt(page.getChildCount() - 1); // the page's button over the tabs
        assertEquals(R.id.btn_comments, write.getId());
        assertEquals(View.VISIBLE, write.getVisibility());
        write.performClick();
        // The writer is started for a result, so its intent is on the for-result queue.
        return Robolectric.buildActivity(StoreDetailCommentsActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
    }

    private static GridView grid(StoreDetailCommentsActivity writer) {
        GridView grid = writer.findViewById(R.id.gridview);
        // later(16) runs before the grid is returned, so getChildAt sees cells for the latest
        // photos.
        later(16);
        return grid;
    }

    /** The photo cell, then the picker's button; what the writer starts for the choice. */
    private static IntentForResult pickPhoto(StoreDetailCommentsActivity writer, int button) {
        GridView grid = grid(writer);
        // The last cell is the one that opens the picker.
        int cell = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        IntentForResult pick = shadowOf(writer).getNextStartedActivityForResult();
        assertEquals(SelectPicPopupWindow.class.getName(), pick.intent.getComponent().getClassName());
        SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, pick.intent).setup().get();
        picker.findViewById(button).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back as Android would on its finish; the writer then
        // starts the camera or gallery request that is returned here.
        shadowOf(writer).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(writer).getNextStartedActivityForResult();
    }

    /** The crop app asked for the picture: it writes the cropped picture where it is told. */
    private static void crop(StoreDetailCommentsActivity writer, Uri picture) throws Exception {
        // By default the crop app returns an empty intent; the other overload can return null
        // instead.
        crop(writer, picture, new Intent());
    }

    private static void crop(StoreDetailCommentsActivity writer, Uri picture, Intent data) throws Exception {
        Intent crop = shadowOf(writer).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped picture is written at the EXTRA_OUTPUT path the writer gave, which is where
        // the writer reads it.
        Files.write(new File(out.getPath()).toPath(), ApiServer.object("store/s4.png"));
        shadowOf(writer).receiveResult(crop, Activity.RESULT_OK, data);
    }
}
