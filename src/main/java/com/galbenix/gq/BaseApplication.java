/*
 * Sets up analytics, Parse push and OssUtils when the process starts, and keeps the app instance
 * and main-thread handles in static fields for static access. It also attaches a crash handler to
 * the main thread. On a crash, that handler appends the full exception chain to error.txt in the
 * cache directory. It then finishes all activities and kills the process from a new thread.
 */
package com.galbenix.gq;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.galbenix.gq.activity.BaseActivity;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.OssUtils;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;

public class BaseApplication extends Application {

	private static Handler mainHandler = null;
	private static Looper mainLooper = null;
	private static Thread mainThread = null;
	private static int mainThreadId;
	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// These statics are filled only here, so getInstance, getMainHandler and getMainThreadId
		// return null or 0 until Application.onCreate has run.
		instance = this;
		// A Handler built without a Looper binds to the current thread's looper; onCreate runs on
		// the main thread, so posts through it run on the UI thread.
		mainHandler = new Handler();
		mainLooper = getMainLooper();
		mainThread = Thread.currentThread();
		// myTid returns the OS thread id, which is not the same value as Thread.getId.
		mainThreadId = android.os.Process.myTid();

		OssUtils.init(this);

		// setup the uncaughtException
		Thread.currentThread()
				.setUncaughtExceptionHandler(new CrashHandler());

	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	/**
	 * Only the main thread gets this handler in onCreate, so uncaught exceptions on other threads
	 * never reach it.
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, final Throwable ex) {
			ex.printStackTrace();
			String dir = FileUtils.getCacheDir();
			try {
				File file = new File(dir, "error.txt");
				// The true flag opens the file in append mode, so each crash adds an entry instead
				// of replacing earlier ones.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file,
						true));
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				Throwable th = ex;
				ex.printStackTrace(pw);
				// After the top-level trace, each cause in the chain is printed again on its own,
				// walking getCause until it returns null.
				while ((th = th.getCause()) != null) {
					th.printStackTrace(pw);
				}
				pw.close();
				String error = sw.toString();
				// Each entry holds the thread name, the trace text, the local time and a dashed
				// separator, with no line break written between entries.
				bw.write("线程:"
						+ thread.getName()
						+ ",错误信息:"
						+ error
						+ ",时间："
						+ new Date(System.currentTimeMillis()).toLocaleString()
						+ "---------------------------------------------------------------------");

				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Activities are finished and the process killed on a separate thread; this handler
			// returns as soon as that thread starts.
			new Thread() {
				@Override
				public void run() {
					BaseActivity.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
		}
	}

}
