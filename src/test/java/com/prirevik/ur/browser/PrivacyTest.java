package com.prirevik.ur.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.prirevik.ur.browser.history.HistoryItem;
import com.prirevik.ur.browser.privacy.HTTPSEverywhere;
import com.prirevik.ur.browser.privacy.PrivacySuiteData;
import com.prirevik.ur.browser.urwebview.AdBlocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyTest extends BrowserTestBase {

    private static final String AD = "https://doubleclick.net/ad.js";
    // Robolectric's stand-in spinner calls its listener on every setSelection, a real one on a change
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    @Before
    public void realSpinner() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void fakeSpinner() {
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void atMediumAdHostsAreBlockedAndAdsAndTrackersCounted() throws Exception {
        MainActivity activity = start("1");
        WebView webView = currentTab(activity).getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(-1, client.shouldInterceptRequest(webView, AD).getData().read());
        assertEquals(-1, client.shouldInterceptRequest(webView, "https://pagead2.googlesyndication.com/p.js").getData().read());
        assertEquals(-1, client.shouldInterceptRequest(webView, "https://tracker.example-analytics.com/t.gif").getData().read());
        assertNull(client.shouldInterceptRequest(webView, "https://example.org/style.css"));
        assertEquals(-1, client.shouldInterceptRequest(webView, AD).getData().read());
        assertEquals("2", text(activity, R.id.ads_number));
        assertEquals("1", text(activity, R.id.trackers_number));
    }

    @Test
    public void anHttpLinkWithARulesetIsLoadedAsHttps() {
        MainActivity activity = start("1");
        waitFor(() -> HTTPSEverywhere.HttpsEverywhere("http://example.com/").startsWith("https:"));
        WebView webView = currentTab(activity).getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.wikipedia.com/wiki/Ninja"));
        assertEquals("https://www.wikipedia.org/wiki/Ninja", shadowOf(webView).getLastLoadedUrl());
        assertShield(activity, R.drawable.ic_shield_green);
        for (String url : new String[]{"http://neverssl.com/", "http://plain.example.net/"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertShield(activity, R.drawable.ic_shield_white);
        }
    }

    @Test
    public void theNinjaButtonAndTheDrawerSwitchTheLevel() {
        MainActivity activity = start("2");
        WebView webView = currentTab(activity).getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldInterceptRequest(webView, AD);
        View menuButton = menuButton((FloatingActionMenu) activity.findViewById(R.id.ninja_button));

        assertTrue(menuButton.performLongClick());
        settle(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertLevel(activity, 2, R.color.green_privacy, 0);
        assertEquals("example.org", text(activity, R.id.shield_domain));
        assertEquals("ON", text(activity, R.id.https_value));
        assertEquals("ON", text(activity, R.id.cookies_value));
        assertEquals("ON", text(activity, R.id.ninja_value));
        assertEquals("1", text(activity, R.id.ads_number));

        activity.findViewById(R.id.fab_item_low).performClick();
        assertLevel(activity, 0, R.color.red, 1);
        assertNull(client.shouldInterceptRequest(webView, AD));
        assertEquals("OFF", text(activity, R.id.cookies_value));
        assertEquals("OFF", text(activity, R.id.ninja_value));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        int listeners = ((List<?>) ReflectionHelpers.getField(drawer, "mListeners")).size();
        menuButton.performLongClick();
        assertEquals(listeners, ((List<?>) ReflectionHelpers.getField(drawer, "mListeners")).size());
        assertEquals("-", text(activity, R.id.ads_number));
        assertEquals("-", text(activity, R.id.trackers_number));

        activity.findViewById(R.id.fab_item_medium).performClick();
        assertLevel(activity, 1, R.color.blue, 2);
        assertEquals("0", text(activity, R.id.ads_number));
        assertEquals("ON", text(activity, R.id.cookies_value));
        assertEquals("OFF", text(activity, R.id.ninja_value));

        client.shouldInterceptRequest(webView, AD);
        ((Spinner) activity.findViewById(R.id.spinner_drawer)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertLevel(activity, 2, R.color.green_privacy, 3);
        assertEquals("0", text(activity, R.id.ads_number));
        activity.findViewById(R.id.fab_item_high).performClick();
        assertEquals(3, shadowOf(webView).getReloadInvocations());
        // a new tab at the default high level leaves this one at low
        activity.findViewById(R.id.fab_item_low).performClick();
        activity.createNewFragment(null);
        ShadowLooper.idleMainLooper();
        assertNull(client.shouldInterceptRequest(webView, AD));
    }

    @Test
    public void atHighVisitedPagesStayOutOfHistory() {
        MainActivity activity = start("1");
        WebView webView = currentTab(activity).getWebView();
        String first = finishPage(currentTab(activity), "Example");
        assertTrue(inHistory(first));
        activity.findViewById(R.id.fab_item_high).performClick();
        assertFalse(inHistory(first));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/next");
        assertFalse(inHistory("https://example.org/next"));
    }

    private MainActivity start(String level) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_pref_privacy_value), level).commit();
        MainActivity activity = startBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
        waitFor(() -> AdBlocker.isAd("http://doubleclick.net/") && AdBlocker.isTracker("http://tracker.example-analytics.com/"));
        return activity;
    }

    private static void settle(Activity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertLevel(Activity activity, int level, int color, int reloads) {
        int rgb = activity.getResources().getColor(color);
        PrivacySuiteData data = ReflectionHelpers.getField(currentTab((MainActivity) activity), "privacySuiteData");
        assertEquals(level, data.getPrivacyLevel());
        assertEquals(rgb, ((ColorDrawable) activity.findViewById(R.id.drawer_header).getBackground()).getColor());
        assertEquals(rgb, ((FloatingActionMenu) activity.findViewById(R.id.ninja_button)).getMenuButtonColorNormal());
        assertEquals(reloads, shadowOf((WebView) activity.findViewById(R.id.webview)).getReloadInvocations());
    }

    private static void assertShield(Activity activity, int drawable) {
        assertSame(activity.getResources().getDrawable(drawable).getConstantState(),
                ((ImageView) activity.findViewById(R.id.shield_icon)).getDrawable().getConstantState());
    }

    private static View menuButton(FloatingActionMenu menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) {
                return child;
            }
        }
        throw new AssertionError("no menu button");
    }

    private static boolean inHistory(String url) {
        for (HistoryItem item : MainActivity.historyItems) {
            if (item.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }
}
