/*
 * Builds one list group per brand kind, in KIND_CODES order, from the local brand store and shows
 * the groups in an expandable list. If nothing is kept yet, it syncs from the server and builds
 * again. groupTitles and brandsByGroup are the same objects the adapter was built with, so filling
 * them and notifying the adapter is how the list changes. A brand selection finds its group and
 * place and redraws.
 */
package com.galbenix.gq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.adapter.BrandExpandableAdapter;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.listener.BrandSelectListener;
import com.galbenix.gq.manager.BrandDBManager;
import com.galbenix.gq.ui.SelectExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 兴趣爱好: the kept brands grouped by kind. A tapped brand is recorded in
 * BrandExpandableAdapter.selectedPosition as {group, place in group} and shown selected.
 */
public class MyCollectionActivity extends BaseActivity implements BrandSelectListener {

	/** brand kinds in group order: luxury, fashion, sports, casual, cosmetics */
	private static final String[] KIND_CODES = { "101", "102", "103", "104", "105" };

	private BrandExpandableAdapter adapter;
	private ArrayList<String> groupTitles = new ArrayList<String>();
	private HashMap<String, ArrayList<Brand>> brandsByGroup = new HashMap<String, ArrayList<Brand>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initTitleBar();
		// The adapter is built before any data exists and shares these list and map instances, so
		// later fills appear without a new adapter.
		adapter = new BrandExpandableAdapter(this, brandsByGroup, groupTitles, this);
		loadBrands();
		// Runs only when the first load found no group. loadBrands appends, so this second run
		// starts from empty lists.
		if (groupTitles.isEmpty()) {
			// none kept yet: keep the server's brands as the filter screen does, then show them
			BrandDBManager.syncFromServer(this, new Runnable() {
				@Override
				public void run() {
					loadBrands();
				}
			});
		}
	}

	private void initTitleBar() {
		ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		titleView.setText("兴趣爱好");
		titleView.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * One group per kind that has brands, titled with the kind's name; the list shows them once
	 * there are any.
	 */
	private void loadBrands() {
		BrandDBManager brandDB = new BrandDBManager(this);
		for (String code : KIND_CODES) {
			List<Brand> brands = brandDB.query(code, new String[0]);
			if (brands.size() > 0) {
				// The kind's display name is both the group's title and its key in brandsByGroup.
				String title = brands.get(0).brandType.displayName;
				groupTitles.add(title);
				brandsByGroup.put(title, new ArrayList<Brand>(brands));
			}
		}
		// The store is closed after all five kind queries.
		brandDB.closeDB();
		// The list gets its adapter only once there is at least one group. Until the sync reload,
		// it stays without one.
		if (!groupTitles.isEmpty()) {
			((SelectExpandableListView) findViewById(R.id.collection_list)).setAdapter(adapter);
		}
	}

	@Override
	public void onBrandSelected(Brand brand) {
		for (int i = 0; i < groupTitles.size(); i++) {
			// indexOf relies on Brand's equality, which Brand leaves as identity, so only an
			// instance held in these lists is found. If several groups hold it, the last one wins.
			// If none does, the old selection stays but the list still redraws.
			int index = brandsByGroup.get(groupTitles.get(i)).indexOf(brand);
			if (index >= 0) {
				BrandExpandableAdapter.selectedPosition[0] = i;
				BrandExpandableAdapter.selectedPosition[1] = index;
			}
		}
		adapter.notifyDataSetChanged();
	}
}
