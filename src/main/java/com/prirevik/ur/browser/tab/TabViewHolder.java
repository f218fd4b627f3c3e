/*
 * Caches the views of one tab row and fills them from a TabModel, including a cover image loaded
 * with Picasso. The adapter calls bind for every row it shows, so the text, image and click
 * listener are reset each time the holder is reused.
 */
package com.prirevik.ur.browser.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirevik.ur.browser.R;
import com.prirevik.ur.browser.cropimageview.CropImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

class TabViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView urlTextView;
    public CropImageView coverImageView;
    public ImageView closeImageButton;
    public TabViewHolder(View v) {
        super(v);
        titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        urlTextView = (TextView) v.findViewById(R.id.urlTextView);
        coverImageView = (CropImageView) v.findViewById(R.id.coverImageView);
        closeImageButton = (ImageView) v.findViewById(R.id.close_button);

    }

    public void bind(final TabModel item, final TabListAdapter.OnItemClickListener listener, Context ctx) {
        titleTextView.setText(item.getTabName());
        urlTextView.setText(item.getTabURL());
        // A row with neither a URL nor a name is labelled "HomePage"; a blank URL with a name
        // keeps the name.
        if (item.getTabURL() == null || item.getTabURL().isEmpty()) {
            if (item.getTabName() == null || item.getTabName().isEmpty()){
                titleTextView.setText("HomePage");
            }
        }

        // A missing link, or one naming a drawable, shows the bundled landing image; any other
        // value is read as a file path on the device.
        if (item.getBitmapLink() == null || item.getBitmapLink().contains("drawable://")) {
            Picasso.with(ctx).load(R.drawable.urbrowser_landing).into(coverImageView);
        }
        else{
            Picasso.with(ctx).load(new File(item.getBitmapLink())).into(coverImageView);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured per bind, so a reused holder reports the tab it was last
                // bound to.
                listener.onItemClick(item);
            }
        });
    }
}
