/*
 * Row showing a discount's title, a second text line and an icon. Each constructor inflates the
 * row layout into this view; the setters then fill it.
 */
package com.galbenix.gq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.gq.R;

public class StoreDetailDiscount extends LinearLayout{

	private TextView titleText;
	private TextView contentText;	
	private ImageView iconView;
	
	public StoreDetailDiscount(Context context, AttributeSet attrs,
                               int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public StoreDetailDiscount(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StoreDetailDiscount(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View contentView=View.inflate(getContext(), R.layout.store_detail_discount, this);
		titleText=(TextView) contentView.findViewById(R.id.tv_discountname);
		// The second text is bound to the view with id tv_discounttime.
		contentText=(TextView) contentView.findViewById(R.id.tv_discounttime);
		iconView=(ImageView) contentView.findViewById(R.id.iv_icon);
	}
	
	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	/**
	 * Takes a drawable resource id and applies it as the background, not as the image source.
	 */
	public void setIcon(int iconIdentifier){
		iconView.setBackgroundResource(iconIdentifier);
	}
}
