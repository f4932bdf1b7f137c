// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: display decodes a local image file into the
// view. The files are on this device already, so the disk cache dir and memory fraction the
// constructor takes are not needed.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {

	public BitmapUtils(Context context, String diskCachePath, float memoryCacheFraction) {
	}

	/** A file that does not decode leaves the view as it was. */
	public void display(ImageView imageView, String filePath) {
		// The file is decoded at full size on the calling thread, whereas xUtils' BitmapUtils
		// loads the image in the background.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
