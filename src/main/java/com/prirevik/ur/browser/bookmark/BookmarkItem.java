/*
 * A Serializable pair of URL and title, so that lists of bookmarks can travel as Intent extras.
 * Equality and hash both use the URL alone. Two bookmarks with different titles therefore count as
 * one in lists and sets.
 */
package com.prirevik.ur.browser.bookmark;

import java.io.Serializable;
import java.util.Objects;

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
        // Objects.equals treats two null URLs as equal, which matches Objects.hashCode giving 0
        // for both.
        return Objects.equals(mUrl, ((BookmarkItem) other).mUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUrl);
    }
}
