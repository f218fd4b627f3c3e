/*
 * Main browser screen, where each tab is a WebViewFragment stacked in one container and tagged by
 * a tab id. On the very first launch it shows the intro and waits for its result; otherwise
 * initApp builds the UI, restores saved tabs and bookmarks, and loads history in the background.
 * History, bookmark and tab lists live in static fields so other screens can change them, and
 * every change is written back as a serialized string in SharedPreferences. A broadcast receiver
 * and the tab-switcher result drive tab creation, removal, switching and live preference updates.
 * The static helpers depend on mContext and tabsPrefs, so initApp must run before them.
 */
package com.prirevik.ur.browser;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.prirevik.ur.browser.bookmark.BookmarkItem;
import com.prirevik.ur.browser.history.HistoryItem;
import com.prirevik.ur.browser.intro.IntroActivity;
import com.prirevik.ur.browser.privacy.HTTPSEverywhere;
import com.prirevik.ur.browser.tab.TabModel;
import com.prirevik.ur.browser.urwebview.AdBlocker;
import com.prirevik.ur.browser.urwebview.WebViewFragment;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    public static final String EXTRA_URL = "url";

    private static final String BOOKMARK_PREFS = "BOOKMARK_PREFS";
    private static final String BOOKMARK_KEY = "BOOKMARK_KEY";
    private static final String HISTORY_PREFS = "HISTORY_PREFS";
    private static final String HISTORY_KEY = "HISTORY_KEY";
    private static final String TABS_PREFS = "TABS_PREFS";
    private static final String TABS_KEY = "TABS_KEY";


    /**
     * Static so the static helpers and other screens share one copy; the read methods replace each
     * list with the deserialized one rather than filling it.
     */
    public static ArrayList<HistoryItem> historyItems = new ArrayList<>();
    public static ArrayList<BookmarkItem> bookmarkItems = new ArrayList<>();
    public static ArrayList<TabModel> tabItems = new ArrayList<>();
    /**
     * Keyed by tab id, which is also the fragment tag; initApp recreates it empty each time it
     * runs.
     */
    public static Map<String, WebViewFragment> webViewFragmentMap;
    /**
     * Tab now on screen; each create or load hides the previous one and then takes its place.
     */
    private WebViewFragment currentFragment;
    FragmentManager fm;
    MainReceiver mainReceiver;
    /**
     * Set by initApp; until then the history and bookmark writers receive null and write nothing.
     */
    public static Context mContext;

    public static Bitmap tmpBitmap;

    private static final int REQUEST_CODE_INTRO = 1;
    /**
     * Static so the static writeTabsSaved can reach it; it is null until initApp has run.
     */
    public static SharedPreferences tabsPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigation bar colour is set before super.onCreate and only on Lollipop or later,
        // where the setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.setNavigationBarColor(getResources().getColor(android.R.color.black));
            }
        }
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean isFirstStart = prefs.getBoolean("firstStart", true);
        // commit is synchronous, so firstStart is false on disk before the intro even returns;
        // initApp then runs from onActivityResult, and only on RESULT_OK.
        if (isFirstStart) {
            Intent i = new Intent(this, IntroActivity.class);
            startActivityForResult(i, REQUEST_CODE_INTRO);
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("firstStart", false);
            e.commit();
        } else {
            initApp();
        }
    }

    public void initApp() {

        // Ad blocking and HTTPS rules are prepared before any tab fragment is created.
        MainActivity.init(this);
        mContext = this;
        // Must be set before anything calls writeTabsSaved, which reads this field rather than its
        // context argument.
        tabsPrefs = getSharedPreferences(TABS_PREFS, MODE_PRIVATE);

        webViewFragmentMap = new HashMap<>();

        // The layout must exist first, because every tab fragment is added to
        // R.id.fragment_layout_id.
        setContentView(R.layout.activity_main);

        tabItems = readTabsSaved(this);
        bookmarkItems = readBookmarks(this);

        fm = getFragmentManager();

        Intent receiveIntent = getIntent();
        // Start-up choice: a VIEW intent opens its data URI, or a blank tab if it has none; an
        // EXTRA_URL extra opens that URL; otherwise the last saved tab is restored, or a blank tab
        // is opened when none is saved.
        if (receiveIntent != null && receiveIntent.getAction() != null && receiveIntent.getAction().equals(Intent.ACTION_VIEW)) {
            String uri = receiveIntent.getDataString();
            if (uri != null) {
                createNewFragment(uri);
            } else {
                createNewFragment(null);
            }

        } else if (receiveIntent != null && receiveIntent.getStringExtra(EXTRA_URL) != null) {
            createNewFragment(receiveIntent.getStringExtra(EXTRA_URL));
        } else {
            if (tabItems == null || tabItems.isEmpty()) {
                createNewFragment(null);
            } else {
                // The last entry is the tab shown most recently, because onActivityResult moves a
                // chosen tab to the end.
                createFragmentFromModel(tabItems.get(tabItems.size() -1));
            }
        }


        // History is loaded off the main thread; readHistory holds the class lock, so add or
        // delete calls wait until the load finishes.
        new Thread(new Runnable() {
            public void run() {

                historyItems = readHistory(getBaseContext());
                // readHistory can store null, so this guarantees a list for later add and delete
                // calls.
                if (historyItems == null) historyItems = new ArrayList<>();
            }
        }).start();


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prirevik.RemoveFragment");
        filter.addAction("com.prirevik.NewFragment");
        filter.addAction("com.prirevik.NinjaPref");
        filter.addAction("com.prirevik.ShortcutsPref");
        filter.addAction("com.prirevik.AnimationPref");

        mainReceiver = new MainReceiver();
        // Only senders holding the app's own signature permission reach the receiver
        registerReceiver(mainReceiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
    }

    /**
     * Handles the internal actions registered in initApp; the three preference actions push the
     * new switch value to every tab in webViewFragmentMap and default to true when the extra is
     * missing.
     */
    public class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prirevik.RemoveFragment")) {
                Log.d(TAG, "onReceive: DeleteFragment");
                String id = intent.getStringExtra("id");
                if (id != null) destroyFragment(id);
            } else if (intent.getAction().equals("com.prirevik.NewFragment")) {
                Log.d(TAG, "onReceive: NewFragment");
                String id = intent.getStringExtra("id");
                // For NewFragment the id extra is used as the URL of the new tab.
                if (id != null) createNewFragment(id);
            } else if (intent.getAction().equals("com.prirevik.NinjaPref")) {
                Log.d(TAG, "onReceive: NinjaPref");

                Boolean pref_value = intent.getBooleanExtra("pref_value", true);

                for (Map.Entry<String, WebViewFragment> entry : webViewFragmentMap.entrySet()) {
                    entry.getValue().displayNinjaButton(pref_value);
                }
            } else if (intent.getAction().equals("com.prirevik.ShortcutsPref")) {
                Log.d(TAG, "onReceive: ShortcutsPref");

                Boolean pref_value = intent.getBooleanExtra("pref_value", true);

                for (Map.Entry<String, WebViewFragment> entry : webViewFragmentMap.entrySet()) {
                    entry.getValue().displayShortcuts(pref_value);
                }
            } else if (intent.getAction().equals("com.prirevik.AnimationPref")) {
                Log.d(TAG, "onReceive: AnimationPref");

                Boolean pref_value = intent.getBooleanExtra("pref_value", true);

                for (Map.Entry<String, WebViewFragment> entry : webViewFragmentMap.entrySet()) {
                    entry.getValue().displayParticleAnimation(pref_value);
                }
            }
        }
    }

    /**
     * Opens a new tab. Its uid comes from 130 random bits printed in base 32, at most 26 digits,
     * which makes a clash between tabs unlikely. The privacy level comes from the stored
     * preference; when none is stored the second entry of privacy_values is used, and the value
     * must parse as an integer. A null URL becomes the empty string.
     */
    public void createNewFragment(String url) {
        WebViewFragment webViewFragment;
        FragmentTransaction ft;
        SecureRandom random = new SecureRandom();
        //rand string for unique id
        String uid = "webViewID_" + new BigInteger(130, random).toString(32);
        String s = (url == null) ? "" : url;

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, s);
        bundle.putString("uid", uid);
        bundle.putInt("privacyLevel", Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.pref_key_pref_privacy_value), getResources().getStringArray(R.array.privacy_values)[1])));
        ft = fm.beginTransaction();
        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        if (currentFragment != null)
            ft.hide(currentFragment);
        ft.add(R.id.fragment_layout_id, webViewFragment, uid);
        ft.commit();
        currentFragment = webViewFragment;
    }

    /**
     * Rebuilds a saved tab. Its id serves as both the fragment tag and the map key, so
     * loadFragment and destroyFragment can find it later.
     */
    public void createFragmentFromModel(TabModel tabModel) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, tabModel.getTabURL());
        bundle.putString("uid", tabModel.getId());
        bundle.putInt("privacyLevel", tabModel.getPrivacyTabLevel());

        WebViewFragment webViewFragment;
        FragmentTransaction ft;

        ft = fm.beginTransaction();
        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        if (currentFragment != null)
            ft.hide(currentFragment);
        ft.add(R.id.fragment_layout_id, webViewFragment, tabModel.getId());
        ft.commit();
        currentFragment = webViewFragment;
        webViewFragmentMap.put(tabModel.getId(), currentFragment);

    }

    @Override
    protected void onDestroy() {
        // Registered by initApp, which has not run while the intro is open
        if (mainReceiver != null)
            unregisterReceiver(mainReceiver);
        super.onDestroy();
    }

    /**
     * Static so it can run before any activity state exists.
     */
    public static void init(Context context) {
        AdBlocker.init(context);
        HTTPSEverywhere.init(context);
    }

    /**
     * Returns null when the support back stack is empty; otherwise it looks up, by tag, the
     * fragment named by the top entry.
     */
    public WebViewFragment getActiveFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return (WebViewFragment) getFragmentManager().findFragmentByTag(tag);
    }

    // Writer threads serialize the lists while the main thread changes them: both hold the class lock
    public static synchronized void addHistoryItem(HistoryItem historyItem) {
        historyItems.add(historyItem);

        new Thread(new Runnable() {
            public void run() {

                writeHistoryArray(mContext);

            }
        }).start();
    }

    public static synchronized void deleteHistoryItem(HistoryItem historyItem) {
        historyItems.remove(historyItem);

        new Thread(new Runnable() {
            public void run() {

                writeHistoryArray(mContext);

            }
        }).start();
    }

    /**
     * Each item is removed on its own, and each removal starts its own write thread.
     */
    public static void deleteTabHistoryItems(ArrayList<HistoryItem> items) {
        for (HistoryItem item : items) {
            deleteHistoryItem(item);
        }
    }

    public static synchronized void addBookmarkItem(BookmarkItem bookmarkItem) {
        bookmarkItems.add(bookmarkItem);

        new Thread(new Runnable() {
            public void run() {

                writeBookmarkArray(mContext);

            }
        }).start();
    }

    public static synchronized void deleteBookmarkItem(BookmarkItem bookmarkItem) {
        bookmarkItems.remove(bookmarkItem);

        new Thread(new Runnable() {
            public void run() {

                writeBookmarkArray(mContext);

            }
        }).start();
    }

    /**
     * The index must lie within bookmarkItems, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public static synchronized void setBookmarkItem(BookmarkItem bookmarkItem, int i) {
        bookmarkItems.set(i, bookmarkItem);

        new Thread(new Runnable() {
            public void run() {

                writeBookmarkArray(mContext);

            }
        }).start();
    }

    /**
     * Precondition: id is in webViewFragmentMap and currentFragment is not null. The fragment was
     * added earlier, so it can be found by tag even though this commit is still pending.
     */
    public void loadFragment(String id) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(currentFragment);
        transaction.show(webViewFragmentMap.get(id));
        transaction.commit();
        currentFragment = (WebViewFragment) fm.findFragmentByTag(id);
        // The toolbar is shared: bind its listeners to the tab now on screen.
        boolean homescreen = currentFragment.getHomescreenState();
        currentFragment.bindView(currentFragment.getView());
        currentFragment.setHomescreen(homescreen);
        currentFragment.updateURLBar();
    }

    /**
     * position indexes tabItems and is separate from id, so the caller must pass a matching pair.
     * The map entry is dropped but the fragment stays attached; destroyFragment removes it. The
     * tab list is saved on the calling thread.
     */
    public static void removeTab(String id, int position) {
        if (webViewFragmentMap.containsKey(id)) {
            webViewFragmentMap.remove(id);
        }
        tabItems.remove(position);

        writeTabsSaved(mContext);
    }

    /**
     * commitAllowingStateLoss lets this run from a broadcast even after the activity state has
     * been saved. An unknown tag does nothing, and the tab lists and map are left as they are.
     */
    public void destroyFragment(String id) {
        FragmentTransaction transaction = fm.beginTransaction();
        WebViewFragment fragmentToDelete = (WebViewFragment) fm.findFragmentByTag(id);
        if (fragmentToDelete != null) {
            transaction.remove(fragmentToDelete).commitAllowingStateLoss();
        }
    }



    /**
     * Re-serializes the whole list on each call. A null context, for example before initApp, skips
     * the write. If serializing fails the editor still commits, leaving the stored value
     * unchanged.
     */
    public static synchronized void writeHistoryArray(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            try {
                editor.putString(HISTORY_KEY, ObjectSerializer.serialize(historyItems));
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

    public static synchronized ArrayList<HistoryItem> readHistory(Context context) {
        ArrayList<HistoryItem> items;
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE);
        try {
            // The default is a serialized empty list, so a missing key yields an empty list rather
            // than an exception.
            items = (ArrayList<HistoryItem>) ObjectSerializer.deserialize(prefs.getString(HISTORY_KEY, ObjectSerializer.serialize(new ArrayList<HistoryItem>())));
            //Can be null
            historyItems = items;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the empty list is only returned; the static field keeps its old contents.
            items = new ArrayList<>();
        }
        return items;
    }


    /**
     * Same pattern as writeHistoryArray: the full list is written on each call, and a null context
     * means no write.
     */
    public static synchronized void writeBookmarkArray(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(BOOKMARK_PREFS, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            try {
                editor.putString(BOOKMARK_KEY, ObjectSerializer.serialize(bookmarkItems));
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }

    /**
     * Runs synchronously in initApp. A missing key gives an empty list, and a read error returns
     * an empty list without changing bookmarkItems.
     */
    public static ArrayList<BookmarkItem> readBookmarks(Context context) {
        ArrayList<BookmarkItem> items;
        SharedPreferences prefs = context.getSharedPreferences(BOOKMARK_PREFS, MODE_PRIVATE);
        try {
            items = (ArrayList<BookmarkItem>) ObjectSerializer.deserialize(prefs.getString(BOOKMARK_KEY, ObjectSerializer.serialize(new ArrayList<BookmarkItem>())));
            //Can be null
            bookmarkItems = items;
        } catch (IOException e) {
            e.printStackTrace();
            items = new ArrayList<>();
        }
        return items;
    }


    /**
     * The context argument is ignored in favour of tabsPrefs, so this must run after initApp.
     */
    public static void writeTabsSaved(Context context) {
        SharedPreferences.Editor editor = tabsPrefs.edit();

        try {
            editor.putString(TABS_KEY, ObjectSerializer.serialize(tabItems));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();

    }

    /**
     * Restores the tabs in their saved order, where the last entry is the tab shown most recently.
     */
    public static ArrayList<TabModel> readTabsSaved(Context context) {
        ArrayList<TabModel> items;
        SharedPreferences prefs = context.getSharedPreferences(TABS_PREFS, MODE_PRIVATE);
        try {
            items = (ArrayList<TabModel>) ObjectSerializer.deserialize(prefs.getString(TABS_KEY, ObjectSerializer.serialize(new ArrayList<TabModel>())));
            tabItems = items;
        } catch (IOException e) {
            e.printStackTrace();
            items = new ArrayList<>();
        }
        return items;
    }


    @Override
    public void onBackPressed() {
        // No tab exists before initApp has run
        if (currentFragment == null) {
            super.onBackPressed();
            return;
        }
        currentFragment.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the tab on screen can handle the permission it asked for; this assumes a
        // tab exists.
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_INTRO:
                    initApp();
                    break;
                // Tab switcher result. "new_tab" opens a blank tab. Otherwise the chosen tab is
                // shown if its fragment is still live, or rebuilt from its model if not. If the
                // chosen tab is gone, the last tab is shown, and a blank tab is opened when no
                // tabs are left. Example: with tabs [A,B,C] and A chosen, the list becomes
                // [B,C,A], is saved, and A is shown.
                case WebViewFragment.REQUEST_TAB_ID:
                    String key = data.getStringExtra("tabID");
                    if (key != null) {
                        if (key.equals("new_tab")) {
                            createNewFragment("");
                            return;
                        }
                        TabModel item = (TabModel) data.getSerializableExtra("item");
                        // The tab shown last is the one shown again after a restart
                        if (item != null && tabItems.remove(item)) {
                            tabItems.add(item);
                            writeTabsSaved(this);
                        }
                        if (item != null && tabItems.contains(item) && webViewFragmentMap.containsKey(item.getId())) {
                            loadFragment(item.getId());
                        } else if (item != null && tabItems.contains(item) && !webViewFragmentMap.containsKey(item.getId())) {
                            createFragmentFromModel(item);
                        } else if (tabItems.size() >= 1) {
                            loadFragment(tabItems.get(tabItems.size() - 1).getId());
                        } else if (tabItems == null || tabItems.isEmpty()) {
                            createNewFragment("");
                        }
                    }
                    break;

            }

        }
    }
}
