/*
 * Setters replace a value and then call the matching PrivacyDataChangedListener method on each
 * registered listener, in registration order, on the caller's thread. Getters hand out the stored
 * lists themselves.
 */
package com.prirevik.ur.browser.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.prirevik.ur.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab's privacy state: its level, its blocked lists and its listeners. The constructor starts
 * from the default level stored in the settings.
 */
public class PrivacySuiteData {
    private int privacyLevel;
    private ArrayList<String> adsBlocked = new ArrayList<>();
    private ArrayList<String> trackersBlocked = new ArrayList<>();
    private ArrayList<String> fingerprintBlocked = new ArrayList<>();
    private List<PrivacyDataChangedListener> listeners = new ArrayList<>();

    public PrivacySuiteData(Context ctx) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The level is stored as a string preference: a missing key falls back to the second entry
        // of privacy_values, and a stored value that is not an integer string makes
        // Integer.valueOf throw NumberFormatException.
        privacyLevel = Integer.valueOf(sharedpreferences.getString(
                ctx.getResources()
                        .getString(R.string.pref_key_pref_privacy_value),
                ctx.getResources()
                        .getStringArray(R.array.privacy_values)[1])
        );

        adsBlocked = new ArrayList<>();
        trackersBlocked = new ArrayList<>();
        fingerprintBlocked = new ArrayList<>();

        listeners = new ArrayList<>();
    }

    public int getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(int value) {
        privacyLevel = value;
        // Assigns before notifying, so a listener that calls getPrivacyLevel sees the new value.
        for (PrivacyDataChangedListener l : listeners) {
            l.onPrivacyLevelChanged();
        }
    }

    /**
     * Returns the live list; adding to it does not notify listeners, only setAdsBlocked does.
     */
    public ArrayList<String> getAdsBlocked() {
        return adsBlocked;
    }

    public void setAdsBlocked(ArrayList<String> value) {
        adsBlocked = value;
        for (PrivacyDataChangedListener l : listeners) {
            l.onAdsBlockedChanged();
        }
    }

    public ArrayList<String> getTrackersBlocked() {
        return trackersBlocked;
    }

    public void setTrackersBlocked(ArrayList<String> value) {
        trackersBlocked = value;
        for (PrivacyDataChangedListener l : listeners) {
            l.onTrackersBlockedChanged();
        }
    }

    public ArrayList<String> getFingerprintBlocked() {
        return fingerprintBlocked;
    }

    /**
     * Unlike the other setters, this notifies no listener, since the interface has no fingerprint
     * callback.
     */
    public void setFingerprintBlocked(ArrayList<String> value) {
        fingerprintBlocked = value;
    }

    /**
     * There is no duplicate check: a listener added twice receives each callback twice.
     */
    public void addPrivacyDataListener(PrivacyDataChangedListener l) {
        listeners.add(l);
    }
}
