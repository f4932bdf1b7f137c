/*
 * Static helpers that all work through the context from getContext: toasts, URL escaping, asset
 * bitmaps, inflation, main-thread running and activity starts. showToast goes through
 * runOnUiThread, so it works from any thread, while show calls Toast directly.
 */
package com.galbenix.gq.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.galbenix.gq.BaseApplication;

import java.io.InputStream;

/**
 * Helpers that work from the application context, usable where no activity is at hand.
 */
public class ToastUtil {

	public static Context getContext() {
		return BaseApplication.getInstance();
	}

	public static void show(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void show(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Like show, but may be called from any thread.
	 */
	public static void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This runs on the main thread, through runOnUiThread below.
				show(text);
			}
		});
	}

	/**
	 * Percent-encodes the characters java.net.URI refuses (space, brackets, braces, |, ...);
	 * the URL's own :/?&=, and existing %xx escapes stay as they are.
	 */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// '%' is not in the set, so existing escapes pass through. A space becomes %20 and '|'
			// becomes %7C, and non-ASCII characters are left unchanged.
			if (" \"<>[]{}|\\^`".indexOf(c) >= 0) {
				// Every listed character is below 0x80, so two hex digits always suffice.
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes a picture from the assets; null when it cannot be read.
	 */
	public static Bitmap getBitmap(String assetPath) {
		try {
			InputStream is = getContext().getAssets().open(assetPath);
			// decodeStream also gives null, without an exception, for data that is not a picture.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			LogUtils.logError("ToastUtil", "getBitmap " + assetPath + ": " + e);
			return null;
		}
	}

	public static View inflate(int layoutId) {
		// With a null root, the layout's own layout_ attributes on its top view are not applied.
		return View.inflate(getContext(), layoutId, null);
	}

	/**
	 * Runs at once on the main thread, otherwise posts to it.
	 */
	public static void runOnUiThread(Runnable r) {
		// Matching the current thread's looper to the main looper is what tells the main thread
		// apart.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			BaseApplication.getMainHandler().post(r);
		}
	}

	/**
	 * Starts from the application context, which needs a new task.
	 */
	public static void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
