// Stand-in for the library ParticlesDrawable (com.valtefen.particlesdrawable), which no registry
// here serves. Own code, written from the callers (the home page background in WebViewFragment);
// attributes come from the given com.valtefen.particlesdrawable.R.
package com.valtefen.particlesdrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Dots drifting across the view, joined by lines whose opacity fades with distance.
 */
public class ParticlesView extends View {

    private final Random mRandom = new Random();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mNumDots;
    private float mMinDotRadius;
    private float mMaxDotRadius;
    private float mLineDistance;
    private int mLineAlpha;
    private int mFrameDelay;
    private float mStep;

    // Dot i: position (mX, mY), velocity per frame (mVx, mVy), radius mR
    private float[] mX;
    private float[] mY;
    private float[] mVx;
    private float[] mVy;
    private float[] mR;

    public ParticlesView(Context context) {
        this(context, null);
    }

    public ParticlesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParticlesDrawable, defStyleAttr, 0);
        mNumDots = Math.max(0, a.getInteger(R.styleable.ParticlesDrawable_numDots, 60));
        int dotColor = a.getColor(R.styleable.ParticlesDrawable_dotColor, Color.WHITE);
        int lineColor = a.getColor(R.styleable.ParticlesDrawable_lineColor, Color.WHITE);
        mMinDotRadius = a.getDimension(R.styleable.ParticlesDrawable_minDotRadius, density);
        mMaxDotRadius = Math.max(mMinDotRadius,
                a.getDimension(R.styleable.ParticlesDrawable_maxDotRadius, 3 * density));
        float lineThickness = a.getDimension(R.styleable.ParticlesDrawable_lineThickness, density);
        mLineDistance = a.getDimension(R.styleable.ParticlesDrawable_lineDistance, 86 * density);
        mFrameDelay = Math.max(0, a.getInteger(R.styleable.ParticlesDrawable_frameDelayMillis, 10));
        mStep = a.getFloat(R.styleable.ParticlesDrawable_stepMultiplier, 1f) * density;
        a.recycle();

        mDotPaint.setColor(dotColor);
        mDotPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(lineThickness);
        mLineAlpha = Color.alpha(lineColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mX = new float[mNumDots];
        mY = new float[mNumDots];
        mVx = new float[mNumDots];
        mVy = new float[mNumDots];
        mR = new float[mNumDots];
        for (int i = 0; i < mNumDots; i++) {
            mX[i] = mRandom.nextFloat() * w;
            mY[i] = mRandom.nextFloat() * h;
            mVx[i] = (mRandom.nextFloat() * 2f - 1f) * mStep;
            mVy[i] = (mRandom.nextFloat() * 2f - 1f) * mStep;
            mR[i] = mMinDotRadius + mRandom.nextFloat() * (mMaxDotRadius - mMinDotRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mX == null) {
            return;
        }
        for (int i = 0; i < mNumDots; i++) {
            for (int j = i + 1; j < mNumDots; j++) {
                float dist = (float) Math.hypot(mX[i] - mX[j], mY[i] - mY[j]);
                if (dist < mLineDistance) {
                    mLinePaint.setAlpha((int) (mLineAlpha * (1f - dist / mLineDistance)));
                    canvas.drawLine(mX[i], mY[i], mX[j], mY[j], mLinePaint);
                }
            }
        }
        for (int i = 0; i < mNumDots; i++) {
            canvas.drawCircle(mX[i], mY[i], mR[i], mDotPaint);
        }
        step();
        if (isShown() && getWindowVisibility() == VISIBLE) {
            postInvalidateDelayed(mFrameDelay);
        }
    }

    /**
     * Moves every dot one frame and bounces it off the edges.
     */
    private void step() {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < mNumDots; i++) {
            mX[i] += mVx[i];
            mY[i] += mVy[i];
            if (mX[i] < 0 || mX[i] > w) {
                mVx[i] = -mVx[i];
                mX[i] = Math.max(0, Math.min(w, mX[i]));
            }
            if (mY[i] < 0 || mY[i] > h) {
                mVy[i] = -mVy[i];
                mY[i] = Math.max(0, Math.min(h, mY[i]));
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Drawing stops while hidden; becoming visible again restarts it.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
