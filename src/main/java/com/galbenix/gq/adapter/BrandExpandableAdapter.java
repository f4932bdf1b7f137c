/*
 * Lays out brands in an expandable list where each group header shows a title and the group's
 * single child is a grid of all that group's brands. groupTitles gives the order and count of
 * groups, and each title is the key into brandsByGroup for that group's list. Child rows reuse one
 * grid view and its BrandGridAdapter, which is repointed at the current group's brands. Taps go to
 * the shared listener, and the static selectedPosition tells the grids which cell to draw as
 * selected.
 */
package com.galbenix.gq.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.listener.BrandSelectListener;
import com.galbenix.gq.ui.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private HashMap<String, ArrayList<Brand>> brandsByGroup;
    private ArrayList<String> groupTitles;
    private BrandSelectListener listener;
    private LayoutInflater inflater;
    /**
     * Holds {group, cell} of the selected brand, with both set to -1 when nothing is selected. It
     * is static, so every instance and every grid reads the same pair.
     */
    public static int[] selectedPosition=new int[]{-1,-1};

    public BrandExpandableAdapter(Context context, HashMap<String, ArrayList<Brand>> brandsByGroup,
            ArrayList<String> groupTitles, BrandSelectListener listener) {
        this.context = context;
        this.brandsByGroup = brandsByGroup;
        this.groupTitles = groupTitles;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, because a group's only child stands for its whole brand list.
        return getBrands(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions double as ids, which hasStableIds declares stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the grid holding all of that group's brands.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = inflater.inflate(R.layout.group, null);
            holder.title = (TextView) view.findViewById(R.id.group);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // The "" + concatenation shows a null title as the text "null".
        holder.title.setText("" + getGroupTitle(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        String key = groupTitles.get(groupPosition);
        ArrayList<Brand> brands = brandsByGroup.get(key);
        if (convertView == null) {
            holder = new ChildViewHolder();
            holder.gridView = (MyGridView) View.inflate(context, R.layout.gridview_layout, null);

            holder.brandAdapter = new BrandGridAdapter(context, brands,groupPosition, listener);
            holder.gridView.setAdapter(holder.brandAdapter);
            convertView=holder.gridView;
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Runs on new and recycled views alike, so a grid built for one group is refilled with
        // this group's brands and index before it is returned.
        holder.brandAdapter.setBrands(brands,groupPosition);
        return holder.gridView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public String getGroupTitle(int position) {
        return groupTitles.get(position);
    }

    public ArrayList<Brand> getBrands(int groupPosition, int childPosition) {
        String key = groupTitles.get(groupPosition);
        // The lookup is by title, so duplicate titles in groupTitles show the same brand list.
        return brandsByGroup.get(key);
    }

    static class ChildViewHolder {
        public MyGridView gridView;
        public BrandGridAdapter brandAdapter;
    }

    class GroupViewHolder {
        TextView title;
    }

}
