/*
 * Turns two parallel arrays, site names and icon resource ids, into grid cells. getCount follows
 * the names array, and getView fills one inflated or recycled cell with the image and name at the
 * same position.
 */
package com.prirevik.ur.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Home page shortcuts: one cell (icon + name) per site
 */
public class MoodGrid extends BaseAdapter {

    private Context mContext;
    private String[] mNames;
    private int[] mImageIds;

    /**
     * Both arrays are read with the same index, so imageIds needs at least as many entries as
     * names, or getView fails on the last cells.
     */
    public MoodGrid(Context context, String[] names, int[] imageIds) {
        mContext = context;
        mNames = names;
        mImageIds = imageIds;
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so only new cells are inflated. Passing false leaves
        // attaching the view to the grid itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_single, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
        TextView textView = (TextView) convertView.findViewById(R.id.grid_text);
        imageView.setImageResource(mImageIds[position]);
        textView.setText(mNames[position]);
        return convertView;
    }
}
