/*
 * Checks the settings screen's cache line. Each test writes zero-filled files into the cache and
 * comments directories, opens the settings screen and reads memory_size. It then taps clean_rl and
 * checks the files, the size text and the latest toast.
 */
package com.galbenix.gq.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.SettingActivity;
import com.galbenix.gq.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings: the size of the image caches, and clearing them. */
public class SettingTest extends AppTest {

    private static File file(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static String size(SettingActivity screen) {
        return ((TextView) screen.findViewById(R.id.memory_size)).getText().toString();
    }

    @Test
    public void clearDeletesTheCachedFiles() throws Exception {
        File cached = file(FileUtils.getCacheDir(), "a.png", 2048);
        File comment = file(FileUtils.getCommentsDir(), "c.png", 1024);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 2048 + 1024 bytes over both directories give 3072 bytes, shown as 3.00KB; after
        // clearing, the empty size uses the other form, "0.0 KB".
        assertEquals("3.00KB", size(screen));

        screen.findViewById(R.id.clean_rl).performClick();
        assertFalse(cached.exists());
        assertFalse(comment.exists());
        assertEquals("0.0 KB", size(screen));
        assertEquals("\u7f13\u5b58\u5df2\u6e05\u9664", ShadowToast.getTextOfLatestToast());

        // A second tap, with nothing left to clear, shows a different toast from the first.
        screen.findViewById(R.id.clean_rl).performClick();
        assertEquals("\u7f13\u5b58\u5df2\u4f18\u5316", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void underOneKilobyteCountsAsClean() throws Exception {
        File small = file(FileUtils.getCommentsDir(), "s.png", 1000);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 1000 bytes is under 1024, so it shows as "0.0 KB"; the tap then takes the same path as
        // an empty cache and leaves the file in place.
        assertEquals("0.0 KB", size(screen));
        screen.findViewById(R.id.clean_rl).performClick();
        assertEquals("\u7f13\u5b58\u5df2\u4f18\u5316", ShadowToast.getTextOfLatestToast());
        assertTrue(small.exists());
    }
}
