/*
 * Builds a single ImageView in onCreate from the path that setImagePath gave earlier, so the path
 * must be set before the page is shown. The view fills the host activity and scales the picture to
 * fit, with black around it. A tap finishes the page.
 */
package com.galbenix.gq.wxapi;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.mob.tools.FakeActivity;

/**
 * Shows one picture file full screen as a ShareSDK page; a tap closes it.
 */
public class AvatarPreviewDialog extends FakeActivity {

	private String imagePath;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public void onCreate() {
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A path that is no readable picture (or null) leaves the page black.
		if (imagePath != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The view replaces the host activity's whole content.
		activity.setContentView(imageView);
	}
}
