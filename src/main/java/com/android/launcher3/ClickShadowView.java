/*
 * The view is placed by its parent. The bitmap comes in through setBitmap, alignWithIconView moves
 * the view over an icon by translation, and animateShadow fades it in. onDraw stretches the bitmap
 * over the whole view, so the size the parent gives the view decides how large the shadow looks.
 * getExtraSize gives the margin of 8dp.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The shadow drawn behind a pressed icon, a little larger than the icon.
 */
public class ClickShadowView extends View {

    private static final int SHADOW_FADE_IN_MS = 120;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mExtraSize;
    private Bitmap mBitmap;

    public ClickShadowView(Context context) {
        super(context);
        // Converts 8 density units to pixels, e.g. 24px at density 3.
        mExtraSize = (int) (getResources().getDisplayMetrics().density * 8);
    }

    /**
     * How much wider and taller than the icon the shadow is.
     */
    public int getExtraSize() {
        return mExtraSize;
    }

    /**
     * Sets the shadow's bitmap; false when it was that one already.
     */
    public boolean setBitmap(Bitmap b) {
        // References are compared, not pixels, which lets a caller see that the same bitmap was
        // set again and skip work such as the fade.
        if (b == mBitmap) {
            return false;
        }
        mBitmap = b;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // A null source rect takes the whole bitmap, scaled to the view.
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        }
    }

    public void animateShadow() {
        // Each call starts again from fully transparent, so a repeated call restarts the fade.
        setAlpha(0);
        animate().alpha(1).setDuration(SHADOW_FADE_IN_MS).start();
    }

    /**
     * Centres the shadow on the icon of the view, which sits in viewParent, a child of this
     * shadow's parent. The shadow shows only while the icon's top is inside clipAgainstView.
     */
    public void alignWithIconView(BubbleTextView view, ViewGroup viewParent, View clipAgainstView) {
        // The icon starts at the view's top padding. Half the extra size above it centres the
        // taller shadow vertically: parent top 100, view top 40, padding 12 and extra 24 give 140.
        final int top = viewParent.getTop() + view.getTop() + view.getPaddingTop() - mExtraSize / 2;
        setTranslationX(viewParent.getLeft() + view.getLeft() + (view.getWidth() - getWidth()) / 2);
        setTranslationY(top);
        // Adding back half the extra compares the icon's top, not the shadow's, against the clip
        // view's top; a null clip view always shows the shadow.
        setVisibility(clipAgainstView == null || top + mExtraSize / 2 >= clipAgainstView.getTop() ? VISIBLE : INVISIBLE);
    }
}
