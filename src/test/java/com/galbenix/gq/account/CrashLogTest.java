/*
 * Calls the uncaught-exception handler installed on the main thread twice, directly, while two
 * activities are open.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.activity.LoginActivity;
import com.galbenix.gq.activity.RegistActivity;
import com.galbenix.gq.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/** The crash handler BaseApplication installs on the main thread. */
public class CrashLogTest extends AppTest {

    @Test
    public void uncaughtExceptionsAreAppendedToErrorTxtAndTheAppEnds() throws Exception {
        LoginActivity login = Ui.login();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The handler is read from the current thread, which is the thread Robolectric runs as the
        // main thread.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));

        // Each crash is expected to finish every open activity and kill the process. ShadowProcess
        // only records the kill, so the JVM keeps running.
        await(() -> login.isFinishing() && regist.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
        String log = new String(Files.readAllBytes(new File(FileUtils.getCacheDir(), "error.txt").toPath()),
                StandardCharsets.UTF_8);
        // The log is appended rather than overwritten: both messages are present, with the first
        // before the second. The log text is used as the failure message.
        assertTrue(log, log.indexOf("first crash") >= 0 && log.indexOf("first crash") < log.indexOf("second crash"));
    }
}
