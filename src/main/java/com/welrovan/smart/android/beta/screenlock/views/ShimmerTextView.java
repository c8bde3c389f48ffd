/*
 * Draws the text through a moving gradient shader. start() builds an endless linear animator from
 * -1 to 1 whose updates store the offset and redraw. onDraw builds the gradient once per width
 * from the current text colour, shifts it by offset times width and sets it on the text paint
 * before TextView draws. stop() cancels the animator and removes the shader.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Text with a bright band sweeping across it from left to right, used for the "slide to unlock"
 * hint. start() runs the sweep until stop().
 */
public class ShimmerTextView extends TextView {
    private static final long SWEEP_DURATION = 2000;

    private ValueAnimator mAnimator;
    private LinearGradient mGradient;
    private final Matrix mMatrix = new Matrix();
    private float mTranslate;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        // A sweep that is already running is left alone, so repeated calls don't stack animators.
        if (mAnimator != null && mAnimator.isRunning()) return;
        mAnimator = ValueAnimator.ofFloat(-1f, 1f);
        mAnimator.setDuration(SWEEP_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTranslate = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Ends the sweep and draws the text plainly again.
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a running sweep the paint is left untouched, so after stop() the text draws
        // plainly.
        if (mAnimator != null && getWidth() > 0) {
            final int width = getWidth();
            if (mGradient == null) {
                final int color = getCurrentTextColor();
                // The text's own colour with alpha 0x60, so text outside the band is dimmer.
                final int dim = (color & 0x00ffffff) | 0x60000000;
                // Full colour in the middle with dim stops at 0.35 and 0.65 of the width. CLAMP
                // keeps the ends dim, so only a band about 30% of the width is bright.
                mGradient = new LinearGradient(0, 0, width, 0,
                        new int[]{dim, color, dim}, new float[]{0.35f, 0.5f, 0.65f},
                        Shader.TileMode.CLAMP);
            }
            // Offsets from -1 to 1 move the band's centre from half a width left of the view to
            // half a width past its right edge; at -0.5 the centre sits on the left edge.
            mMatrix.setTranslate(mTranslate * width, 0);
            mGradient.setLocalMatrix(mMatrix);
            getPaint().setShader(mGradient);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view's width, so it is rebuilt for the new size.
        mGradient = null;
    }
}
