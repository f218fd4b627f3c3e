package com.prirevik.ur.browser;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in or out by moving its bottom margin. A collapsed view (negative margin) expands
 * to margin 0; an expanded view (margin 0) collapses to minus its height. The view must be a child
 * of a LinearLayout. Visibility is left to the caller.
 */
public class ExpandAnimation extends Animation {

    private View mView;
    private LinearLayout.LayoutParams mParams;
    private int mMarginStart;
    private int mMarginEnd;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        mView = view;
        mParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        mMarginStart = mParams.bottomMargin;
        mMarginEnd = mMarginStart < 0 ? 0 : -view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
        } else {
            mParams.bottomMargin = mMarginEnd;
        }
        mView.requestLayout();
    }
}
