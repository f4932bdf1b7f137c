/*
 * Base for the store detail fragments: keeps the host as StoreDetailActivity and builds tip views.
 */
package com.galbenix.gq.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.ui.NoneDataView;

/**
 * 
 * 门店详情页Fragment 的基类
 *
 */
public class BaseFragment extends Fragment {

	protected StoreDetailActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails for any other host activity.
		this.activity = (StoreDetailActivity) activity;
	}

	/**
	 * 创建空的提示视图
	 */
	protected NoneDataView createEmptyView(String tip) {
		NoneDataView empty = new NoneDataView(activity);
		empty.setText(tip);
		return empty;
	}

}
