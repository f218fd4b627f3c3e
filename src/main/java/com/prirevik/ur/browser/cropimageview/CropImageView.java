/*
 * An image view that recomputes its image matrix whenever its frame or drawable changes. setFrame
 * and setImageDrawable both call updateMatrix. updateMatrix scales the drawable so that it covers
 * the area inside the padding, centres it horizontally and pins it to the top.
 */
package com.prirevik.ur.browser.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Shows its drawable scaled to cover the whole view, centred horizontally and cropped from the top.
 */
public class CropImageView extends AppCompatImageView {

    public CropImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed in every constructor; with any other type, the matrix
        // set in updateMatrix would be ignored.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Runs after super.setFrame, so getWidth and getHeight already report the new size.
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        // Work waits until both the view and the drawable have real sizes. A drawable with no
        // intrinsic size reports -1 and is left untouched.
        if (width <= 0 || height <= 0 || dWidth <= 0 || dHeight <= 0) {
            return;
        }
        // Example: a 400x300 area and a 200x100 drawable give max(2.0, 3.0) = 3. The image becomes
        // 600x300 and is shifted left by (400 - 600) / 2 = -100 to centre it.
        float scale = Math.max((float) width / dWidth, (float) height / dHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The vertical offset is always 0, so any extra height is cut from the bottom only.
        matrix.postTranslate((width - dWidth * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
