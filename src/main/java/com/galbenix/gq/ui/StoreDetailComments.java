/*
 * Renders one store comment: star score, name, date, text, avatar and up to three thumbnails.
 * setImage hides all three thumbnails, then shows one for each list entry up to three. Each
 * thumbnail loads the file at the comments directory plus "/" plus the entry's name. Tapping a
 * thumbnail hands the whole list and that thumbnail's index to the listener from
 * setOnImageClickListener. The listener is read only at tap time, so it can be set after the
 * images, but it must be set before any tap.
 */
package com.galbenix.gq.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.listener.ImageClickListener;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.manager.BitmapHelper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class StoreDetailComments extends LinearLayout {

	private final String logTag="StoreDetailComments::";
	private ScoreStarsHorizontalSmall scoreStars;
	private TextView contentText;
	private TextView dateText;
	private TextView nameText;

	private ImageView headImageView;

	private ImageView image1View;
	private ImageView image2View;
	private ImageView image3View;
	
	private ImageClickListener imageClickListener;
	
	public StoreDetailComments(Context context, AttributeSet attrs,
                               int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	public StoreDetailComments(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public StoreDetailComments(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		View contentView = View.inflate(getContext(),
				R.layout.store_detail_comments, this);
		scoreStars = (ScoreStarsHorizontalSmall) contentView.findViewById(R.id.small_stars);
		image1View = (ImageView) contentView.findViewById(R.id.iv1);
		image2View = (ImageView) contentView.findViewById(R.id.iv2);
		image3View = (ImageView) contentView.findViewById(R.id.iv3);
		headImageView = (ImageView) contentView.findViewById(R.id.civ);
		dateText = (TextView) contentView.findViewById(R.id.tv_comments_date);
		contentText = (TextView) contentView.findViewById(R.id.tv_content);
		nameText = (TextView) contentView.findViewById(R.id.tv_name);
	}

	public void setHeadImg(String headerImg) {
		// Null or empty shows the bundled default avatar instead of loading.
		if(TextUtils.isEmpty(headerImg)){
			headImageView.setImageResource(R.drawable.user_icon);
		} else {
			ImageUtils.loadIconImage(headImageView, headerImg);
		}
	}

	public void setImage(ArrayList<String> imgUrlList){
		image1View.setVisibility(View.GONE);
		image2View.setVisibility(View.GONE);
		image3View.setVisibility(View.GONE);
		// With a null list each setImageN only hides its view.
		if (imgUrlList==null) {
			setImage1(imgUrlList);
			setImage2(imgUrlList);
			setImage3(imgUrlList);
		} else {
			// The size checks keep each get(index) in range: with two names, iv1 and iv2 show and
			// iv3 stays hidden.
			if (imgUrlList.size() > 0) {
				setImage1(imgUrlList);
			}
			if (imgUrlList.size() > 1) {
				setImage2(imgUrlList);
			}
			if (imgUrlList.size() > 2) {
				setImage3(imgUrlList);
			}
		}
	}
	
	public void setOnImageClickListener(ImageClickListener imageClickListener){
		this.imageClickListener=imageClickListener;
	}

	/**
	 * A non-null list must hold at least one entry, or get(0) throws; setImage2 and setImage3 need
	 * two and three entries.
	 */
	public void setImage1(final ArrayList<String> images) {
		if (images == null) {
			image1View.setVisibility(View.GONE);
		} else {
			// Entries are file names relative to the local comments directory, not full URLs.
			BitmapHelper.getBitmapUtils().display(
					image1View,
					FileUtils.getCommentsDir() + "/" + images.get(0));
			image1View.setVisibility(View.VISIBLE);
			image1View.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
					// Index 0 lets the listener open the list at the tapped image; the other
					// thumbnails pass 1 and 2.
					imageClickListener.onImageClick(v, images, 0);
				}
            });
		}
	}

	public void setImage2(final ArrayList<String> images) {
		if (images == null) {
			image2View.setVisibility(View.GONE);
		} else {
			BitmapHelper.getBitmapUtils().display(
					image2View,
					FileUtils.getCommentsDir() + "/" + images.get(1));
			image2View.setVisibility(View.VISIBLE);
			image2View.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
					imageClickListener.onImageClick(v, images, 1);
				}
            });
		}
	}

	public void setImage3(final ArrayList<String> images) {
		if (images == null) {
			image3View.setVisibility(View.GONE);
		} else {
			BitmapHelper.getBitmapUtils().display(
					image3View,
					FileUtils.getCommentsDir() + "/" + images.get(2));
			image3View.setVisibility(View.VISIBLE);
			image3View.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
					imageClickListener.onImageClick(v, images, 2);
				}
            });
		}
	}

	public void setScore(int score) {
		scoreStars.setScore(score);
	}

	public void setName(String name) {
		nameText.setText(name);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setDate(String date) {
		dateText.setText(date);
	}

}
