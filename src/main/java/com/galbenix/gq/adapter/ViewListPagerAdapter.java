/*
 * Pages through a list of prebuilt views. Each view is added to the container when the pager asks
 * for its position and removed when the pager lets it go.
 */
package com.galbenix.gq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;
    //视图个数
    private int count;

    public ViewListPagerAdapter(List<View> views) {
        super();
        this.views = views;
        // The count is taken once here, so later changes to the list's size do not change
        // getCount.
        count = views.size();
    }

    /**
     * 根据视图获取视图所在的位置
     */
    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        if (index == -1) {
            // A view no longer in the list gets POSITION_NONE, which tells the pager to drop its
            // page.
            index = POSITION_NONE;
        }
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
