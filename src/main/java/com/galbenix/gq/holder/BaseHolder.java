/*
 * Base view holder: the constructor gets the shared BitmapUtils, calls the subclass's createView,
 * and tags that view with the holder so it can be looked up from the view later.
 */
package com.galbenix.gq.holder;

import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.galbenix.gq.manager.BitmapHelper;

public  abstract class BaseHolder<T> {

	// 转成一个属性
	View view;
	protected BitmapUtils bitmapUtils; 

	public BaseHolder(){

		bitmapUtils=BitmapHelper.getBitmapUtils();

		view=createView();

		//传递一个对象

		view.setTag(this);

	}


	public View getView(){
		return view;
	}

	/**
	 * 1.抽象
	 * 
	 * 2.让子类必须实现
	 */
	public abstract View createView();
}
