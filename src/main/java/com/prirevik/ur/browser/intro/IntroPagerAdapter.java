/*
 * Supplies the three onboarding pages in order: an info page, the privacy choice and the search
 * engine choice. FragmentStatePagerAdapter may destroy off-screen pages and build them again later
 * through getItem.
 */
package com.prirevik.ur.browser.intro;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public IntroPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        mContext = ctx;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        switch (pos) {
            case 0:
                fragment = IntroNinjaInfoFragment.newInstance("IntroNinjaInfoFragment");
                break;
            case 1:
                fragment = IntroPrivacyFragment.newInstance("IntroPrivacyFragment");
                break;
            case 2:
                fragment = IntroSearchEngineFragment.newInstance("IntroSearchEngineFragment");
                break;
            // Not reached while getCount returns 3; any other position would get the info page.
            default:
                fragment = IntroNinjaInfoFragment.newInstance("IntroShieldInfoFragment, Default");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with the three-dot array in IntroActivity and with its check for position 2
        // as the last page.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based, so position 0 is titled "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
