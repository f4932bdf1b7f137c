/*
 * Looks up stores of the same brand near the host activity's store, lists them, and lets a tap
 * switch the activity to the tapped store. One request fills the stores list, and the adapter
 * reads from it. Each row's click handler passes its store back to the activity, which reloads its
 * details.
 */
package com.galbenix.gq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.bean.Stores;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.manager.HttpHelper.OnGetFailure;
import com.galbenix.gq.manager.HttpHelper.OnGetSuccess;
import com.galbenix.gq.ui.InnerListView;
import com.galbenix.gq.ui.StoreDetailNearlyStore;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;

/**
 * 
 * 附近门店Fragment
 * 
 */
public class NearbyStoreFragment extends BaseFragment {

	private InnerListView storeList;
	private ArrayList<Store> stores;
	private LinearLayout rootLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearlystore_layout, null);
		rootLayout = (LinearLayout) view.findViewById(R.id.rootview);
		this.storeList = (InnerListView) view.findViewById(R.id.ll_discount);
		this.storeList.setVerticalScrollBarEnabled(false);
		this.loadNearbyStores();
		return view;
	}

	/**
	 * Read on each call, so it reflects whichever store the activity holds when the response
	 * arrives.
	 */
	private Store getCurrentStore() {
		return activity.getStore();
	}

	/**
	 * 查询附近的商店
	 */
	public void loadNearbyStores() {
		String currentBrand = activity.getStore().brand;
		// 查询附近的商店
		String url = HttpHelper.BASE_URL + HttpHelper.NEARLY_STORE_SEARCH
				+ "?center="
				+ activity.getStore().lng + "," + activity.getStore().lat
				+ "&radius=10000&page=1&limit=20&brand=" + currentBrand;
		// center is longitude then latitude. The query asks for page 1 with up to 20 results
		// within radius 10000 of that point.
		LogUtils.verbose("NearlyStoreFragment", url);
		url = ToastUtil.encodeUrl(url);
		
		HttpHelper.getHttpHelper().sendGet(url, new OnGetSuccess() {

			public void parseJson(String json) {
				// The mask is dismissed only in this success callback, before parsing.
				MaskUtils.dismiss();
				LogUtils.verbose("查询附近门店返回的json", json);
				try {
					Gson gson = new Gson();
					Stores storeResult = gson
							.fromJson(json, Stores.class);
					// Removes at most one entry, the first whose id matches the current store's
					// under ==. The loop then stops, so the index shift after remove skips
					// nothing.
					for (int i = 0; i < storeResult.datas.size(); i++) {// 去除自己
						if(getCurrentStore().id==storeResult.datas.get(i).id){
							storeResult.datas.remove(i);
							break;
						}
					}
					stores = storeResult.datas;
					// A result that held only the current store is empty at this point and gets
					// the no-nearby tip.
					if(stores==null||stores.size()==0){
						// 如果没找到附近数据
						storeList.setVisibility(View.GONE);
						rootLayout.addView(createEmptyView("未找到附近的同品牌店"));
					}else{
						NearbyStoreAdapter adapter = new NearbyStoreAdapter();
						storeList.setAdapter(adapter);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					storeList.setVisibility(View.GONE);
					rootLayout.addView(createEmptyView("查询失败"));
				}

			}
		}, new OnGetFailure() {

			public void error(Exception e) {
				storeList.setVisibility(View.GONE);
				rootLayout.addView(createEmptyView("查询失败"));
			}
		});
	}
	
	class NearbyStoreAdapter extends BaseAdapter{

		@Override
		public Object getItem(int position) {
			return getStore(position);
		}

		@Override
		public int getCount() {
			return stores.size();
		}

		public Store getStore(int position){
			return stores.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StoreDetailNearlyStore storeView;
			// Reuses convertView when given, so every field below is set again for the new
			// position.
			if (convertView == null) {
				storeView = new StoreDetailNearlyStore(getActivity());
			} else {
				storeView = (StoreDetailNearlyStore) convertView;
			}
			storeView.setStoreImage(stores.get(position).images);
			storeView.setStoreName(stores.get(position).displayName);
			storeView.setStoreAddress(stores.get(position).address);
			storeView.setDistance(stores.get(position).distance);
			// A new listener is set on each bind so that a reused view captures its current
			// position.
			storeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setStore runs first so the activity holds the tapped store before its
					// details load. Then the view scrolls to the top and signedIn is reset to
					// false.
					activity.setStore(stores.get(position));
					activity.loadStoreDetails();
					activity.scrollContentTo(0);
					activity.signedIn = false;
				}
			});
			return storeView;
		}
		
	}
}
