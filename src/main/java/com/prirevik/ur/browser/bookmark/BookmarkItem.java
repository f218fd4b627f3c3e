package com.prirevik.ur.browser.bookmark;

import java.io.Serializable;

/**
 * A bookmarked page. Bookmarks are equal when their URLs are equal; the title is ignored.
 */
public class BookmarkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUrl;
    private String mTitle;

    public BookmarkItem(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BookmarkItem)) {
            return false;
        }
        String url = ((BookmarkItem) other).mUrl;
        return mUrl == null ? url == null : mUrl.equals(url);
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }
}
