/*
 * Binds the search-engine entries to expandable cards and keeps one card expanded. A tap expands
 * the tapped card and collapses the one expanded before it. It also records the new choice and
 * passes the tapped position to IntroActivity.
 */
package com.prirevik.ur.browser.intro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirevik.ur.browser.R;

import java.util.List;

/**
 * Adapter for search engines
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {

    /**
     * Static, so both values outlive any single adapter instance. chosenOne starts at 0, the first
     * entry.
     */
    public static int oldOne = 0;
    public static int chosenOne = 0;
    /**
     * This is the currently expanded card: the holder last bound to the chosen item, chosenOne.
     */
    private SearchItemViewHolder oldViewHolder;

    List<SearchItem> list;

    private Context mContext;

    public SearchAdapter(List<SearchItem> list, Context ctx) {
        this.list = list;
        mContext = ctx;
    }

    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup viewGroup, final int itemType) {
        // Inflate the card layout of a search engine
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_search, viewGroup, false);
        return new SearchItemViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(final SearchItemViewHolder viewHolder, final int position) {
        final SearchItem searchItem = list.get(position);

        // Records the holder that shows the chosen entry, so that a later tap on another card can
        // collapse it.
        if(searchItem.getPosition() == chosenOne)
            oldViewHolder = viewHolder;

        viewHolder.bind(searchItem);

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroActivity) mContext).setSearchValue(position);

                viewHolder.slideDown();
                // Skips the collapse when the same card is tapped again, and when no chosen card
                // has been bound yet.
                if(!viewHolder.equals(oldViewHolder) && oldViewHolder != null)
                    oldViewHolder.slideUp();
                oldOne = chosenOne;
                // chosenOne takes the item's stored position while the activity received the
                // adapter position. The two agree because each entry's position equals its list
                // index.
                chosenOne = searchItem.getPosition();

                oldViewHolder = viewHolder;
            }
        });
    }


    public int getItemCount() {
        return list.size();
    }
}
