/*
 * Binds one search-engine choice row in a RecyclerView list: the constructor looks up the row's
 * views once, and bind fills them from a SearchItem whose position selects the star ratings, flag,
 * header and logo padding. A row counts as selected when its position equals
 * SearchAdapter.chosenOne, which shows the check mark and the info layout. slideDown and slideUp
 * animate those same two views in and out when the selection changes. Every view that bind touches
 * is set in both branches, because a recycled holder still carries the previous row's state.
 */
package com.prirevik.ur.browser.intro;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirevik.ur.browser.ExpandAnimation;
import com.prirevik.ur.browser.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class SearchItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Used only for resources: the display density for the logo padding and the header strings.
     */
    Context ctx;

    SimpleDraweeView searchLogo;
    TextView header;
    LinearLayout infoLayout;
    LinearLayout itemLayout;
    TextView description;
    AppCompatImageView flag;
    AppCompatImageView[] searchStars;
    AppCompatImageView[] privacyStars;
    FrameLayout check;

    public SearchItemViewHolder(View itemView, Context ctx) {
        super(itemView);

        this.ctx = ctx;
        searchLogo = (SimpleDraweeView) itemView.findViewById(R.id.search_logo);
        header = (TextView) itemView.findViewById(R.id.header);
        infoLayout = (LinearLayout) itemView.findViewById(R.id.search_info_layout);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        description = (TextView) itemView.findViewById(R.id.search_descr);
        flag = (AppCompatImageView) itemView.findViewById(R.id.flag);
        // Each array holds five views in on-screen order, with ids ending 1 to 5 at indices 0 to
        // 4; fillStars colors from index 0 upward, so this order decides which stars turn yellow.
        searchStars = new AppCompatImageView[5];
        privacyStars = new AppCompatImageView[5];
        check = (FrameLayout) itemView.findViewById(R.id.check_layout);

        searchStars[0] = (AppCompatImageView) itemView.findViewById(R.id.id_star_search_1);
        searchStars[1] = (AppCompatImageView) itemView.findViewById(R.id.id_star_search_2);
        searchStars[2] = (AppCompatImageView) itemView.findViewById(R.id.id_star_search_3);
        searchStars[3] = (AppCompatImageView) itemView.findViewById(R.id.id_star_search_4);
        searchStars[4] = (AppCompatImageView) itemView.findViewById(R.id.id_star_search_5);

        privacyStars[0] = (AppCompatImageView) itemView.findViewById(R.id.id_star_shield_1);
        privacyStars[1] = (AppCompatImageView) itemView.findViewById(R.id.id_star_shield_2);
        privacyStars[2] = (AppCompatImageView) itemView.findViewById(R.id.id_star_shield_3);
        privacyStars[3] = (AppCompatImageView) itemView.findViewById(R.id.id_star_shield_4);
        privacyStars[4] = (AppCompatImageView) itemView.findViewById(R.id.id_star_shield_5);
    }


    public void bind(SearchItem searchItem) {
        // Runs first, so stars, flag and description are set before the visibility and layout
        // changes below.
        initDescription(privacyStars, searchStars, flag, description, searchItem.position, searchItem);

        ((LinearLayout.LayoutParams) (infoLayout.getLayoutParams())).bottomMargin = -infoLayout.getHeight();

        // chosenOne is a static on SearchAdapter, so only the row at that position shows the check
        // mark and the expanded info; the else branch hides both on any other row a recycled
        // holder is rebound to.
        if (searchItem.position == SearchAdapter.chosenOne) {
            check.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }

        // Fresco loads a res-scheme URI whose path is the numeric resource id as a local drawable.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(searchItem.getLogoID()))
                .build();
        searchLogo.setImageURI(uri);

        showHeader(header, searchItem.position);

        // Rows 0, 1, 2 and 6 get a 12dp left inset on the logo; every other row resets it to 0, so
        // a recycled holder drops an inset left by an earlier row.
        if (searchItem.position == 0 || searchItem.position == 1 || searchItem.position == 2 || searchItem.position == 6) {
            // Converts 12dp to pixels and rounds to nearest: at density 2.0, 12*2.0+0.5 = 24.5
            // truncates to 24; at density 1.5, 18.5 truncates to 18.
            int padding = (int) ((12 * ctx.getResources().getDisplayMetrics().density) + 0.5f);
            searchLogo.setPadding(padding, 0, 0, 0);
        } else {
            searchLogo.setPadding(0, 0, 0, 0);
        }
    }

    public void initDescription(AppCompatImageView[] shieldArray, AppCompatImageView[] searchArray, AppCompatImageView flag, TextView desc, int position, SearchItem searchItem) {
        // Privacy stars, search stars, country flag depending on object position in array.
        switch (position) {
            // Each case sets the privacy (shield) count, then the search count, then the flag. A
            // position outside 0 to 8 matches no case and leaves those views as a recycled row
            // left them, while the description below is still set.
            case 0:
                fillStars(shieldArray, 5);
                fillStars(searchArray, 3);
                flag.setImageResource(R.drawable.ic_france);
                break;
            case 1:
                fillStars(shieldArray, 4);
                fillStars(searchArray, 3);
                flag.setImageResource(R.drawable.ic_france);
                break;
            case 2:
                fillStars(shieldArray, 5);
                fillStars(searchArray, 3);
                flag.setImageResource(R.drawable.ic_netherlands);
                break;
            case 3:
                fillStars(shieldArray, 4);
                fillStars(searchArray, 4);
                flag.setImageResource(R.drawable.ic_united_states);
                break;
            case 4:
                fillStars(shieldArray, 3);
                fillStars(searchArray, 3);
                flag.setImageResource(R.drawable.ic_germany);
                break;
            case 5:
                fillStars(shieldArray, 5);
                fillStars(searchArray, 2);
                flag.setImageResource(R.drawable.ic_united_kingdom);
                break;
            case 6:
                fillStars(shieldArray, 1);
                fillStars(searchArray, 5);
                flag.setImageResource(R.drawable.ic_united_states);
                break;
            case 7:
                fillStars(shieldArray, 1);
                fillStars(searchArray, 4);
                flag.setImageResource(R.drawable.ic_united_states);
                break;
            case 8:
                fillStars(shieldArray, 1);
                fillStars(searchArray, 3);
                flag.setImageResource(R.drawable.ic_united_states);
                break;
        }
        desc.setText(searchItem.getDescription());
    }

    /**
     * Sets yellow stars on the first countToFill views and grey stars on the remaining ones, which
     * a recycled row may have shown yellow.
     */
    public void fillStars(AppCompatImageView[] array, int countToFill) {
        // countToFill must lie between 0 and array.length: 0 greys every star, and a larger count
        // runs past the end of the array in this loop. With 3 on a five-star array, indices 0 to 2
        // turn yellow and 3 to 4 turn grey.
        for (int i = 0; i < countToFill; i++) {
            array[i].setImageResource(R.drawable.ic_star_yellow_24dp);
        }
        for (int i = countToFill; i < array.length; i++) {
            array[i].setImageResource(R.drawable.ic_star_grey_24dp);
        }
    }

    // Slides the check mark in and expands the info layout.
    public void slideDown() {
        // Animates only when the row is currently collapsed, so a second call on an open row just
        // reaffirms visibility without replaying the slide.
        if (check.getVisibility() == View.GONE) {
            // Moves the check mark from 200 pixels right of its place back into place over 400 ms;
            // with fillAfter false, the view sits at its laid-out position once the animation
            // ends.
            TranslateAnimation animation = new TranslateAnimation(200.0f, 0.0f, 0.0f, 0.0f);
            animation.setDuration(400);
            animation.setFillAfter(false);

            ExpandAnimation expandAni = new ExpandAnimation(infoLayout, 500);

            check.startAnimation(animation);
            infoLayout.startAnimation(expandAni);
        }

        // Runs whether or not an animation started, so the row always ends up visible.
        check.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    // Slides the check mark out and collapses the info layout.
    public void slideUp() {
        // Mirrors slideDown: animates only when the row is currently open.
        if (check.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 200.0f, 0.0f, 0.0f);
            animation.setDuration(400);
            animation.setFillAfter(false);

            ExpandAnimation expandAni = new ExpandAnimation(infoLayout, 500);

            infoLayout.startAnimation(expandAni);
            check.startAnimation(animation);
        }

        // Visibility switches to GONE right after the animations start, and also when no animation
        // ran.
        check.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    // Visibility of header depending on number of search engine.
    private void showHeader(TextView header, int position) {
        // Only rows 0 and 3 show a header: row 0 gets the recommended title, row 3 the others
        // title, and every other row hides the view so a recycled header does not linger.
        boolean shouldShowHeader = false;
        if (position == 0) shouldShowHeader = true;
        if (position == 3) shouldShowHeader = true;

        if (shouldShowHeader) {
            header.setVisibility(View.VISIBLE);
            if (position == 0) {
                header.setText(ctx.getResources().getString(R.string.onboarding_recommended));
            } else {
                header.setText(ctx.getResources().getString(R.string.onboarding_others));
            }
        } else {
            header.setVisibility(View.GONE);
        }
    }
}
