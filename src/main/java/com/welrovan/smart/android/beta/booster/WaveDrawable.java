/*
 * Wraps one drawable and draws it twice per frame. The first pass draws it whole at low alpha in
 * an offscreen layer. The second draws it at full strength, clipped to a path whose top edge is a
 * sine wave at the fill level. A level change sets only mProgress, while the animator sets both
 * mProgress and mPhase, so the wave moves only while indeterminate.
 */
package com.welrovan.smart.android.beta.booster;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows another drawable filling up like a glass of water: below the level it is drawn in full,
 * above it faintly, and the edge between them is a wave. The level comes from setLevel (0 to
 * 10000) or, while indeterminate, from the indeterminate animator, which also moves the wave.
 */
public class WaveDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    /** Alpha of the part above the level. */
    private static final int EMPTY_ALPHA = 0x40;
    /** Wave height, as a share of the drawable's height. */
    private static final float WAVE_AMPLITUDE = 0.05f;
    /** Time one wave takes to travel its own length. */
    private static final long WAVE_PERIOD_MS = 1500;

    private final Drawable mDrawable;
    private final Path mWavePath = new Path();

    private ValueAnimator mAnimator;
    private boolean mIndeterminate;

    /** Fill, 0 (empty) to 1 (full). */
    private float mProgress;
    /** Horizontal shift of the wave, in radians. */
    private float mPhase;

    public WaveDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * The animator that drives the level while indeterminate. Its values, from 0 to 1, are the
     * fill; its duration, interpolator and repeats are the caller's.
     */
    public void setIndeterminateAnimator(ValueAnimator animator) {
        if (mAnimator != null) {
            mAnimator.removeUpdateListener(this);
            mAnimator.cancel();
        }
        mAnimator = animator;
        if (mAnimator != null) {
            mAnimator.addUpdateListener(this);
            if (mIndeterminate) {
                // Starts at once only when already indeterminate; otherwise setIndeterminate(true)
                // starts it later.
                mAnimator.start();
            }
        }
    }

    /**
     * While indeterminate, the animator fills the drawable and setLevel is not followed. Turning
     * it off stops the animator and shows the current level again.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (mIndeterminate == indeterminate) return;
        mIndeterminate = indeterminate;
        if (mAnimator != null) {
            if (indeterminate) {
                mAnimator.start();
            } else {
                mAnimator.cancel();
                // Level changes were ignored while indeterminate, so the stored level is applied
                // again to replace the animator's last value.
                onLevelChange(getLevel());
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mProgress = (float) animation.getAnimatedValue();
        // Maps play time modulo 1,500 ms onto 0 to 2π: at 750 ms, and again at 2,250 ms, the phase
        // is π.
        mPhase = (float) (2 * Math.PI * (animation.getCurrentPlayTime() % WAVE_PERIOD_MS) / WAVE_PERIOD_MS);
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning false tells Drawable no redraw is needed; the level is still stored and read
        // back when indeterminate mode ends.
        if (mIndeterminate) return false;
        mProgress = level / 10000f;
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        if (bounds.isEmpty()) return;

        // The layer composites at alpha 0x40, about a quarter, so the whole drawable first appears
        // faint.
        final int saved = canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, EMPTY_ALPHA, Canvas.ALL_SAVE_FLAG);
        mDrawable.draw(canvas);
        canvas.restoreToCount(saved);

        canvas.save();
        // The second, full-strength draw is limited to the area under the wave and covers the
        // faint draw there.
        canvas.clipPath(buildWavePath(bounds));
        mDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * The area below the wave. The wave flattens towards empty and full, so both ends are clean.
     */
    private Path buildWavePath(Rect bounds) {
        final float width = bounds.width();
        final float height = bounds.height();
        final float waterY = bounds.top + height * (1 - mProgress);
        // sin(π·progress) is 0 at empty and full and 1 at half, so the 200 px drawable gets a 10
        // px wave at 0.5 and none at 0 or 1.
        final float amplitude = (float) (height * WAVE_AMPLITUDE * Math.sin(Math.PI * mProgress));

        mWavePath.reset();
        mWavePath.moveTo(bounds.left, bounds.bottom);
        // Adds a point every 2 px. The last point can fall up to 2 px short of the right edge,
        // e.g. x 100 for a width of 101, and the line after the loop closes that gap.
        for (int x = 0; x <= width; x += 2) {
            final float y = (float) (waterY + amplitude * Math.sin(2 * Math.PI * x / width + mPhase));
            mWavePath.lineTo(bounds.left + x, y);
        }
        // sin(2π + phase) equals the value at the left edge, so exactly one wave period spans the
        // width.
        mWavePath.lineTo(bounds.right, waterY + (float) (amplitude * Math.sin(2 * Math.PI + mPhase)));
        mWavePath.lineTo(bounds.right, bounds.bottom);
        mWavePath.close();
        return mWavePath;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
