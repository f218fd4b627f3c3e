/*
 * Lists history items taken from the launching Intent through HistoryListAdapter. Each change in
 * the search field runs that adapter's filter with the field's full text. Tapping a row finishes
 * with the row's URL, while Up finishes without one. Removals reach MainActivity through
 * deleteHistoryItem.
 */
package com.prirevik.ur.browser.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.prirevik.ur.browser.MainActivity;
import com.prirevik.ur.browser.R;

import java.util.ArrayList;

/**
 * Shows the history passed under "HISTORY_LIST". A tap returns RESULT_OK with the URL under "url".
 */
public class HistoryActivity extends AppCompatActivity {

    private HistoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<HistoryItem> historyList = new ArrayList<>();
        // The extra must be an ArrayList of HistoryItem; the cast is unchecked, and a missing
        // extra just leaves the list empty.
        ArrayList<HistoryItem> extra = (ArrayList<HistoryItem>) getIntent().getSerializableExtra("HISTORY_LIST");
        if (extra != null) {
            // A copy, so the adapter's removals never touch the caller's list directly.
            historyList.addAll(extra);
        }

        mAdapter = new HistoryListAdapter(this, historyList);
        ListView listView = (ListView) findViewById(R.id.history_list);
        listView.setAdapter(mAdapter);
        // The URL is read through the adapter at the clicked position, not from historyList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(MainActivity.EXTRA_URL, mAdapter.getItem(position).getUrl());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        EditText searchField = (EditText) findViewById(R.id.history_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters with the whole current text, including empty text once
                // the field is cleared.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called by the adapter's remove icon.
     */
    public void deleteHistoryItem(HistoryItem item) {
        // MainActivity's list finds the item through HistoryItem.equals, which compares url,
        // details and id, because this item is a copy that came through the Intent.
        MainActivity.deleteHistoryItem(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
        return true;
    }
}
