/*
 * Shows a grid of bitmaps followed by one extra cell with a camera icon. Cells are square
 * ImageViews sized from the photo_width dimension. The cell whose position equals selected is
 * cropped to fill its square, and the rest fit inside it.
 */
package com.galbenix.gq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbenix.gq.R;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> bitmaps;
    /**
     * -1 matches no position, so no cell is cropped.
     */
    private int selected=-1;


    public PhotoGridAdapter(Context context,List<Bitmap> bitmaps){
        this.context=context;
        this.bitmaps=bitmaps;
    }
    @Override
    public int getCount() {
        // One more than the number of bitmaps: with three bitmaps, positions 0 to 2 show them and
        // position 3 shows the camera.
        return bitmaps.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a bitmap.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv=null;
        if(convertView==null){
            iv=new ImageView(context);
            int size=context.getResources().getDimensionPixelOffset(R.dimen.photo_width);
            AbsListView.LayoutParams params=new AbsListView.LayoutParams(size,size);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            iv=(ImageView)convertView;
        }
        if(position==bitmaps.size()){
            iv.setImageResource(R.drawable.camera);
        }else{
            iv.setImageBitmap(bitmaps.get(position));
        }

        if(selected==position){
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        return iv;
    }
}
