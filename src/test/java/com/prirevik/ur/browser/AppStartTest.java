/*
 * Robolectric checks of how MainActivity starts. A first launch with ACTION_MAIN starts
 * IntroActivity and finishes on back. A later launch shows the home page with one tab. A VIEW
 * Intent loads its link with a DNT header of "1".
 */
package com.prirevik.ur.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirevik.ur.browser.intro.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends BrowserTestBase {

    @Test
    public void firstStartShowsTheIntroThenTheBrowser() {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity first = started.get();
        // The intro is recorded as started rather than shown, so the following back press reaches
        // MainActivity itself.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // back and the end of the activity while the intro is still open
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // The first activity is driven through its full teardown before the second launch.
        started.pause().stop().destroy();

        MainActivity second = startBrowser(null);
        assertEquals(View.VISIBLE, second.findViewById(R.id.homepage).getVisibility());
        // The tab counter reads "1" after the second start.
        assertEquals("1", ((android.widget.TextView) second.findViewById(R.id.tabs_number)).getText().toString());
    }

    @Test
    public void aLinkFromAnotherAppOpensInANewTab() {
        MainActivity activity = startBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
        assertEquals("https://example.org/page", shadowOf(currentTab(activity).getWebView()).getLastLoadedUrl());
        // The load carries a "DNT" header with the value "1", besides the URL itself.
        assertEquals("1", shadowOf(currentTab(activity).getWebView()).getLastAdditionalHttpHeaders().get("DNT"));
    }
}
