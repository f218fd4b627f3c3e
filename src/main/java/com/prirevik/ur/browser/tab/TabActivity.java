/*
 * Shows the shared tab list in a RecyclerView and reports the user's choice back to the calling
 * activity through setResult and finish. The Intent extra "tabID" carries "new_tab" for the add
 * button, a tab's id for a tapped row, or "back" for Up and the back key. A tapped row also puts
 * the TabModel itself under "item". Tabs are removed by swiping a row either way or by a row's
 * close button, which the adapter routes to onDeleteCallback. Both paths go through deleteTab and
 * then rebind the whole list.
 */
package com.prirevik.ur.browser.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prirevik.ur.browser.MainActivity;
import com.prirevik.ur.browser.R;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;

import java.util.ArrayList;

public class TabActivity extends AppCompatActivity implements TabListAdapter.AdapterCallback{

    RecyclerView tabRecyclerView;
    TabListAdapter tabListAdapter;
    ArrayList<TabModel> tabList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AppCompatImageButton addButton = findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("tabID", "new_tab");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Same list object as MainActivity.tabItems, not a copy, so the adapter shows whatever
        // that list holds and deletions through MainActivity act on the rows shown here.
        tabList = MainActivity.tabItems;

        tabRecyclerView = findViewById(R.id.recyclerView1);
        tabRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        tabListAdapter = new TabListAdapter(tabList, this, new TabListAdapter.OnItemClickListener() {
            @Override public void onItemClick(TabModel item) {

                Intent returnIntent = new Intent();
                // TabModel is Serializable and its WebView field is transient, so the receiver
                // gets the name, URL, id, bitmap link and privacy level but no WebView.
                returnIntent.putExtra("item", item);
                returnIntent.putExtra("tabID", item.getId());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        // With an empty list at creation, no adapter is attached and the screen shows no rows.
        if (tabList.size() > 0 & tabRecyclerView != null) {
            tabRecyclerView.setAdapter(tabListAdapter);
        }
        tabRecyclerView.setLayoutManager(layoutManager);
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(tabRecyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                // Deleting from the highest position down keeps each lower
                                // position pointing at the same tab it did before the swipe.
                                for (int position : reverseSortedPositions) {
                                    deleteTab(position);
                                }
                                // A full rebind after the removals refreshes the position that
                                // each row's close button captured in onBindViewHolder.
                                tabListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    deleteTab(position);
                                }
                                tabListAdapter.notifyDataSetChanged();
                            }
                        });
        tabRecyclerView.addOnItemTouchListener(swipeTouchListener);
    }
    /**
     * The id must be read before removeTab, because afterwards the position may refer to another
     * tab. The broadcast carries the same id to whoever listens for
     * "com.prirevik.RemoveFragment".
     */
    public void deleteTab(int position){
        String id = tabList.get(position).getId();
        MainActivity.removeTab(id, position);
        tabListAdapter.notifyItemRemoved(position);
        Intent intent = new Intent();
        intent.setAction("com.prirevik.RemoveFragment");
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }
    @Override
    public boolean onSupportNavigateUp() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("tabID", "back");
        setResult(RESULT_OK, returnIntent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key reports "back" as Up does
        onSupportNavigateUp();
    }

    @Override
    public void onDeleteCallback(int position) {
        // The position is the one captured when the row was last bound; the full rebind that
        // follows gives every remaining close button its current position.
        deleteTab(position);
        tabListAdapter.notifyDataSetChanged();
    }
}
