/*
 * Base for Robolectric tests of the browser. Before each test it puts SoLoader in test mode and
 * starts the hosts list server. Subclasses then start MainActivity through startBrowser, which
 * keeps the controller for later lifecycle steps. They drive pages with finishPage and poll for
 * background results with waitFor.
 */
package com.prirevik.ur.browser;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.webkit.WebView;

import com.facebook.soloader.SoLoader;
import com.prirevik.ur.browser.history.HistoryItem;
import com.prirevik.ur.browser.urwebview.WebViewFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import hostslist.HostsListServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (after the intro unless a test says otherwise), with the local
 * hosts list server as Java's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {

    /**
     * Controller of the MainActivity most recently built by startBrowser; subclasses pause, stop,
     * restart or destroy the activity through it.
     */
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpHost() {
        SoLoader.setInTestMode();
        HostsListServer.start();
    }

    protected void introDone() {
        // commit() rather than apply() so the flag is on disk before the activity reads it while
        // being created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart", false).commit();
    }

    /** Starts MainActivity past the intro and waits for its history to be read. */
    protected MainActivity startBrowser(Intent intent) {
        introDone();
        // A fresh list is planted so the wait below can tell when MainActivity has put a different
        // list object in historyItems, which marks the history as read.
        ArrayList<HistoryItem> before = new ArrayList<>();
        MainActivity.historyItems = before;
        // A null intent becomes a launcher-style ACTION_MAIN intent; setClass points the intent,
        // including a caller's, at MainActivity.
        Intent i = intent == null ? new Intent(Intent.ACTION_MAIN) : intent;
        i.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        // Ends once historyItems no longer holds the very list planted above; a list with equal
        // contents does not count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.historyItems != before;
            }
        });
        return controller.get();
    }

    protected static WebViewFragment currentTab(MainActivity activity) {
        // The activity's current tab is read from its private currentFragment field by reflection.
        return ReflectionHelpers.getField(activity, "currentFragment");
    }

    /** The tab's WebView finishes loading its last URL, as the WebView would report it. */
    protected static String finishPage(WebViewFragment tab, String title) {
        WebView webView = tab.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        // Page finish is reported before the title, and the looper is then drained so that work
        // posted by either callback has run before the caller checks anything.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        ShadowLooper.idleMainLooper();
        return url;
    }

    protected static void waitFor(Callable<Boolean> condition) {
        // Polls every 20 ms for up to 10 s, draining the main looper between polls so posted
        // callbacks can change the condition.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // This failure is an AssertionError, not an Exception, so it passes through the
                // catch below with its "timed out" message intact.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            // Any exception thrown by the condition itself fails the test, with the exception as
            // its cause.
            throw new AssertionError(e);
        }
        // One more drain runs work posted by the step that made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
