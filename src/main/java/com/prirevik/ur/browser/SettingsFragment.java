/*
 * Preference screen built from R.xml.settings. Each list or switch it finds gets a summary showing
 * its current value, and a listener that keeps the summary in step with the new value. When no
 * value is stored, the search engine defaults to the first entry and the privacy level to the
 * second, which matches the default MainActivity uses for new tabs. The three switches also
 * broadcast NinjaPref, ShortcutsPref or AnimationPref with the new value, so MainActivity can
 * update its open tabs at once. Each listener returns true, so the preference stores the new
 * value.
 */
package com.prirevik.ur.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String FRAGMENT_TAG = "SETTINGS_FRAGMENTS";
    public static final String FRAGMENT_RESOURCE = "FRAGMENT_RESOURCE";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);

        ListPreference search_engine_preference = (ListPreference) findPreference(getString(R.string.pref_key_pref_search_engine));

        if (search_engine_preference != null) {
            // setValueIndex stores the default, so later reads such as MainActivity's see a real
            // value.
            if (search_engine_preference.getValue() == null) {
                //no search engine chosen
                search_engine_preference.setValueIndex(0);
            }
            String summary = getString(R.string.settings_search_summary) + " " + search_engine_preference.getEntry();
            // Without an entry the bare summary is used, so the text never ends in "null".
            if (search_engine_preference.getEntry() != null) {
                search_engine_preference.setSummary(summary);
            } else {
                search_engine_preference.setSummary(getString(R.string.settings_search_summary));
            }


            search_engine_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    ListPreference listPreference = (ListPreference) preference;
                    // The summary is built from the incoming value, because the preference still
                    // holds the old one while the listener runs.
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    CharSequence[] entries = listPreference.getEntries();
                    String summary = getString(R.string.settings_search_summary) + " " + entries[prefIndex];
                    search_engine_preference.setSummary(summary);
                    return true;
                }
            });
        }

        ListPreference privacy_level_preference = (ListPreference) findPreference(getString(R.string.pref_key_pref_privacy_value));

        if (privacy_level_preference != null) {
            if (privacy_level_preference.getValue() == null) {
                //no privacy level chosen
                privacy_level_preference.setValueIndex(1);
            }
            String summary = getString(R.string.settings_privacy_summary) + " " + privacy_level_preference.getEntry();
            privacy_level_preference.setSummary(summary);

            privacy_level_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    CharSequence[] entries = listPreference.getEntries();
                    String summary = getString(R.string.settings_privacy_summary) + " " + entries[prefIndex];
                    privacy_level_preference.setSummary(summary);
                    return true;
                }
            });
        }

        SwitchPreferenceCompat ninja_button_preference = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_ninja_button));

        if (ninja_button_preference != null) {
            // The starting summary follows the stored state; the listener then updates it for each
            // toggle.
            boolean switched = ninja_button_preference.isChecked();

            if (switched) {
                ninja_button_preference.setSummary(getString(R.string.settings_ninja_button_summary_on));
            } else {
                ninja_button_preference.setSummary(getString(R.string.settings_ninja_button_summary_off));
            }
            ninja_button_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean switched = (Boolean) newValue;
                    if (switched) {
                        ninja_button_preference.setSummary(getString(R.string.settings_ninja_button_summary_on));
                    } else {
                        ninja_button_preference.setSummary(getString(R.string.settings_ninja_button_summary_off));
                    }
                    // An implicit broadcast whose action matches what MainActivity's receiver
                    // listens for; pref_value carries the new switch state.
                    Intent intent = new Intent();
                    intent.setAction("com.prirevik.NinjaPref");
                    intent.putExtra("pref_value", switched);
                    getActivity().sendBroadcast(intent);
                    return true;
                }
            });
        }

        SwitchPreferenceCompat shortcuts_preference = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_home_shortcuts));

        if (shortcuts_preference != null) {
            boolean switched = shortcuts_preference.isChecked();
            if (switched) {
                shortcuts_preference.setSummary(getString(R.string.settings_homescreen_shortcuts_summary_on));
            } else {
                shortcuts_preference.setSummary(getString(R.string.settings_homescreen_shortcuts_summary_off));
            }
            // Same pattern as the ninja switch: update the summary, then broadcast ShortcutsPref
            // so each open tab can show or hide its shortcuts.
            shortcuts_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean switched = (Boolean) newValue;
                    if (switched) {
                        shortcuts_preference.setSummary(getString(R.string.settings_homescreen_shortcuts_summary_on));
                    } else {
                        shortcuts_preference.setSummary(getString(R.string.settings_homescreen_shortcuts_summary_off));
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.prirevik.ShortcutsPref");
                    intent.putExtra("pref_value", switched);
                    getActivity().sendBroadcast(intent);
                    return true;
                }
            });
        }

        SwitchPreferenceCompat homescreen_animation_preference = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_home_animation));

        if (homescreen_animation_preference != null) {
            boolean switched = homescreen_animation_preference.isChecked();
            if (switched) {
                homescreen_animation_preference.setSummary(getString(R.string.settings_homescreen_animation_summary_on));
            } else {
                homescreen_animation_preference.setSummary(getString(R.string.settings_homescreen_animation_summary_off));
            }
            // Same pattern again: broadcast AnimationPref so each open tab can turn its particle
            // animation on or off.
            homescreen_animation_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean switched = (Boolean) newValue;
                    if (switched) {
                        homescreen_animation_preference.setSummary(getString(R.string.settings_homescreen_animation_summary_on));
                    } else {
                        homescreen_animation_preference.setSummary(getString(R.string.settings_homescreen_animation_summary_off));
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.prirevik.AnimationPref");
                    intent.putExtra("pref_value", switched);
                    getActivity().sendBroadcast(intent);
                    return true;
                }
            });
        }

    }

}
