/*
 * Holds one browser tab's title, URL, id, screenshot path and privacy level, and saves a list of
 * tabs as JSON. It is Serializable so it can travel in Intent extras, and equality is decided only
 * by id. The live WebView is kept in a transient field, which both Java serialization and Gson
 * skip, so neither an Intent extra nor the saved JSON carries it.
 */
package com.prirevik.ur.browser.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class TabModel implements Serializable, Comparable<TabModel> {
    String tabName;
    String tabURL;
    String id;
    String bitmapLink;
    transient WebView webView;
    int privacyTabLevel;

    public TabModel(){
    }

    public TabModel(String tabName, String tabURL,String id, int privacyLevel) {
        this.tabName = tabName;
        this.tabURL = tabURL;
        this.id = id;
        this.privacyTabLevel = privacyLevel;
    }

    public TabModel(String tabName, String tabURL, String id, String bitmapLink, int privacyLevel) {
        this.tabName = tabName;
        this.tabURL = tabURL;
        this.bitmapLink = bitmapLink;
        this.id = id;
        this.privacyTabLevel = privacyLevel;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabURL() {
        return tabURL;
    }

    public void setTabURL(String tabURL) {
        this.tabURL = tabURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getBitmapLink() {
        return bitmapLink;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setBitmapLink(String bitmapLink) {
        this.bitmapLink = bitmapLink;
    }

    public int getPrivacyTabLevel() {
        return privacyTabLevel;
    }

    public void setPrivacyTabLevel(int privacyTabLevel) {
        this.privacyTabLevel = privacyTabLevel;
    }

    public static void addTabListToPrefs(Context ctx, List<TabModel> tabList)
    {
        // Writes the whole list as one JSON string under key "tabList" in the private "webviews"
        // preferences, replacing any earlier list. commit writes synchronously on the calling
        // thread, and its result is ignored.
        SharedPreferences prefs = ctx.getSharedPreferences("webviews", Context.MODE_PRIVATE);
        // The TypeToken keeps the List<TabModel> element type that erasure would otherwise drop.
        Type listOfObjects = new TypeToken<List<TabModel>>(){}.getType();

        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(tabList,listOfObjects);
        prefsEditor.putString("tabList", json);
        prefsEditor.commit();
    }


    @Override
    public int compareTo(TabModel o) {
        return 0;
    }
    @Override
    public boolean equals(Object other){
        boolean result;
        if( !(other instanceof TabModel)) {
            result = false;
        } else {
            TabModel otherTabItem = (TabModel) other;
            // Two tabs with the same id are equal whatever their names or URLs.
            result = otherTabItem.getId().equals(this.getId());
        }
        return result;
    }
}
