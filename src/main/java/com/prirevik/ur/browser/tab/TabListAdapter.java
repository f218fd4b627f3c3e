/*
 * Binds each TabModel in a list to an item_tab row through TabViewHolder. Row taps go to an
 * OnItemClickListener, and close-button taps go with the bound position to an AdapterCallback. The
 * list is held by reference, so the row count follows changes its owner makes to it.
 */
package com.prirevik.ur.browser.tab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirevik.ur.browser.R;

import java.util.ArrayList;

public class TabListAdapter extends RecyclerView.Adapter<TabViewHolder>
{

    private ArrayList<TabModel> list;
    private Context mContext;
    private final OnItemClickListener listener;
    private AdapterCallback mAdapterCallback;

    public TabListAdapter(ArrayList<TabModel> data , Context ctx, OnItemClickListener listener) {
        list = data;
        mContext = ctx;
        this.listener = listener;
        // The Context must implement AdapterCallback, or this cast throws ClassCastException;
        // TabActivity passes itself as both context and callback.
        mAdapterCallback = ((AdapterCallback) ctx);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab, parent, false);

        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        // The position is fixed into the close listener at bind time, so it stays correct only
        // until rows shift and the list is rebound.
        holder.bind(list.get(position), listener, mContext);
        holder.closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onDeleteCallback(position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    public interface OnItemClickListener
    {
        void onItemClick(TabModel item);
    }


    public interface AdapterCallback {
        void onDeleteCallback(int position);
    }
}
