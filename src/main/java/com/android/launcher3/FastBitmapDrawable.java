/*
 * One Paint holds the alpha, colour filter and filtering for every draw, so a change shows on the
 * next draw; alpha and colour-filter changes also invalidate the drawable. The intrinsic size is
 * the bitmap's, while the minimum size is the current bounds.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap, scaled to the drawable's bounds, with bitmap filtering on.
 */
public class FastBitmapDrawable extends Drawable {

    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected final Bitmap mBitmap;

    public FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
        setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rect takes the whole bitmap, scaled into the bounds: a 192px bitmap in
        // 120px bounds is drawn at 120px.
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha triggers no invalidation, so repeated calls with the same value cause
        // no redraws.
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        mPaint.setFilterBitmap(filterBitmap);
        // Anti-aliasing follows the filter flag, so turning filtering off also stops edge
        // smoothing.
        mPaint.setAntiAlias(filterBitmap);
    }

    @Override
    public int getOpacity() {
        // The drawable reports translucent whatever the bitmap holds, so it is never treated as
        // covering what lies behind it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return getBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }
}
