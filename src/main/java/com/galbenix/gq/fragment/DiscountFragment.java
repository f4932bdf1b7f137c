/*
 * Fetches the discounts of the host activity's store, newest start date first. It fills a linear
 * layout with one row per discount, or with a tip view when there are none or when the request or
 * parsing fails. Every outcome clears the layout before adding, so only one result shows at a
 * time.
 */
package com.galbenix.gq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.Discount;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.manager.HttpHelper.OnGetFailure;
import com.galbenix.gq.manager.HttpHelper.OnGetSuccess;
import com.galbenix.gq.ui.StoreDetailDiscount;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.List;

/**
 * 
 * 优惠信息Fragment
 *
 */
public class DiscountFragment extends BaseFragment {

	private LinearLayout discountLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discount_layout, null);
		this.discountLayout = (LinearLayout) view
				.findViewById(R.id.ll_discount);
		loadDiscounts();
		return view;
	}

	/**
	 * 查询当前门店对应的折扣信息
	 */
	private void loadDiscounts() {
		// 查询折扣信息
		String url = HttpHelper.BASE_URL + HttpHelper.STORE_DISCOUNT + "?store="
				+ activity.getStore().id + "&sort=startDate%20desc";
		LogUtils.verbose("DiscountFragment", "查询折扣的URL:" + url);
		
		url = ToastUtil.encodeUrl(url);
		
		HttpHelper.getHttpHelper().sendGet(url, new OnGetSuccess() {

			public void parseJson(String json) {
				LogUtils.verbose("查询折扣返回的json", json);
				try {
					Gson gson = GsonUtils.getGson();
					List<Discount> discounts = gson.fromJson(json,
							new TypeToken<List<Discount>>() {
							}.getType());
					discountLayout.removeAllViews();
					if (discounts.size() == 0) {
						discountLayout.addView(createEmptyView("暂无折扣信息"));
					} else {
						for (int i = 0; i < discounts.size(); i++) {
							Discount d = discounts.get(i);
							StoreDetailDiscount discount = new StoreDetailDiscount(
									getActivity());
							discount.setTitle(d.title);
						
							// The type "store" picks the shop icon; any other value, null
							// included, picks the mall icon.
							discount.setIcon("store".equals(
									d.getType()) ? R.drawable.icon_discountshop_detail
									: R.drawable.icon_discountshop_detail_mall);
							// Shows the first ten characters of startDate and endDate. A shorter
							// or null value throws, which sends the whole layout to the failure
							// tip.
							discount.setContent("活动时间 "
									+ d.startDate.substring(0, 10) + " 至 "
									+ d.endDate.substring(0, 10));
							
							discountLayout.addView(discount);
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The catch also removes any rows the loop had already added before it shows
					// the failure tip.
					discountLayout.removeAllViews();
					discountLayout.addView(createEmptyView("查询折扣失败"));
				}

			}
		}, new OnGetFailure() {

			// Unlike the parse path, a network failure logs nothing before showing the tip.
			public void error(Exception e) {
				discountLayout.removeAllViews();
				discountLayout.addView(createEmptyView("查询折扣失败"));
			}
		});
	}
}
