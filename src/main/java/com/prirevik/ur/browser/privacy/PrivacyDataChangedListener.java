/*
 * Callbacks PrivacySuiteData fires after replacing level, ads or trackers.
 */
package com.prirevik.ur.browser.privacy;

public interface PrivacyDataChangedListener {
    void onPrivacyLevelChanged();

    void onAdsBlockedChanged();

    void onTrackersBlockedChanged();
}
