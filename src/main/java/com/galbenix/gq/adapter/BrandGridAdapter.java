/*
 * Fills one group's brand grid with logo cells. Each cell gets a rounded-corner background chosen
 * by its place among the brands, a selected state from BrandExpandableAdapter.selectedPosition,
 * and its icon from ImageUtils.loadSearchIcon. Tapping a cell reports its Brand to the listener,
 * and setBrands lets a recycled grid switch to another group's list and redraw.
 */
package com.galbenix.gq.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.listener.BrandSelectListener;
import com.galbenix.gq.util.ImageUtils;

import java.util.ArrayList;

public class BrandGridAdapter extends BaseAdapter {

    private ArrayList<Brand> brands;
    private Context context;
    /**
     * This is the group index from the expandable list, not a cell index.
     */
    private int groupPosition;
    private BrandSelectListener listener;

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public BrandGridAdapter(Context context, ArrayList<Brand> brands, int groupPosition, BrandSelectListener listener) {
        this.context = context;
        this.brands = brands;
        this.groupPosition = groupPosition;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    public Brand getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogoHolder holder;
        if (convertView == null) {
            holder = new LogoHolder();
            convertView = View.inflate(context, R.layout.item_gridview, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (LogoHolder) convertView.getTag();
        }

        holder.logo.setBackgroundResource(getBackgroundResource(position));
        // The cell recorded in BrandExpandableAdapter.selectedPosition as {group, cell} shows selected.
        holder.logo.setSelected(BrandExpandableAdapter.selectedPosition[0] == groupPosition
                && BrandExpandableAdapter.selectedPosition[1] == position);

        ImageUtils.loadSearchIcon(holder.logo, brands.get(position));
        // Each bind creates a new listener that captures this call's position. It looks the brand
        // up again when tapped, so it uses the list that is current at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored, and this adapter never changes
                // selectedPosition itself.
                if (listener != null) {
                    listener.onBrandSelected(getBrand(position));

                }
            }
        });
        return convertView;
    }

    /**
     * Picks which corners of a cell are rounded, with the arithmetic treating cells as rows of
     * five. A single brand rounds all corners, and two to five brands form one row whose first and
     * last cells are rounded on their outer side. From six brands on, cells 0 and 4 take the top
     * corners. The bottom corners go to the first cell of the last row, to the last cell of a full
     * last row, or to the last cell of the row above plus the final cell. All other cells keep the
     * square default.
     */
    public int getBackgroundResource(int position) {
        int backgroundResource = R.drawable.selector_none_radius;
        //当只有一个时
        if (brands.size() == 1) {
            backgroundResource = R.drawable.selector_4_radius;
        } else if (brands.size() < 6) {
            if (position == 0) {
                Log.i("logo", position + "只有一排，且不止一个,第一个");
                backgroundResource = R.drawable.selector_2left_radius;
            } else if (position == brands.size()-1) {
                Log.i("logo", position + "只有一排，且不止一个，最后一个");
                backgroundResource = R.drawable.selector_2right_radius;
            } else {
                Log.i("logo", position + "只有一排，中间的");
            }
        } else if (brands.size() >= 6) {
            if (position == 0) {
                Log.i("logo", position + "两排以上，第一个");
                backgroundResource = R.drawable.selector_left_top_radius;
            } else if (position == 4) {
                Log.i("logo", position + "两排以上，第五个");
                backgroundResource = R.drawable.selector_right_top_radius;
            } else if (brands.size() % 5 == 0) {
                if (position == brands.size() -  5) {
                    Log.i("logo", position + "最后一排刚好五个");
                    backgroundResource = R.drawable.selector_left_bottom_radius;
                } else if (position == brands.size()  - 1) {
                    backgroundResource = R.drawable.selector_right_bottom_radius;
                }
            } else {
                // Example: 12 brands leave two cells in the last row, which starts at 12 / 5 * 5 =
                // 10. Cell 10 gets bottom-left, while cell 9 ends the row above and cell 11 ends
                // the list, so both get bottom-right. With 11 brands cell 10 stands alone and
                // rounds both bottom corners.
                if (position == brands.size() / 5 * 5) {

                    Log.i("logo", position + "最后一排第一个");
                    if (brands.size() % 5 == 1) {
                        backgroundResource = R.drawable.selector_2bottom_radius;
                    } else {
                        Log.i("logo", position + "最后一排不只有一个");
                        backgroundResource = R.drawable.selector_left_bottom_radius;
                    }
                } else if (position == brands.size() / 5 * 5 - 1) {
                    Log.i("logo", position + "倒数第二排最后一个");
                    backgroundResource = R.drawable.selector_right_bottom_radius;
                } else if (position == brands.size() - 1) {
                    Log.i("logo", position + "最后一个");
                    backgroundResource = R.drawable.selector_right_bottom_radius;
                }

            }
        }
        return backgroundResource;
    }


    /**
     * Replaces the list and the group index together before redrawing, so the selection checks use
     * the new group.
     */
    public void setBrands(ArrayList<Brand> brands,int groupPosition) {
        this.brands = brands;
        this.groupPosition=groupPosition;
        notifyDataSetChanged();
    }

    class LogoHolder {
        public ImageView logo;
    }

}
