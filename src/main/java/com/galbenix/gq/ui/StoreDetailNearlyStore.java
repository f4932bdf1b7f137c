/*
 * Row for a nearby store with its name, address, distance and first image; each constructor
 * inflates the layout into this view.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.util.ImageUtils;

public class StoreDetailNearlyStore extends LinearLayout{

	private TextView nameText;
	private ImageView imageView;
	private TextView addressText;
	private TextView distanceText;
	
	public StoreDetailNearlyStore(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	public StoreDetailNearlyStore(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public StoreDetailNearlyStore(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		View contentView=View.inflate(getContext(), R.layout.store_detail_nearlystore, this);
		nameText=(TextView) contentView.findViewById(R.id.tv_storename);
		imageView=(ImageView) contentView.findViewById(R.id.iv_icon);
		addressText=(TextView) contentView.findViewById(R.id.tv_storeaddress);
		distanceText=(TextView) contentView.findViewById(R.id.tv_distance);
	}

	public void setStoreImage(String[] images) {
		// Only the first image is shown; a null or empty array shows the default icon.
		if(images!=null&& images.length>0){
			ImageUtils.loadImage(imageView, images[0]);
		} else {
			imageView.setImageResource(R.drawable.select_default_icon);
		}
	}

	public void setStoreName(String storename) {
		nameText.setText(storename);
	}

	public void setStoreAddress(String address) {
		addressText.setText(address);
	}

	public void setDistance(String distance) {
		// The input is metres as text and is shown in km rounded to two places. Example: "1234"
		// gives 1.234, round(123.4) is 123, shown as "1.23km"; "1500" shows "1.5km". Text that is
		// not a number throws NumberFormatException, and null throws NullPointerException.
		float km=Float.parseFloat(distance)/1000;
		distanceText.setText(Math.round(km*100)/100f+"km");
	}

}
