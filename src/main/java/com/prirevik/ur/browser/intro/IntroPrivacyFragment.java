/*
 * Lets the user pick one of three privacy levels, high, medium or low, and reports the pick to
 * IntroActivity as 0, 1 or 2. All three rows share one click listener. It shows the check zone of
 * the tapped row and hides the other two with a short slide, and it swaps the description text.
 * The screen opens with medium selected: checkPrivacyValue starts at 1 and the medium description
 * is shown, matching the activity's default.
 */
package com.prirevik.ur.browser.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirevik.ur.browser.R;

public class IntroPrivacyFragment extends Fragment {

    /**
     * 0 for high, 1 for medium and 2 for low; this is the index the activity uses into
     * privacy_values.
     */
    public int checkPrivacyValue = 1;
    public LinearLayout highLayout;
    public LinearLayout mediumLayout;
    public LinearLayout lowLayout;
    public FrameLayout checkHighLayout;
    public FrameLayout checkMediumLayout;
    public FrameLayout checkLowLayout;

    public TextView privacyDesciption;

    public View.OnClickListener itemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // View equality is identity here, so this compares against the exact row views found
            // in onCreateView.
            if (v.equals(highLayout)) {
                // Each animation helper runs before the visibility change because it checks the
                // current visibility to decide whether to animate. Reversing the order would skip
                // every animation.
                displayAnimation(checkHighLayout);
                checkHighLayout.setVisibility(View.VISIBLE);
                hideAnimation(checkMediumLayout);
                checkMediumLayout.setVisibility(View.GONE);
                hideAnimation(checkLowLayout);
                checkLowLayout.setVisibility(View.GONE);
                // Tapping the row that is already selected only resets the value and the text; its
                // check zone stays visible and does not animate again.
                checkPrivacyValue = 0;
                // Html.fromHtml lets the description strings carry markup.
                privacyDesciption.setText(Html.fromHtml(getResources().getString(R.string.onboarding_high_desc)));
            } else if (v.equals(mediumLayout)) {
                hideAnimation(checkHighLayout);
                checkHighLayout.setVisibility(View.GONE);
                displayAnimation(checkMediumLayout);
                checkMediumLayout.setVisibility(View.VISIBLE);
                hideAnimation(checkLowLayout);
                checkLowLayout.setVisibility(View.GONE);
                checkPrivacyValue = 1;
                privacyDesciption.setText(Html.fromHtml(getResources().getString(R.string.onboarding_medium_desc)));
            } else if (v.equals(lowLayout)) {
                hideAnimation(checkHighLayout);
                checkHighLayout.setVisibility(View.GONE);
                hideAnimation(checkMediumLayout);
                checkMediumLayout.setVisibility(View.GONE);
                displayAnimation(checkLowLayout);
                checkLowLayout.setVisibility(View.VISIBLE);
                checkPrivacyValue = 2;
                privacyDesciption.setText(Html.fromHtml(getResources().getString(R.string.onboarding_low_desc)));
            }
            ((IntroActivity) getActivity()).setPrivayValue(checkPrivacyValue);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_intro_privacy, container, false);


        // The views are looked up on every onCreateView, because the pager may rebuild this
        // fragment's view; the listener reads these fields at click time.
        highLayout = (LinearLayout) rootView.findViewById(R.id.high_layout);
        mediumLayout = (LinearLayout) rootView.findViewById(R.id.medium_layout);
        lowLayout = (LinearLayout) rootView.findViewById(R.id.low_layout);

        checkHighLayout = (FrameLayout) rootView.findViewById(R.id.check_zone_high);
        checkMediumLayout = (FrameLayout) rootView.findViewById(R.id.check_zone_medium);
        checkLowLayout = (FrameLayout) rootView.findViewById(R.id.check_zone_low);


        lowLayout.setOnClickListener(itemClicked);
        mediumLayout.setOnClickListener(itemClicked);
        highLayout.setOnClickListener(itemClicked);

        privacyDesciption = (TextView) rootView.findViewById(R.id.privacy_desc);
        // Matches the default value of 1; the check-zone visibility at the start comes from the
        // layout.
        privacyDesciption.setText(Html.fromHtml(getResources().getString(R.string.onboarding_medium_desc)));


        return rootView;
    }

    /**
     * The label goes into the arguments bundle under "msg", which is kept when the fragment is
     * recreated.
     */
    public static IntroPrivacyFragment newInstance(String text) {
        IntroPrivacyFragment f = new IntroPrivacyFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);

        return f;
    }

    public void hideAnimation(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            // Slides 200 pixels to the right over 200 ms. With fillAfter set to false the view
            // returns to its place when the slide ends, and the caller's GONE then hides it.
            TranslateAnimation animation = new TranslateAnimation(0, 200, 0, 0);
            animation.setDuration(200);
            animation.setFillAfter(false);
            v.startAnimation(animation);
        }
    }

    public void displayAnimation(View v) {
        // Only a zone that is GONE, so about to be shown, slides in from 200 pixels to the right;
        // re-tapping the selected row therefore does not replay it.
        if (v.getVisibility() == View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(200, 0, 0, 0);
            animation.setDuration(200);
            animation.setFillAfter(false);
            v.startAnimation(animation);
        }
    }
}
