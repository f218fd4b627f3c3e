/*
 * Runs a three-page onboarding pager and stores the privacy level and search engine the user
 * picked there. The page fragments report each choice through setPrivayValue and setSearchValue as
 * indexes into the privacy_values and search_engines_values string arrays. Leaving through the
 * continue button on the last page, or through Back, writes both chosen strings to the default
 * SharedPreferences, sets RESULT_OK and finishes. The caller therefore gets a result either way.
 * Three indicator dots and a swap between the arrow and the continue button follow the selected
 * page.
 */
package com.prirevik.ur.browser.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.prirevik.ur.browser.R;

public class IntroActivity extends FragmentActivity {

    IntroPagerAdapter mIntroPagerAdapter;
    ViewPager mViewPager;

    public AppCompatImageView arrowImage;
    public AppCompatButton continueBtn;
    public TextView swipeText;

    /**
     * Index into privacy_values. It starts at 1, which matches the medium option
     * IntroPrivacyFragment shows as chosen when it opens, and a row tap overwrites it with 0, 1 or
     * 2.
     */
    int privayValue = 1;
    /**
     * Index into search_engines_values. It starts at 0, the first engine, which SearchAdapter also
     * treats as chosen by default.
     */
    int searchValue = 0;


    /**
     * One dot per page, so the length has to match IntroPagerAdapter.getCount, which is 3.
     */
    public AppCompatImageView[] dots = new AppCompatImageView[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Passing this activity as the context lets the page fragments call back into it.
        mIntroPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mIntroPagerAdapter);
        dots[0] = (AppCompatImageView) findViewById(R.id.dot1);
        dots[1] = (AppCompatImageView) findViewById(R.id.dot2);
        dots[2] = (AppCompatImageView) findViewById(R.id.dot3);

        arrowImage = (AppCompatImageView) findViewById(R.id.arrow_image);

        continueBtn = (AppCompatButton) findViewById(R.id.continue_button);

        swipeText = (TextView) findViewById(R.id.swipeleft_text);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDotVisibility(position);
                // Page 2 is the last of the three, so the arrow and swipe hint give way to the
                // continue button. swipeText becomes INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                if (position == 2) {
                    arrowImage.setVisibility(View.GONE);
                    continueBtn.setVisibility(View.VISIBLE);
                    swipeText.setVisibility(View.INVISIBLE);
                } else {
                    arrowImage.setVisibility(View.VISIBLE);
                    swipeText.setVisibility(View.VISIBLE);
                    continueBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor edit = sharedpreferences.edit();
                // The value stored is the string at the chosen index, not the index itself. An
                // index past the end of the array throws here, before anything is saved.
                edit.putString(getResources().getString(R.string.pref_key_pref_privacy_value), getResources().getStringArray(R.array.privacy_values)[privayValue]);

                edit.putString(getResources().getString(R.string.pref_key_pref_search_engine), getResources().getStringArray(R.array.search_engines_values)[searchValue]);
                // commit writes synchronously, so the preferences are stored before the activity
                // finishes.
                edit.commit();
                Intent returnIntent = new Intent();
                // The result is set before finish so the launching activity receives RESULT_OK.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow is hidden on the last page, so taps come only from pages 0 and 1 and
                // move forward by one page.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back saves the same values as the continue button, so leaving onboarding early still
        // stores the defaults or any choices made so far.
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(getResources().getString(R.string.pref_key_pref_privacy_value), getResources().getStringArray(R.array.privacy_values)[privayValue]);

        edit.putString(getResources().getString(R.string.pref_key_pref_search_engine), getResources().getStringArray(R.array.search_engines_values)[searchValue]);
        edit.commit();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    public void setDotVisibility(int indexVisible) {

        // Only the dot of the selected page is drawn opaque and the rest are transparent; an index
        // outside 0 to 2 leaves all three transparent.
        for (int i = 0; i < 3; i++) {
            if (i == indexVisible) {
                dots[i].setImageResource(R.drawable.ic_dot_white_24dp);
            } else {
                dots[i].setImageResource(R.drawable.ic_dot_white_transparent_24dp);
            }

        }
    }

    /**
     * Setter : Value of privacy (0,1,2)
     */
    public void setPrivayValue(int privayValue) {
        // Only stored here; it is read when the activity saves on continue or Back.
        this.privayValue = privayValue;
    }


    /**
     * Setter : index of the chosen search engine
     */
    public void setSearchValue(int searchValue) {
        // SearchAdapter calls this with the adapter position of the tapped card.
        this.searchValue = searchValue;
    }

}
