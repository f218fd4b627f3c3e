/*
 * A fragment that shows the fixed layout fragment_intro_ninja_info. newInstance stores the given
 * text in its arguments under "msg", and onCreateView inflates the layout.
 */
package com.prirevik.ur.browser.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirevik.ur.browser.R;

/**
 * First intro page: explains what the ninja button does.
 */
public class IntroNinjaInfoFragment extends Fragment {

    public static IntroNinjaInfoFragment newInstance(String text) {
        IntroNinjaInfoFragment f = new IntroNinjaInfoFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        // Arguments set through setArguments are restored when the system recreates the fragment;
        // constructor fields would be lost.
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment's container.
        return inflater.inflate(R.layout.fragment_intro_ninja_info, container, false);
    }
}
