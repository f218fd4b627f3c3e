package com.prirevik.ur.browser.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.prirevik.ur.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and the constructor resets it. Creating another instance clears the blocked
 * lists and drops every registered listener.
 */
public class PrivacySuiteData {
    private static int privacyLevel;
    private static ArrayList<String> adsBlocked = new ArrayList<>();
    private static ArrayList<String> trackersBlocked = new ArrayList<>();
    private static ArrayList<String> fingerprintBlocked = new ArrayList<>();
    private static List<PrivacyDataChangedListener> listeners = new ArrayList<>();

    public PrivacySuiteData(Context ctx) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The preference is stored as a string, defaulting to the second entry of privacy_values.
        // A non-numeric value throws NumberFormatException.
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

    public static int getPrivacyLevel() {
        return privacyLevel;
    }

    /**
     * Listeners run synchronously on the caller's thread, in registration order.
     */
    public static void setPrivacyLevel(int value) {
        privacyLevel = value;
        for (PrivacyDataChangedListener l : listeners) {
            l.onPrivacyLevelChanged();
        }
    }

    /**
     * Returns the stored list itself, so changes made through it are shared but fire no callback.
     */
    public static ArrayList<String> getAdsBlocked() {
        return adsBlocked;
    }

    public static void setAdsBlocked(ArrayList<String> value) {
        adsBlocked = value;
        for (PrivacyDataChangedListener l : listeners) {
            l.onAdsBlockedChanged();
        }
    }

    public static ArrayList<String> getTrackersBlocked() {
        return trackersBlocked;
    }

    public static void setTrackersBlocked(ArrayList<String> value) {
        trackersBlocked = value;
        for (PrivacyDataChangedListener l : listeners) {
            l.onTrackersBlockedChanged();
        }
    }

    public static ArrayList<String> getFingerprintBlocked() {
        return fingerprintBlocked;
    }

    /**
     * Unlike the other setters, this notifies no listener.
     */
    public static void setFingerprintBlocked(ArrayList<String> value) {
        fingerprintBlocked = value;
    }

    public static void addPrivacyDataListener(PrivacyDataChangedListener l) {
        listeners.add(l);
    }
}
