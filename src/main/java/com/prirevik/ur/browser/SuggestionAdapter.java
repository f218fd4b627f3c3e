/*
 * Filters a caller-owned list of URLs for an address bar. The Filter's performFiltering runs on a
 * worker thread and puts start matches before other matches. publishResults then swaps mFiltered
 * on the UI thread, and getCount and getItem read only that list.
 */
package com.prirevik.ur.browser;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Address bar suggestions: the visited URLs containing the typed text (those starting with it first)
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    /**
     * mFiltered starts empty, so nothing is offered before the first filter pass.
     */
    private ArrayList<String> mItems;
    private ArrayList<String> mFiltered = new ArrayList<>();

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String> startMatches = new ArrayList<>();
            ArrayList<String> otherMatches = new ArrayList<>();
            // Null or empty text yields an empty result, so clearing the field leaves no
            // suggestions.
            if (constraint != null && constraint.length() > 0) {
                String text = constraint.toString().toLowerCase(Locale.ROOT);
                // A copy, because the fragment keeps adding to the list
                for (String item : new ArrayList<>(mItems)) {
                    if (item == null)
                        continue;
                    String lower = item.toLowerCase(Locale.ROOT);
                    if (lower.startsWith(text) || stripPrefix(lower).startsWith(text))
                        startMatches.add(item);
                    else if (lower.contains(text))
                        otherMatches.add(item);
                }
            }
            startMatches.addAll(otherMatches);
            FilterResults results = new FilterResults();
            results.values = startMatches;
            results.count = startMatches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null values field becomes an empty list, so getCount never reads null.
            mFiltered = results.values == null ? new ArrayList<String>() : (ArrayList<String>) results.values;
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    };

    /**
     * @param resource   unused (kept for the callers)
     * @param itemLayout row layout whose root is a TextView
     */
    public SuggestionAdapter(Context context, int resource, int itemLayout, ArrayList<String> items) {
        // The list held by the superclass stays empty; getCount and getItem are overridden to read
        // mFiltered instead.
        super(context, itemLayout);
        mItems = items;
    }

    private static String stripPrefix(String url) {
        return url.replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
    }

    @Override
    public int getCount() {
        return mFiltered.size();
    }

    @Override
    public String getItem(int position) {
        return mFiltered.get(position);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
