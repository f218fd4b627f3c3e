/*
 * Makes the browser page's decisions and hands each outcome to the View interface. Typed text
 * becomes a URL or a search, and chrome callbacks update the progress and title. Back presses and
 * popup buttons pick the next navigation step, and long presses open a two-item dialog. Besides
 * the View, the only shared object is the activity, used for resources, preferences, dialogs,
 * toasts and starting activities.
 */
package com.prirevik.ur.browser.urwebview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prirevik.ur.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Decides what the browser page does; the fragment (View) only executes it.
 */
public class WebViewPresenterImpl implements IWebViewPresenter {

    private Activity mActivity;
    private View mView;

    public WebViewPresenterImpl(Activity activity, View view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * Loads a web address (adding http:// when it has no scheme) or searches any other text
     * with the search engine chosen in the settings.
     */
    @Override
    public void validateUrl(String url) {
        // Blank input returns early, so the current page stays loaded.
        if (url == null || url.trim().isEmpty())
            return;
        String text = url.trim();
        if (!text.contains(" ") && URLUtil.isValidUrl(text)) {
            mView.loadUrl(text);
        } else if (Patterns.WEB_URL.matcher(text).matches()) {
            mView.loadUrl("http://" + text);
        } else {
            // The saved engine value is a URL prefix to which the encoded query is appended. With
            // no saved choice, the first entry of search_engines_values is used.
            String engine = PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getString(mActivity.getString(R.string.pref_key_pref_search_engine),
                            mActivity.getResources().getStringArray(R.array.search_engines_values)[0]);
            try {
                // URLEncoder turns spaces into "+", so "privacy browser" is sent as
                // "privacy+browser".
                mView.loadUrl(engine + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(SwipeRefreshLayout swipeRefreshLayout, int newProgress) {
        // The progress bar gets every value; only 100 stops the refresh indicator.
        mView.setProgressBar(newProgress);
        if (newProgress == 100)
            mView.setRefreshing(false);
    }

    @Override
    public void onReceivedTitle(String title, String url) {
        // A null title is shown as empty text rather than passed on.
        mView.setToolbarTitle(title == null ? "" : title);
        // The fragment also calls this when a load starts, before the page has a URL or a title
        if (url != null && !url.isEmpty())
            mView.setToolbarUrl(url);
        // Only a non-empty title triggers changeHistoryItemTitle.
        if (title != null && !title.isEmpty())
            mView.changeHistoryItemTitle();
    }

    @Override
    public void onBackPressed(PopupWindow popupWindow, WebView webView) {
        // The order matters: an open menu closes first, then the page steps back, then the home
        // screen is shown, and only on the home screen does the page close. Example: with two
        // pages visited and the menu open, four presses close the menu, go back, show home and
        // close.
        if (popupWindow != null && popupWindow.isShowing()) {
            mView.closeMenu();
        } else if (webView != null && webView.canGoBack()) {
            mView.goBack();
        } else if (!mView.getHomescreenState()) {
            mView.setHomescreenState(true);
        } else {
            mView.close();
        }
    }

    /**
     * Offers the action that fits what was pressed (open a link in a new tab, download an image,
     * write to an e-mail address), and copying it.
     */
    @Override
    public void onLongClick(WebView.HitTestResult result) {
        // A hit with no extra, such as plain text, opens no dialog.
        if (result == null || result.getExtra() == null)
            return;
        final String extra = result.getExtra();
        final int type = result.getType();
        int action;
        // Only links, images and e-mail addresses get a dialog; every other hit type returns
        // without one.
        switch (type) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                action = R.string.open_in_new_tab;
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                action = R.string.download_image;
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                action = R.string.email;
                break;
            default:
                return;
        }
        // The dialog title is the pressed link, image URL or address, and item 1 is always the
        // copy action.
        new AlertDialog.Builder(mActivity)
                .setTitle(extra)
                .setItems(new String[]{mActivity.getString(action), mActivity.getString(R.string.copy_link)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 copies. Index 0 runs the type's own action, chosen again from
                        // the captured type because the listener runs later. Both image types fall
                        // through to the download.
                        if (which == 1)
                            copy(extra, R.string.link_copied);
                        else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                            mView.openPopup(extra);
                        else if (type == WebView.HitTestResult.EMAIL_TYPE)
                            mView.openEmail(extra);
                        else
                            mView.onDownloadStart(extra);
                    }
                })
                .show();
    }

    @Override
    public void onClick(int id, String url, PopupWindow popupWindow, WebView webView) {
        // Unknown ids return before the menu-closing step, so they leave the popup open.
        switch (id) {
            case R.id.popup_menu_btn_back:
                // Unlike onBackPressed, this back button never closes the page once the home
                // screen shows.
                if (webView.canGoBack())
                    mView.goBack();
                else if (!mView.getHomescreenState())
                    mView.setHomescreenState(true);
                break;
            case R.id.popup_menu_btn_forward:
                // Forward is always requested; whether there is a page to go to is left to the
                // View.
                mView.goFoward();
                break;
            case R.id.popup_menu_btn_refresh:
                webView.reload();
                break;
            case R.id.popup_menu_btn_copy_link:
                // Copy and share do nothing when the page has no URL, but the menu still closes.
                if (url != null)
                    copy(url, R.string.link_copied);
                break;
            case R.id.popup_menu_btn_share:
                if (url != null)
                    mView.openShare(url);
                break;
            default:
                return;
        }
        if (popupWindow != null && popupWindow.isShowing())
            mView.closeMenu();
    }

    @Override
    public void setEnabledGoBackAndGoFoward(boolean goBack, boolean goForward) {
        // Each flag is applied separately, so back and forward can differ, for example back
        // enabled while forward is disabled.
        if (goBack)
            mView.setEnabledGoBack();
        else
            mView.setDisabledGoBack();
        if (goForward)
            mView.setEnabledGoFoward();
        else
            mView.setDisabledGoFoward();
    }

    /**
     * Lets the View start activities through the presenter's activity.
     */
    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard through the View and shows the given message as a short
     * toast.
     */
    private void copy(String text, int messageId) {
        mView.copyLink(text);
        mView.showToast(Toast.makeText(mActivity, messageId, Toast.LENGTH_SHORT));
    }

    /**
     * What the presenter asks of the browser page (implemented by WebViewFragment)
     */
    public interface View {
        /**
         * Read by onBackPressed and the popup's back button before they switch to the home screen.
         */
        boolean getHomescreenState();

        void setHomescreenState(boolean value);

        void loadUrl(String url);

        void close();

        void closeMenu();

        void openMenu();

        void setEnabledGoBackAndGoFoward();

        void setDisabledGoBackAndGoFoward();

        void setEnabledGoBack();

        void setDisabledGoBack();

        void setEnabledGoFoward();

        void setDisabledGoFoward();

        void goBack();

        void updateURLBar();

        void saveTab(Context ctx, boolean takeScreenshot);

        void goFoward();

        void copyLink(String url);

        void showToast(Toast toast);

        void openBrowser(Uri uri);

        void openShare(String url);

        void setToolbarTitle(String title);

        void setToolbarUrl(String url);

        void onDownloadStart(String url);

        void setProgressBar(int progress);

        void setRefreshing(boolean refreshing);

        void openEmail(String email);

        void openPopup(String url);

        void onBackPressed();

        void changeHistoryItemTitle();
    }
}
