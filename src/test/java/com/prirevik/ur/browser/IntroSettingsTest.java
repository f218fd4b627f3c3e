/*
 * Exercises the intro and the settings screen. The tests step through the intro pages, pick a
 * privacy level and a search engine, and check the stored preferences and the privacy level of the
 * first tab. They check how the search engine cards look after being rebound and after the page is
 * recreated, and what a back press on the first page stores. They also check the settings
 * summaries for known, missing and unknown values, and that switch changes reach open tabs,
 * survive a restart and ignore the same broadcast sent from another package.
 */
package com.prirevik.ur.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prirevik.ur.browser.intro.IntroActivity;
import com.prirevik.ur.browser.intro.IntroSearchEngineFragment;
import com.prirevik.ur.browser.intro.SearchAdapter;
import com.prirevik.ur.browser.urwebview.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroSettingsTest extends BrowserTestBase {

    /**
     * Stored search engine value that the settings summary names DuckDuckGo and that choosing the
     * fourth intro card stores.
     */
    private static final String DDG = "https://duckduckgo.com/?q=";

    @Test
    public void introChoicesAreStoredAndTheBrowserOpensWithThem() {
        // These adapter fields are static, so a value left by another test in the same JVM would
        // change which card starts expanded.
        SearchAdapter.chosenOne = 0;
        SearchAdapter.oldOne = 0;
        // introDone is not called here, so firstStart is still unset and MainActivity starts the
        // intro for a result; that request's intent is reused to build the intro and to send its
        // result back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class, introIntent).setup();
        IntroActivity intro = introController.get();
        ShadowLooper.idleMainLooper();
        // Exactly one of the three dots is lit: the one for the current page, starting at 0.
        assertDots(intro, 0);

        intro.findViewById(R.id.arrow_image).performClick();
        ShadowLooper.idleMainLooper();
        assertDots(intro, 1);
        // On the middle page the arrow and the swipe hint show and the continue button is gone.
        assertFooter(intro, View.VISIBLE, View.GONE, View.VISIBLE);
        // Choosing the low level shows its check mark and hides the medium one, which had been
        // shown.
        intro.findViewById(R.id.low_layout).performClick();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.check_zone_low).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.check_zone_medium).getVisibility());

        intro.findViewById(R.id.arrow_image).performClick();
        ShadowLooper.idleMainLooper();
        assertDots(intro, 2);
        // On the last page the arrow is gone, the continue button shows and the swipe hint is
        // INVISIBLE, so it still takes up its space.
        assertFooter(intro, View.GONE, View.VISIBLE, View.INVISIBLE);

        RecyclerView list = (RecyclerView) intro.findViewById(R.id.search_list);
        // Scrolling makes sure row 3 is laid out, so it has a view holder to look up.
        list.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View fourth = list.findViewHolderForAdapterPosition(3).itemView;
        // With chosenOne 0 the first card starts expanded; tapping the fourth expands it with an
        // ExpandAnimation and collapses the first, so only one card is open at a time.
        assertCard(first, View.VISIBLE);
        assertCard(fourth, View.GONE);
        fourth.findViewById(R.id.item_layout).performClick();
        assertCard(fourth, View.VISIBLE);
        assertTrue(fourth.findViewById(R.id.search_info_layout).getAnimation() instanceof ExpandAnimation);
        assertCard(first, View.GONE);

        // Rotating recreates the activity, so get() below returns a new instance; the choices made
        // before the rotation must still be stored when it finishes.
        Configuration turned = new Configuration(intro.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        introController.configurationChange(turned);
        intro = introController.get();
        intro.findViewById(R.id.continue_button).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // "0" is the low level chosen on the middle page, and DDG belongs to the fourth card.
        assertEquals("0", prefs().getString("pref_privacy_value", null));
        assertEquals(DDG, prefs().getString("pref_search_engine", null));

        // Planting an empty list lets the wait below see when MainActivity, given the intro's
        // result, has gone on to read its history.
        final ArrayList before = MainActivity.historyItems = new ArrayList<>();
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.historyItems != before;
            }
        });
        // The first tab takes the privacy level that was just stored.
        assertEquals(0, currentTab(main).getArguments().getInt("privacyLevel"));
    }

    @Test
    public void engineCardsShowTheirOwnStateWhenBoundOrCreatedAgain() {
        // Set before the activity is built, so the fourth card (index 3) starts expanded.
        SearchAdapter.chosenOne = 3;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) intro.findViewById(R.id.search_list);
        // Scrolling to 4 makes sure both row 3 and row 4 are laid out.
        list.scrollToPosition(4);
        ShadowLooper.idleMainLooper();
        View fourth = list.findViewHolderForAdapterPosition(3).itemView;
        assertCard(fourth, View.VISIBLE);
        // Tapping row 4 collapses row 3 even though only row 4 was touched.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.item_layout).performClick();
        assertCard(fourth, View.GONE);
        // Changed directly and not by a tap, for the rebinding check below.
        SearchAdapter.chosenOne = 0;

        // a row that showed five search stars shows three
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound first to position 6 and then to position 0; the fifth star must be
        // grey afterwards, so binding sets every star rather than only turning some on.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 6);
        adapter.bindViewHolder(row, 0);
        ImageView fifth = (ImageView) row.itemView.findViewById(R.id.id_star_search_5);
        assertEquals(R.drawable.ic_star_grey_24dp, shadowOf(fifth.getDrawable()).getCreatedFromResId());

        FragmentManager fm = intro.getSupportFragmentManager();
        Fragment page = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof IntroSearchEngineFragment) page = f;
        }
        // Detaching and attaching the engine page destroys and rebuilds its view; the new list
        // still has 9 engines.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(9, ((RecyclerView) page.getView().findViewById(R.id.search_list)).getAdapter().getItemCount());
    }

    @Test
    public void backOnTheFirstIntroPageStoresMediumAndTheFirstEngine() {
        // Low and DDG are stored first, so the "1" and Qwant asserted below must have been written
        // by the back press.
        prefs().edit().putString("pref_privacy_value", "0").putString("pref_search_engine", DDG).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals("1", prefs().getString("pref_privacy_value", null));
        assertEquals("https://www.qwant.com/?q=", prefs().getString("pref_search_engine", null));
    }

    @Test
    public void settingsShowTheChoicesAndApplyChangesToTheTabs() throws Exception {
        prefs().edit().putString("pref_privacy_value", "0").putString("pref_search_engine", DDG).commit();
        MainActivity main = startBrowser(null);
        WebViewFragment home = currentTab(main);
        // The more menu is a PopupWindow held by the tab in mPopupMenu, so its settings button is
        // reached through that field.
        main.findViewById(R.id.toolbar_btn_more).performClick();
        PopupWindow popup = ReflectionHelpers.getField(home, "mPopupMenu");
        popup.getContentView().findViewById(R.id.popup_menu_btn_settings).performClick();
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        // Only the target of the request is checked; the settings screen used below is a
        // separately built SettingCenter that shares the same default preferences.
        assertEquals(SettingCenter.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsFragment fragment = openSettings();
        ListPreference engine = (ListPreference) fragment.findPreference("pref_search_engine");
        ListPreference level = (ListPreference) fragment.findPreference("pref_privacy_value");
        assertEquals("Current search engine: DuckDuckGo", engine.getSummary().toString());
        assertEquals("Current privacy level: Low", level.getSummary().toString());

        // Indexes in the dialog lists: 6 is Google and 0 is High. High is stored as "2", so list
        // order and stored value do not match, whereas Low is "0" and Medium is "1".
        choose(engine, 6);
        choose(level, 0);
        assertEquals("Current search engine: Google", engine.getSummary().toString());
        assertEquals("Current privacy level: High", level.getSummary().toString());
        assertEquals("2", prefs().getString("pref_privacy_value", null));
        assertEquals("https://www.google.com/search?q=", prefs().getString("pref_search_engine", null));

        main.findViewById(R.id.toolbar_btn_new_tab).performClick();
        // The tab list's answer is faked: a result with tabID "new_tab" makes MainActivity open a
        // new tab.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("tabID", "new_tab"));
        ShadowLooper.idleMainLooper();
        WebViewFragment page = currentTab(main);
        // The new tab takes the High level chosen in settings above.
        assertEquals(2, page.getArguments().getInt("privacyLevel"));
        GridView shortcuts = (GridView) page.getView().findViewById(R.id.gridview);
        // Opening the first home shortcut leaves the home page of the new tab, which brings up its
        // ninja button.
        shortcuts.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ninja_button).getVisibility());

        String[] keys = {"pref_ninja_button", "pref_home_shortcuts", "pref_home_animation"};
        // Each click toggles a switch, so the first pass (false) turns all three off from their
        // checked start and the second turns them back on. After each pass, both open tabs must
        // follow, before and after a full stop and restart of MainActivity.
        for (boolean on : new boolean[]{false, true}) {
            for (String key : keys) {
                SwitchPreferenceCompat pref = (SwitchPreferenceCompat) fragment.findPreference(key);
                pref.performClick();
                assertEquals(on, pref.isChecked());
            }
            ShadowLooper.idleMainLooper();
            assertShown(on, page, home);
            controller.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
            assertShown(on, page, home);
        }
        // the same broadcast from another app changes nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.prirevik.NinjaPref").putExtra("pref_value", false));
        ShadowLooper.idleMainLooper();
        // Still shown: the false sent by the other package did not hide the views.
        assertShown(true, page, home);
    }

    @Test
    public void settingsWithoutAKnownChoiceShowTheDefaults() {
        // No engine or privacy value is stored, only the ninja switch turned off.
        prefs().edit().putBoolean("pref_ninja_button", false).commit();
        SettingsFragment fragment = openSettings();
        ListPreference engine = (ListPreference) fragment.findPreference("pref_search_engine");
        assertEquals("Current search engine: Qwant", engine.getSummary().toString());
        // Opening settings with no engine stored writes the Qwant default, not only shows it.
        assertEquals("https://www.qwant.com/?q=", prefs().getString("pref_search_engine", null));
        assertEquals("Current privacy level: Medium", fragment.findPreference("pref_privacy_value").getSummary().toString());
        SwitchPreferenceCompat ninja = (SwitchPreferenceCompat) fragment.findPreference("pref_ninja_button");
        assertFalse(ninja.isChecked());
        assertEquals("The ninja button is hidden", ninja.getSummary().toString());

        // A URL that matches no engine leaves nothing after the summary prefix.
        prefs().edit().putString("pref_search_engine", "https://gone.example/?q=").commit();
        engine = (ListPreference) openSettings().findPreference("pref_search_engine");
        assertEquals("Current search engine:", engine.getSummary().toString());
    }

    private static SettingsFragment openSettings() {
        // A new SettingCenter is built on each call, and the looper is drained so its fragment
        // transaction has run before the fragment is looked up by tag.
        SettingCenter settings = Robolectric.buildActivity(SettingCenter.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
    }

    /**
     * Each of the three views follows one of the three switches; all are expected VISIBLE when on
     * and GONE when off.
     */
    private static void assertShown(boolean on, WebViewFragment page, WebViewFragment home) {
        int visibility = on ? View.VISIBLE : View.GONE;
        assertEquals(visibility, page.getView().findViewById(R.id.ninja_button).getVisibility());
        assertEquals(visibility, home.getView().findViewById(R.id.gridview).getVisibility());
        assertEquals(visibility, home.getView().findViewById(R.id.particles_animation).getVisibility());
    }

    private static void choose(ListPreference pref, int index) {
        // The click opens the list dialog; after draining, the latest dialog is the one just
        // shown, and index is the row within its list.
        pref.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void assertDots(IntroActivity intro, int lit) {
        // Exactly one dot, the one at lit, must show the solid drawable; the other two show the
        // transparent one.
        for (int i = 0; i < 3; i++) {
            int res = shadowOf(((ImageView) intro.dots[i]).getDrawable()).getCreatedFromResId();
            assertEquals(i == lit ? R.drawable.ic_dot_white_24dp : R.drawable.ic_dot_white_transparent_24dp, res);
        }
    }

    private static void assertFooter(IntroActivity intro, int arrow, int cont, int swipe) {
        assertEquals(arrow, intro.findViewById(R.id.arrow_image).getVisibility());
        assertEquals(cont, intro.findViewById(R.id.continue_button).getVisibility());
        assertEquals(swipe, intro.findViewById(R.id.swipeleft_text).getVisibility());
    }

    private static void assertCard(View card, int visibility) {
        // A card counts as expanded only when both its check mark and its info panel have the
        // given visibility.
        assertEquals(visibility, card.findViewById(R.id.check_layout).getVisibility());
        assertEquals(visibility, card.findViewById(R.id.search_info_layout).getVisibility());
    }
}
