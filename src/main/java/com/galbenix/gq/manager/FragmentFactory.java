/*
 * Caches one fragment per RadioButton id in a static SparseArray and creates it on first request.
 * Later calls with the same id return the same instance for the life of the process. The typed
 * getters request a known id and cast the result.
 */
package com.galbenix.gq.manager;

import android.util.SparseArray;

import com.galbenix.gq.R;
import com.galbenix.gq.fragment.BaseFragment;
import com.galbenix.gq.fragment.CommentsFragment;
import com.galbenix.gq.fragment.DiscountFragment;
import com.galbenix.gq.fragment.NearbyStoreFragment;

/**
 * fragment管理类
 * 
 */
public class FragmentFactory {

	private static SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();

	// keyInt是传过来的RadioButton的ID，便于和Fragment关联
	public static BaseFragment getFragment(int keyInt) {
		BaseFragment fragment = fragments.get(keyInt);

		if (fragment == null) {
			switch (keyInt) {
			case R.id.rb_store:
				fragment = new NearbyStoreFragment();
				break;
			case R.id.rb_zhekou:
				fragment = new DiscountFragment();
				break;
			case R.id.rb_comments:
				fragment = new CommentsFragment();
				break;
			default:
				break;
			}
			// An unknown id stores and returns null, so the next call with that id goes through
			// the switch again.
			fragments.put(keyInt, fragment);
		}
		return fragment;
	}

	public static DiscountFragment getDiscountFragment() {
		return (DiscountFragment) getFragment(R.id.rb_zhekou);
	}

	public static CommentsFragment getCommentsFragment() {
		return (CommentsFragment) getFragment(R.id.rb_comments);
	}

	public static NearbyStoreFragment getNearbyStoreFragment() {
		return (NearbyStoreFragment) getFragment(R.id.rb_store);
	}

}
