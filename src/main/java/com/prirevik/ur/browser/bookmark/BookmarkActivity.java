/*
 * Lists bookmarks taken from the launching Intent, using an inline ArrayAdapter. Each row shows
 * the title, the URL and a remove icon. The icon deletes the bookmark from MainActivity's store
 * and then from this screen's own list. Tapping a row finishes with its URL as the result, and Up
 * finishes without one.
 */
package com.prirevik.ur.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirevik.ur.browser.MainActivity;
import com.prirevik.ur.browser.R;

import java.util.ArrayList;

/**
 * Shows the bookmarks passed under "HISTORY_LIST". A tap returns RESULT_OK with the URL under "url".
 */
public class BookmarkActivity extends AppCompatActivity {

    private ArrayAdapter<BookmarkItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fresh list is filled from the extra. A missing extra then gives an empty screen, and
        // adapter removals change only this copy.
        ArrayList<BookmarkItem> bookmarkList = new ArrayList<>();
        // The extra must be an ArrayList of BookmarkItem; the unchecked cast fails on first use
        // otherwise.
        ArrayList<BookmarkItem> extra = (ArrayList<BookmarkItem>) getIntent().getSerializableExtra("HISTORY_LIST");
        if (extra != null) {
            bookmarkList.addAll(extra);
        }

        // Resource 0 is passed because getView always inflates item_bookmark itself and never
        // calls the superclass view code.
        mAdapter = new ArrayAdapter<BookmarkItem>(this, 0, bookmarkList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bookmark, parent, false);
                }
                final BookmarkItem item = getItem(position);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
                TextView tvUrl = (TextView) convertView.findViewById(R.id.bookmark_url);
                AppCompatImageView removeButton = (AppCompatImageView) convertView.findViewById(R.id.bookmark_remove);
                tvTitle.setText(item.getTitle());
                tvUrl.setText(item.getUrl());
                // A new listener is set on every bind, so a recycled row removes the item it shows
                // now, captured as the final item.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MainActivity's store is matched by BookmarkItem.equals, which compares
                        // URLs only. ArrayAdapter.remove then drops the row and refreshes the
                        // list.
                        MainActivity.deleteBookmarkItem(item);
                        remove(item);
                    }
                });
                return convertView;
            }
        };

        ListView listView = (ListView) findViewById(R.id.bookmark_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(MainActivity.EXTRA_URL, mAdapter.getItem(position).getUrl());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
