package com.prirevik.ur.browser.history;

import java.io.Serializable;
import java.util.Objects;

/**
 * One visited page. The id is the visit time in seconds.
 */
public class HistoryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUrl;
    private String mDetails;
    private long mId;

    public HistoryItem(String url, String details, long id) {
        mUrl = url;
        mDetails = details;
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public long getId() {
        return mId;
    }

    /**
     * Equal when url, details and id all match, so that a copy that came through an Intent
     * finds its original in MainActivity.historyItems.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistoryItem)) {
            return false;
        }
        HistoryItem item = (HistoryItem) other;
        return mId == item.mId && Objects.equals(mUrl, item.mUrl) && Objects.equals(mDetails, item.mDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl, mDetails, mId);
    }
}
