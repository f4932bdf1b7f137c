package com.galbenix.gq.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.activity.StoreDetailActivity;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.util.ToastUtil;

import java.util.List;

public class StorePagerAdapter extends PagerAdapter {

    private List<Store> stores;

    public StorePagerAdapter(List<Store> stores){
        this.stores=stores;
    }
    @Override
    public int getCount() {
        // One page per store and one blank page after the last, which the pager snaps back from;
        // with no stores page 0 is the empty card and page 1 the blank one.
        return Math.max(stores.size(), 1) + 1;
    }

    /**
     * Takes MainActivity.stores again and rebuilds every page from it.
     */
    public void refreshPages() {
        this.stores = MainActivity.stores;
        notifyDataSetChanged();
    }

    /** POSITION_NONE, so notifyDataSetChanged rebuilds the pages instead of keeping them. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View root = ToastUtil.inflate(R.layout.item_vp);
        TextView tv = (TextView) root.findViewById(R.id.tv_vp);
        TextView tvName = (TextView) root.findViewById(R.id.tv_store_name);
        TextView tvPhone = (TextView) root.findViewById(R.id.tv_store_phone);
        TextView tvAddress = (TextView) root.findViewById(R.id.tv_store_address);
        // Each page gets position-based tags, e.g. page 3 gets "view3" and "tv3".
        root.setTag("view" + position);
        tv.setTag("tv" + position);
        try {
            tvName.setText(stores.get(position).displayName);
            tvPhone.setText(stores.get(position).getContact1());
            tvAddress.setText(stores.get(position).getAddress());
            // This runs only if the three lookups above did not throw. It compares against
            // MainActivity.stores, not the list given to the constructor.
            if(MainActivity.stores.size()==position){
                root.findViewById(R.id.ll_content).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // no store to show here: the layout's default texts are hidden
            root.findViewById(R.id.ll_content).setVisibility(View.GONE);
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions inside MainActivity.stores open details; the "position" extra is
                // an index into that list.
                if(position<MainActivity.stores.size()) {
                    Intent i = new Intent(ToastUtil.getContext(), StoreDetailActivity.class);
                    i.putExtra("position", position);
                    ToastUtil.startActivity(i);
                }
            }
        });
        ((ViewPager) container).addView(root);
        return root;
    }
}
