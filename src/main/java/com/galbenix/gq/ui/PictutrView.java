/*
 * A full-screen image viewer launched with the "fileName" list of image names and a start "index"
 * in its Intent. A ViewPager shows one zoomable PhotoView per name through PhotoPagerAdapter,
 * which loads each image with ImageUtils when its page is built. The title shows the current page
 * as "n of total" and is refreshed on every page change; the back button finishes the activity.
 */
package com.galbenix.gq.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.util.ImageUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PictutrView extends Activity {
	private ViewPager viewPager;
	private TextView titleView;
	private ImageButton backButton;

	private ArrayList<String> fileNames;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_images);

		viewPager = (ViewPager) findViewById(R.id.hacky);
		fileNames = getIntent().getStringArrayListExtra("fileName");
		// Missing "index" defaults to the first image.
		currentIndex = getIntent().getIntExtra("index", 0);

		viewPager.setAdapter(new PhotoPagerAdapter(fileNames, this,
				currentIndex));
		viewPager.setCurrentItem(currentIndex);

		titleView = (TextView) findViewById(R.id.title);
		// Pages are counted from 1 for display, e.g. index 2 in a list of 5 shows "3 of 5".
		titleView.setText((currentIndex + 1) + " of " + fileNames.size());
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictutrView.this.finish();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				titleView.setText((position + 1) + " of " + fileNames.size());

			}
		});
	}

	/**
	 * Builds pages on demand and hands the created PhotoView back as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<String> fileNames;

		private int startIndex;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		public PhotoPagerAdapter(ArrayList<String> fileNames, Context context,
				int startIndex) {
			this.fileNames = fileNames;
			this.context = context;
			this.startIndex = startIndex;
		}

		@Override
		public int getCount() {
			return fileNames.size();
		}

		public View createPhotoView(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(PictutrView.this);

			// Each page is created new and loaded again whenever the pager instantiates that
			// position; destroyItem drops the view when the page leaves the pager's kept range.
			ImageUtils.loadImage(photoView, fileNames.get(position));
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
