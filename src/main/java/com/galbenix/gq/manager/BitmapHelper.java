/*
 * Lazily builds one shared BitmapUtils on first call, caching into the FileUtils icon directory,
 * and returns that same instance on every later call.
 */
package com.galbenix.gq.manager;

import com.lidroid.xutils.BitmapUtils;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.ToastUtil;

public class BitmapHelper {
	private static BitmapUtils bitmapUtils;

	private BitmapHelper() {
	}

	public static BitmapUtils getBitmapUtils() {

		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(ToastUtil.getContext(), FileUtils
					.getIconDir(), 0.5f);
		}
		return bitmapUtils;
	}
}
