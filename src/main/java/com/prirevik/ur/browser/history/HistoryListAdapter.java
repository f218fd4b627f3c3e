/*
 * Shows browsing-history entries as list rows, each with a title, URL, time of day and a date
 * header on the first row of each new day. The user can remove a row or filter the rows by URL
 * text. Rows come from the static items list rather than from ArrayAdapter's own storage, so
 * getCount and getItem are overridden to read it. The filter keeps the full list in orig and swaps
 * items for the matching subset. A remove click drops the entry from both lists and passes it to
 * HistoryActivity when that activity is the host. Each item's id is used as its timestamp in
 * seconds.
 */
package com.prirevik.ur.browser.history;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.prirevik.ur.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * ListAdapter for a list of search History
 */
public class HistoryListAdapter extends ArrayAdapter<HistoryItem> {

    /**
     * Static, so every adapter instance shares this list, and each constructor call replaces it;
     * rows are drawn from it whether it holds the full or the filtered entries.
     */
    private static ArrayList<HistoryItem> items = new ArrayList<>();

    private LayoutInflater layoutInflater;
    /**
     * Stays empty until the first performFiltering call fills it, and from then on holds the full
     * set of entries.
     */
    private ArrayList<HistoryItem> orig = new ArrayList<>();
    private Context mContext;

    public HistoryListAdapter(Context context, ArrayList<HistoryItem> historyList) {
        super(context, 0, historyList);
        mContext = context;
        this.items = historyList;
        layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryItem item = getItem(position);
        // Inflates item_history only when the list has no recycled row to hand back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_history, parent, false);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        TextView tvURL = (TextView) convertView.findViewById(R.id.url);
        TextView tvTime = (TextView) convertView.findViewById(R.id.time);
        TextView tvHeader = (TextView) convertView.findViewById(R.id.date_header);
        AppCompatImageView cancelButton = (AppCompatImageView) convertView.findViewById(R.id.remove_icon);
        // Header visibility is set both ways on every bind, because a recycled row may still show
        // the header of the item it held before.
        showHeader(tvHeader, item, position);
        tvTitle.setText(item.getDetails());
        tvURL.setText(item.getUrl());
        tvTime.setText(getTime(item.getId()));
        // A new listener is set on each bind, so the button removes the item this row shows now,
        // not the one a recycled row held earlier.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the entry out of items removes its row from what getCount and getItem
                // return right away.
                items.remove(item);
                // orig keeps the unfiltered list that clearing the search brings back
                orig.remove(item);
                // The entry is passed on for deletion only when the adapter lives in
                // HistoryActivity; with any other context it leaves the list alone.
                if (mContext instanceof HistoryActivity) {
                    ((HistoryActivity) mContext).deleteHistoryItem(item);
                }
                // Redraws so the count and date headers are recomputed, and the row after a
                // removed first-of-day row can now get the header.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * get Time in Formatted style
     * @param ts time stamp of history item
     * @return formatted string containing time
     */
    public String getTime(long ts) {
        Calendar calendar = Calendar.getInstance();
        // The id holds seconds, so it is scaled to milliseconds: an id of 3600 becomes 3,600,000
        // ms, one hour after the epoch, then shown as hours and minutes on a 24-hour clock in the
        // device's time zone.
        calendar.setTimeInMillis(ts * 1000);

        SimpleDateFormat sdfNowTime = new SimpleDateFormat("HH:mm");
        return sdfNowTime.format(calendar.getTime());
    }

    /**
     * show the date header on the first item of each day
     * @param header which shows date and header
     * @param item
     * @param position
     */
    private void showHeader(TextView header, HistoryItem item, int position) {
        // The header is decided from the neighbouring row in items, so it depends on the order of
        // the list as currently shown, filtered or not.
        boolean shouldShowHeader = false;
        // Position 0 always gets a header, and any other row gets one only when its day string
        // differs from the row above. For days A, A, B the headers appear on rows 0 and 2.
        if (position == 0 || !getSimpleDate(item.getId()).equals(getSimpleDate(items.get(position - 1).getId())))
            shouldShowHeader = true;
        if (shouldShowHeader) {
            header.setVisibility(View.VISIBLE);
            header.setText(getSimpleDate(item.getId()));
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * convert time to simple formatted string to show in header
     * @param timestamp
     * @return date as string format (dd/MM/yyyy)
     */
    private String getSimpleDate(long timestamp) {
        String s = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // Uses the same seconds-to-milliseconds scaling as getTime, so the header and the time
            // agree on the day.
            calendar.setTimeInMillis(timestamp * 1000);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        // Reached only when formatting threw; the exception is dropped and the initial value of s
        // is returned.
        return s;
    }

    @Override
    public android.widget.Filter getFilter() {
        android.widget.Filter filter = new android.widget.Filter() {
            // Under the Android Filter contract this runs on a worker thread, and publishResults
            // then runs on the UI thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<HistoryItem> results = new ArrayList<>();
                // The first run keeps a reference to the current items as the full list. Later
                // runs filter from that list, so both narrowing and widening the query search
                // every entry.
                if (orig.isEmpty())
                    orig = items;
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final HistoryItem item : orig) {
                            // Matching is a case-insensitive substring test on the URL only, so a
                            // query "News" matches a URL containing "news". Titles are not
                            // searched.
                            if (item.getUrl().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                results.add(item);
                        }
                    }
                    // values is set only for a non-null constraint.
                    filterResults.values = results;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The visible list becomes the filter result while orig keeps the full list, so
                // getCount and getItem now walk only the matches.
                items = (ArrayList<HistoryItem>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Counts the shared items list, full or filtered, instead of ArrayAdapter's own list.
     */
    public int getCount() {
        return items.size();
    }

    public HistoryItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are just row positions, so they shift when rows are removed or filtered.
     */
    public long getItemId(int position) {
        return position;
    }

}
