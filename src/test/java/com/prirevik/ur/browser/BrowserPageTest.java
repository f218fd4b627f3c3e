package com.prirevik.ur.browser;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirevik.ur.browser.urwebview.WebViewFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric checks that drive MainActivity through its views and the shadowed WebView. They
 * cover home shortcuts, typed addresses and searches, suggestions, the popup menu and the back
 * key. Downloads under the storage permission, long-press dialogs, JavaScript dialogs, links for
 * other apps and the file chooser are covered too. The helpers enter, press and longPress end by
 * idling the main looper, so posted work has run before the next assertion.
 */
public class BrowserPageTest extends BrowserTestBase {

    @Test
    public void homePageShortcutLoadsItsSite() {
        MainActivity activity = startBrowser(null);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_searchbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.particles_animation).getVisibility());
        // The home grid holds four shortcuts. Position 2 is BuzzFeed, and clicking it loads its
        // site and hides the home page.
        assertEquals(4, grid.getChildCount());
        View cell = grid.getChildAt(2);
        assertEquals("BuzzFeed", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        grid.performItemClick(cell, 2, 2);
        assertEquals("http://www.buzzfeed.com", lastUrl(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.homepage).getVisibility());
    }

    @Test
    public void typedTextLoadsAnAddressOrSearches() {
        MainActivity activity = startBrowser(null);
        // A non-default engine at index 3 is saved, so the search result shows that the preference
        // is read rather than the fallback first entry.
        String engine = activity.getResources().getStringArray(R.array.search_engines_values)[3];
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_key_pref_search_engine), engine).commit();
        enter((EditText) activity.findViewById(R.id.homepage_searchbar), "privacy browser");
        assertEquals(engine + "privacy+browser", lastUrl(activity));
        enter(addressBar(activity), "example.org");
        assertEquals("http://example.org", lastUrl(activity));
        enter(addressBar(activity), "");
        assertEquals("http://example.org", lastUrl(activity));
    }

    @Test
    public void finishedPageIsSuggested() {
        MainActivity activity = startBrowser(null);
        final AutoCompleteTextView bar = addressBar(activity);
        enter(bar, "example.org");
        // After the page is finished with the title "Example", its URL is offered for "exa" and no
        // longer for "wik".
        finishPage(currentTab(activity), "Example");
        bar.requestFocus();
        bar.setText("exa");
        // Filtering runs on another thread, so the check waits for the adapter count instead of
        // asserting at once.
        waitFor(() -> bar.getAdapter().getCount() > 0);
        assertEquals("http://example.org", bar.getAdapter().getItem(0));
        bar.setText("wik");
        waitFor(() -> bar.getAdapter().getCount() == 0);
    }

    @Test
    public void popupActsOnThePage() {
        MainActivity activity = startBrowser(null);
        WebView webView = openTwoPages(activity);
        // The popup's back button both walks back and closes the popup.
        popupButton(activity, R.id.popup_menu_btn_back).performClick();
        assertEquals("http://a.org", webView.getUrl());
        assertFalse(popup(activity).isShowing());
        popupButton(activity, R.id.popup_menu_btn_forward).performClick();
        assertEquals("http://b.org", webView.getUrl());
        popupButton(activity, R.id.popup_menu_btn_refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.webview_srl);
        refresh.setRefreshing(true);
        // Progress 100 from the chrome client must stop a refresh indicator that is running.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(refresh.isRefreshing());
        popupButton(activity, R.id.popup_menu_btn_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://b.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        popupButton(activity, R.id.popup_menu_btn_share).performClick();
        // Sharing goes through a chooser whose inner Intent carries the page URL as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://b.org", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        popupButton(activity, R.id.popup_menu_btn_settings).performClick();
        assertEquals(SettingCenter.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyClosesPopupWalksBackGoesHomeThenLeaves() {
        MainActivity activity = startBrowser(null);
        WebView webView = openTwoPages(activity);
        // Called only to open the popup, so the first back press has a menu to close while the
        // page stays on b.org.
        popupButton(activity, R.id.popup_menu_btn_back);
        activity.onBackPressed();
        assertFalse(popup(activity).isShowing());
        assertEquals("http://b.org", webView.getUrl());
        activity.onBackPressed();
        assertEquals("http://a.org", webView.getUrl());
        // With no history left, back shows the home page and clears the address bar, while the
        // activity keeps running.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage).getVisibility());
        assertEquals("", addressBar(activity).getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = DownloadMimeTypes.class)
    public void downloadWaitsForStorageAndTellsWhenDone() {
        MainActivity activity = startBrowser(null);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(currentTab(activity).getWebView()).getDownloadListener()
                .onDownloadStart("https://example.org/file.pdf", "", "", "application/pdf", 9);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TextView refused = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.write_permission_denied_message), refused.getText().toString());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // The refusal dialog's positive button opens this app's settings page, started for a
        // result.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Returning from settings still without the permission shows the refusal text as a toast
        // and queues nothing.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.write_permission_denied_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // The permission is granted both in the shadow application and through the result
        // callback, so the download is queued.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        DownloadManager.Request request = shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals("https://example.org/file.pdf", shadowOf(request).getUri().toString());
        // The file goes to the public Downloads folder under the name guessed from the URL,
        // file.pdf.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/file.pdf"));

        // A failed download shows no snackbar; only a successful one names the file and offers
        // Open.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.snackbar_text));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("file.pdf downloaded", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        TextView open = (TextView) activity.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.open), open.getText().toString());
        open.performClick();
        // Open starts an Intent typed with the MIME type the shadow returns for the download.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
        // back from the app's settings, where the permission is now granted
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A second return from settings, now with the permission granted, queues another request,
        // for two in total.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void longPressOnImageEmailAndLink() {
        MainActivity activity = startBrowser(null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewFragment tab = currentTab(activity);
        // Item 0 of each long-press dialog is the type's action, not Copy. The permission was
        // granted beforehand, so the image is queued at once.
        longPress(tab, WebView.HitTestResult.IMAGE_TYPE, "https://example.org/cat.jpg", 0);
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        longPress(tab, WebView.HitTestResult.EMAIL_TYPE, "me@example.org", 0);
        // The e-mail action goes through a chooser whose inner Intent is ACTION_SENDTO, with the
        // address as the data's scheme-specific part.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("me@example.org", email.getData().getSchemeSpecificPart());
        longPress(tab, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/page", 0);
        // The Intent started for the link is fed to a fresh browser activity, which must load the
        // link.
        MainActivity newTab = startBrowser(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://example.org/page", lastUrl(newTab));
    }

    @Test
    public void javaScriptDialogsAnswerAndAppLinksGoToOtherApps() {
        MainActivity activity = startBrowser(null);
        WebView webView = currentTab(activity).getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final List<Boolean> confirmed = new ArrayList<>();
        JsResult.ResultReceiver receiver = r -> confirmed.add(r.getResult());
        // The alert is handled by the app, so the call returns true and waits for the dialog's OK.
        assertTrue(chrome.onJsAlert(webView, "https://a.org", "Hello", new JsResult(receiver)));
        press(DialogInterface.BUTTON_POSITIVE);
        JsResult no = new JsResult(receiver);
        chrome.onJsConfirm(webView, "https://a.org", "Sure?", no);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The cancelled confirm is checked through its shadow. The receiver list ends with two
        // true answers: the alert's OK and the second confirm's OK.
        assertTrue(shadowOf(no).wasCancelled());
        chrome.onJsConfirm(webView, "https://a.org", "Sure?", new JsResult(receiver));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(true, true), confirmed);

        Intent started = null;
        // Phone, SMS and a video link are each handed to another app with the URL as data.
        // shouldOverrideUrlLoading returns true, so the WebView keeps none of them.
        for (String url : new String[]{"tel:123", "sms:123", "https://a.org/clip.mp4"}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse(url), started.getData());
        }
        assertEquals("video/*", started.getType());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("zxing://scan/"), started.getData());
        assertEquals("com.example.scanner", started.getPackage());
        // Without a package, no activity is started, yet the call still returns true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a file chooser that is cancelled answers the page with nothing
        List<Uri[]> chosen = new ArrayList<>();
        // chosen::add serves as the page's value callback. A cancelled chooser must deliver
        // exactly one null.
        assertTrue(chrome.onShowFileChooser(webView, chosen::add, null));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    // Robolectric's download cursor has no media_type column
    @Implements(DownloadManager.class)
    public static class DownloadMimeTypes extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Returns the MIME type recorded on the queued request, here "application/pdf".
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    private static String lastUrl(MainActivity activity) {
        // The shadow records the last URL passed to loadUrl, whether or not a page loaded.
        return shadowOf(currentTab(activity).getWebView()).getLastLoadedUrl();
    }

    private static AutoCompleteTextView addressBar(MainActivity activity) {
        return (AutoCompleteTextView) activity.findViewById(R.id.toolbar_url);
    }

    private static void enter(EditText field, String text) {
        // Focus is set on the field and also recorded in the shadow activity. Then an Enter
        // key-down is sent, and the looper is idled so the resulting load has run.
        field.requestFocus();
        shadowOf((MainActivity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Loads a.org, then b.org, pushing each loaded URL onto the shadow's history so back and
     * forward have entries to move between.
     */
    private static WebView openTwoPages(MainActivity activity) {
        WebView webView = currentTab(activity).getWebView();
        for (String site : new String[]{"a.org", "b.org"}) {
            enter(addressBar(activity), site);
            shadowOf(webView).pushEntryToHistory(lastUrl(activity));
        }
        return webView;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static PopupWindow popup(MainActivity activity) {
        // Reads the tab's private mPopupMenu field by reflection.
        return ReflectionHelpers.getField(currentTab(activity), "mPopupMenu");
    }

    private static View popupButton(MainActivity activity, int id) {
        // Each call clicks the toolbar's more button, so the popup is opened again before its
        // button is returned.
        activity.findViewById(R.id.toolbar_btn_more).performClick();
        assertTrue(popup(activity).isShowing());
        return popup(activity).getContentView().findViewById(id);
    }

    private static void longPress(WebViewFragment tab, int type, String extra, int item) {
        // Sets the hit result on the shadow WebView and builds the context menu with a null menu
        // and info. Then it clicks the given item of the dialog that appears.
        shadowOf(tab.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        tab.onCreateContextMenu(null, tab.getWebView(), null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }
}
