/*
 * Tests of the history, bookmark and tab screens started from MainActivity. Each screen is built
 * from the intent MainActivity asked to start for a result, and its result is fed back to
 * MainActivity. AsyncTask work goes to a paused executor that runs only when the test says so,
 * which lets a test check the screen while that work is held. A restart runs the held work,
 * destroys MainActivity and starts it again, so the checks afterwards test what was stored. Other
 * checks read the serialized history and bookmark lists from their preferences, and the tab list
 * is read back as JSON.
 */
package com.prirevik.ur.browser;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirevik.ur.browser.bookmark.BookmarkActivity;
import com.prirevik.ur.browser.history.HistoryActivity;
import com.prirevik.ur.browser.history.HistoryItem;
import com.prirevik.ur.browser.tab.TabActivity;
import com.prirevik.ur.browser.tab.TabModel;
import com.prirevik.ur.browser.urwebview.WebViewFragment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends BrowserTestBase {

    /**
     * Three distinct URLs; the history filter below matches B by "b." and by "B.ex", and A by
     * neither.
     */
    private static final String A = "https://a.example/", B = "https://b.example/", C = "https://c.example/";
    /**
     * AsyncTasks queued here run only when runAll is called, so a test decides when their work has
     * finished.
     */
    private final PausedExecutorService mSaver = new PausedExecutorService();
    /**
     * Last request MainActivity started for a result, set by open and used by back to send the
     * screen's result to it.
     */
    private ShadowActivity.IntentForResult mRequest;

    @Before
    public void holdScreenshots() {
        // Done before every test, so every AsyncTask the app starts goes to the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(mSaver);
    }

    @Test
    @Config(shadows = TitleBeforeFinish.class)
    public void historyScreenListsFiltersRemovesAndOpensVisitedPages() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // 12 h from UTC, where counting the offset twice moves the visit to another day
        boolean am = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        TimeZone.setDefault(TimeZone.getTimeZone(am ? "Etc/GMT-12" : "Etc/GMT+12"));
        try {
            MainActivity main = startBrowser(null);
            load(main, A, "One");
            // B is loaded with a null title, so "Two" can only come from the shadowed getTitle.
            TitleBeforeFinish.sTitle = "Two";
            load(main, B, null);
            ListView list = (ListView) screen(main, R.id.popup_menu_btn_history, HistoryActivity.class).findViewById(R.id.history_list);
            // The history item id is a time in seconds, so times 1000 gives the visit in
            // milliseconds.
            Date visit = new Date(MainActivity.historyItems.get(0).getId() * 1000);
            View row = list.getChildAt(0);
            assertEquals("One", text(row, R.id.title));
            assertEquals(A, text(row, R.id.url));
            assertEquals(new SimpleDateFormat("HH:mm").format(visit), text(row, R.id.time));
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(visit), text(row, R.id.date_header));
            // The second visit is on the same day, so its row hides the date header.
            assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.date_header).getVisibility());
            assertEquals("Two", text(list.getChildAt(1), R.id.title));

            EditText search = (EditText) ((View) list.getParent()).findViewById(R.id.history_search);
            // "B.ex" finds B despite the capital letter, so the filter ignores case.
            assertEquals(B, filter(search, list, "B.ex", 1));
            filter(search, list, "", 2);
            filter(search, list, "b.", 1);
            // The row is removed while the filter is on; clearing the filter then shows A alone,
            // and the stored history later holds one item.
            list.getChildAt(0).findViewById(R.id.remove_icon).performClick();
            assertEquals(0, list.getCount());
            assertEquals(A, filter(search, list, "", 1));
            waitFor(() -> saved("HISTORY").size() == 1);

            main = restart();
            Activity screen = screen(main, R.id.popup_menu_btn_history, HistoryActivity.class);
            list = (ListView) screen.findViewById(R.id.history_list);
            assertEquals(1, list.getCount());
            // Opening the item finishes the history screen; once its result reaches MainActivity,
            // the current tab loads A.
            list.performItemClick(list.getChildAt(0), 0, 0);
            back(main, screen);
            assertEquals(A, finishPage(currentTab(main), "One"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void starBookmarksThePageAndTheBookmarksScreenOpensAndRemovesIt() throws Exception {
        MainActivity main = startBrowser(null);
        // On the home page the star has a grey border and cannot be clicked.
        assertFalse(star(main, R.drawable.ic_star_border_grey_24dp).isClickable());
        String title = load(main, A, "One").getWebView().getTitle();
        ImageView star = star(main, R.drawable.ic_star_border_black_24dp);
        assertTrue(star.isClickable());
        star.performClick();
        assertStar(star, R.drawable.ic_star_blue_24dp);
        // Saving is done by a held AsyncTask, so the wait lasts until some later step runs the
        // executor, such as the runAll in open.
        waitFor(() -> saved("BOOKMARK").size() == 1);

        main = restart();
        load(main, B, "Two");
        Activity screen = screen(main, R.id.popup_menu_btn_bookmarks, BookmarkActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.bookmark_list);
        // The bookmark keeps the title the WebView reported when the star was clicked.
        assertEquals(title, text(list.getChildAt(0), R.id.bookmark_title));
        assertEquals(A, text(list.getChildAt(0), R.id.bookmark_url));
        list.performItemClick(list.getChildAt(0), 0, 0);
        back(main, screen);
        assertEquals(A, finishPage(currentTab(main), "One"));
        // Back on A, the star is blue again, so the bookmark is found by the page, and a click
        // removes it.
        star = star(main, R.drawable.ic_star_blue_24dp);
        star.performClick();
        assertStar(star, R.drawable.ic_star_border_black_24dp);
        waitFor(() -> saved("BOOKMARK").isEmpty());

        main = restart();
        // Starring right after the restart adds one bookmark, which is then removed from the
        // bookmarks screen.
        star(main, R.drawable.ic_star_border_black_24dp).performClick();
        waitFor(() -> saved("BOOKMARK").size() == 1);
        list = (ListView) screen(main, R.id.popup_menu_btn_bookmarks, BookmarkActivity.class).findViewById(R.id.bookmark_list);
        list.getChildAt(0).findViewById(R.id.bookmark_remove).performClick();
        assertEquals(0, list.getCount());
        waitFor(() -> saved("BOOKMARK").isEmpty());
    }

    @Test
    public void tabListAddsSwitchesAndKeepsTabs() {
        MainActivity main = startBrowser(null);
        assertEquals("1", text(main, R.id.tabs_number));
        WebViewFragment a = load(main, A, "Page A");
        // true runs the held AsyncTasks after the click; the two-argument form lets a test open
        // the list with them still held.
        TabActivity list = openTabs(main, true);
        list.findViewById(R.id.add_btn).performClick();
        back(main, list);
        WebViewFragment b = currentTab(main);
        assertEquals("2", text(main, R.id.tabs_number));
        assertTrue(b.getView().findViewById(R.id.homepage).isShown());
        assertFalse(a.getView().isShown());

        // The list is opened with its AsyncTasks still held; the rows are checked, and then the
        // held tasks run before the list is closed with its home button.
        list = openTabs(main, false);
        assertRow(list, 0, "Page A", A, false);
        // The new tab has the title "HomePage", an empty URL and the placeholder cover.
        assertRow(list, 1, "HomePage", "", true);
        mSaver.runAll();
        // Leaving by the home button keeps tab b current.
        shadowOf(list).clickMenuItem(android.R.id.home);
        back(main, list);
        assertTrue(b.getView().findViewById(R.id.homepage).isShown());
        assertFalse(a.getView().isShown());
        list = openTabs(main, true);
        // Choosing row 0 makes tab a current; b is hidden and the toolbar shows A.
        row(list, 0).performClick();
        back(main, list);
        assertFalse(b.getView().isShown());
        assertEquals(A, text(main, R.id.toolbar_url));
        load(main, C, "Page C");
        // The new page loads in tab a, which is current; tab b has never loaded a URL.
        assertEquals(C, shadowOf(a.getWebView()).getLastLoadedUrl());
        assertNull(shadowOf(b.getWebView()).getLastLoadedUrl());
        list = openTabs(main, true);
        row(list, 0).performClick();
        back(main, list);

        // After the restart the stored list still holds two tabs, b is current and row 0 shows a's
        // latest page C; choosing it loads C into the restored tab.
        main = restart();
        b = currentTab(main);
        assertEquals("2", text(main, R.id.tabs_number));
        assertTrue(b.getView().findViewById(R.id.homepage).isShown());
        list = openTabs(main, true);
        assertRow(list, 0, "Page C", C, false);
        row(list, 0).performClick();
        back(main, list);
        a = currentTab(main);
        assertEquals(C, shadowOf(a.getWebView()).getLastLoadedUrl());
        assertEquals(C, text(main, R.id.toolbar_url));
        assertTrue(a.getView().isShown());
        assertFalse(b.getView().isShown());
    }

    @Test
    public void closeButtonAndSwipesCloseTabs() {
        MainActivity main = startBrowser(null);
        load(main, A, "A");
        // Two more tabs are added, loading B and then C, for three in all.
        for (String url : new String[]{B, C}) {
            TabActivity list = openTabs(main, true);
            list.findViewById(R.id.add_btn).performClick();
            back(main, list);
            load(main, url, "T");
        }
        assertEquals("3", text(main, R.id.tabs_number));
        TabActivity list = openTabs(main, true);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView1);
        // Closing row 1 (B) leaves A and C, in that order.
        row(list, 1).findViewById(R.id.close_button).performClick();
        assertClosed(main, rows, A, C);
        // A swipe to the right closes row 1 (C), and then a swipe to the left closes row 0 (A),
        // which leaves no rows.
        swipe(rows, row(list, 1), 0.8f);
        assertClosed(main, rows, A);
        swipe(rows, row(list, 0), -0.8f);
        assertClosed(main, rows);
        // With every tab closed, leaving the list leaves one tab that shows the home page.
        list.onBackPressed();
        back(main, list);
        assertEquals("1", text(main, R.id.tabs_number));
        assertTrue(currentTab(main).getView().findViewById(R.id.homepage).isShown());
    }

    @Test
    public void tabListIsWrittenAsJsonWithoutItsWebView() {
        // A tab with a WebView attached is stored in the "webviews" preferences under "tabList";
        // reading the JSON back with Gson must give the same name, URL, id and privacy level.
        TabModel tab = new TabModel("T", A, "id1", 2);
        tab.setWebView(new WebView(RuntimeEnvironment.getApplication()));
        TabModel.addTabListToPrefs(RuntimeEnvironment.getApplication(), Arrays.asList(tab));
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("webviews", 0).getString("tabList", null);
        TabModel read = new Gson().fromJson(json, TabModel[].class)[0];
        assertEquals(Arrays.asList("T", A, "id1", 2), Arrays.asList(read.getTabName(), read.getTabURL(), read.getId(), read.getPrivacyTabLevel()));
    }

    // A device's WebView has the page's title when the page finishes, and reported it before
    @Implements(WebView.class)
    public static class TitleBeforeFinish extends ShadowWebView {
        /**
         * Static and shared by every WebView; it stays null, so getTitle returns null, until a
         * test sets it, and it keeps its value after the test.
         */
        static String sTitle;

        @Implementation
        protected String getTitle() {
            return sTitle;
        }
    }

    private MainActivity restart() {
        // Held AsyncTasks run first, so any pending saves reach the preferences before the
        // activity is destroyed.
        mSaver.runAll();
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        return startBrowser(null);
    }

    private static WebViewFragment load(MainActivity main, String url, String title) {
        TextView bar = (TextView) main.findViewById(R.id.toolbar_url);
        bar.requestFocus();
        // Robolectric's shadow must also be told about the focus, because a requestFocus call
        // alone may not make the view the activity's current focus.
        shadowOf(main).setCurrentFocus(bar);
        bar.setText(url);
        // Pressing Enter in the URL bar starts the load in the current tab; the page is then
        // finished and its URL pushed onto the WebView's back history.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        WebViewFragment tab = currentTab(main);
        shadowOf(tab.getWebView()).pushEntryToHistory(finishPage(tab, title));
        return tab;
    }

    private static View popup(MainActivity main, int id) {
        main.findViewById(R.id.toolbar_btn_more).performClick();
        // Each call clicks the more button again and finds the view inside the current tab's
        // popup.
        return ((PopupWindow) ReflectionHelpers.getField(currentTab(main), "mPopupMenu")).getContentView().findViewById(id);
    }

    private TabActivity openTabs(MainActivity main, boolean saved) {
        return open(main, main.findViewById(R.id.toolbar_btn_new_tab), TabActivity.class, saved);
    }

    private <T extends Activity> T screen(MainActivity main, int button, Class<T> screen) {
        return open(main, popup(main, button), screen, true);
    }

    private <T extends Activity> T open(MainActivity main, View button, Class<T> screen, boolean saved) {
        button.performClick();
        // When saved is true, the AsyncTasks queued by the click are run before the screen is
        // built.
        if (saved) mSaver.runAll();
        ShadowLooper.idleMainLooper();
        // The request is kept in mRequest so back can send the result to MainActivity.
        mRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, mRequest.intent).setup().get();
    }

    private void back(MainActivity main, Activity screen) {
        // The screen must already have finished; its result code and intent are then given to
        // MainActivity as the result of mRequest.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(mRequest.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String filter(EditText search, ListView list, String part, int count) {
        search.setText(part);
        // Filtering may finish later, so the wait is for the row count and not for setText alone.
        // The first row is then read, so callers need count to be at least 1.
        waitFor(() -> list.getCount() == count);
        return ((HistoryItem) list.getItemAtPosition(0)).getUrl();
    }

    private static List<?> saved(String name) throws Exception {
        // For "HISTORY" this reads key HISTORY_KEY in HISTORY_PREFS. The serialized empty list is
        // the default, so a missing key reads as an empty list.
        return (List<?>) ObjectSerializer.deserialize(RuntimeEnvironment.getApplication().getSharedPreferences(name + "_PREFS", 0)
                .getString(name + "_KEY", ObjectSerializer.serialize(new ArrayList<>())));
    }

    private static ImageView star(MainActivity main, int drawable) {
        // The bookmark star in the popup is reached again on each call and checked against the
        // expected drawable.
        ImageView star = (ImageView) popup(main, R.id.popup_menu_btn_add_bookmark);
        assertStar(star, drawable);
        return star;
    }

    private static void assertStar(ImageView star, int drawable) {
        assertEquals(drawable, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private static View row(TabActivity list, int position) {
        // getChildAt takes the index of a child view, not an adapter position; draining first lets
        // pending layout finish.
        ShadowLooper.idleMainLooper();
        return ((RecyclerView) list.findViewById(R.id.recyclerView1)).getChildAt(position);
    }

    private static void assertRow(TabActivity list, int position, String title, String url, boolean placeholder) {
        View row = row(list, position);
        assertEquals(title, text(row, R.id.titleTextView));
        assertEquals(url, text(row, R.id.urlTextView));
        ImageView cover = (ImageView) row.findViewById(R.id.coverImageView);
        // Each poll moves the looper on by 300 ms so that delayed posts that set the cover can
        // run; the cover is placeholder only if its bitmap was made from urbrowser_landing.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return cover.getDrawable() != null;
        });
        int res = shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId();
        assertEquals(placeholder, res == R.drawable.urbrowser_landing);
    }

    private static void assertClosed(MainActivity main, RecyclerView rows, String... left) {
        ShadowLooper.idleMainLooper();
        List<String> pages = new ArrayList<>();
        // The tabs are framework Fragments, so they are read through getFragmentManager, and their
        // order must match left.
        for (Fragment tab : main.getFragmentManager().getFragments()) {
            if (tab instanceof WebViewFragment) pages.add(shadowOf(((WebViewFragment) tab).getWebView()).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList(left), pages);
        assertEquals(left.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < left.length; i++) {
            assertEquals(left[i], text(rows.getChildAt(i), R.id.urlTextView));
        }
    }

    private static void swipe(RecyclerView rows, View row, float part) {
        // part is the share of the list width to move, centred on the list. With width 1000 and
        // 0.8 the move goes from x 100 to 900; with -0.8 it goes from 900 to 100. Both run at the
        // row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f, dx = part * rows.getWidth(), x = (rows.getWidth() - dx) / 2f;
        // Down, move and up are sent 0, 50 and 100 ms apart as a single gesture.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static String text(Object in, int id) {
        // in can be an Activity or a View; anything else fails the cast to View.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
