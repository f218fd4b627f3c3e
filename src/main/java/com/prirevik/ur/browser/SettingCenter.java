/*
 * Settings screen, which hosts SettingsFragment in R.id.fragment_container with the up arrow
 * closing the screen. The fragment is added only when there is no saved state, because after
 * recreation the fragment manager restores the one already attached.
 */
package com.prirevik.ur.browser;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class SettingCenter extends AppCompatActivity {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        loadSettingsFragment(savedInstanceState);

        // setContentView has to run first, because the action bar comes from the inflated layout
        // and theme.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void loadSettingsFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final Fragment fragment;
            // The existing fragment is reused when one is already registered under the tag, so
            // replace never adds a second copy.
            Fragment result = getSupportFragmentManager().findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
            if (result == null)
                result = new SettingsFragment();
            fragment = result;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.fragment_container, fragment, SettingsFragment.FRAGMENT_TAG);
            ft.commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation simply finishes, returning to whichever screen opened settings.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
