/*
 * Declares what a WebView screen hands to its presenter: URL checks, load progress shown on a
 * SwipeRefreshLayout, page titles, back and click handling with a PopupWindow, and enabling back
 * and forward navigation.
 */
package com.prirevik.ur.browser.urwebview;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.PopupWindow;

/**
 * Resolves the behaviour of the WebView component
 */
public interface IWebViewPresenter {

    void validateUrl(String url);
    void onProgressChanged(SwipeRefreshLayout swipeRefreshLayout, int newProgress);
    void onReceivedTitle(String title, String url);
    void onBackPressed(PopupWindow popupWindow, WebView webView);
    void onLongClick(WebView.HitTestResult result);
    void onClick(int id, String url, PopupWindow popupWindow, WebView webView);
    void setEnabledGoBackAndGoFoward(boolean goBack, boolean goForward);

}
