/*
 * Fits a preview of a given height-to-width ratio inside the space the superclass measures,
 * keeping whichever side reaches its limit first.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;

/**
 * ImageView for a full-screen theme preview whose screens have their own height to width ratio.
 * It takes the largest size of that shape that fits the space it is given: the full width when
 * the screen is relatively wide, else the full height.
 */
public class FullImageView2 extends ImageView {

    /**
     * This is height divided by width, the same convention FullImageView uses.
     */
    private double ratio = ThemeEntity.DEFAULT_RATIO;

    public FullImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateRatio(double ratio) {
        this.ratio = ratio;
        // Requests a layout so the new ratio is used to measure the image again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass gives the space available; one of its sides is then shortened.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: 1080x1920 space and ratio 2.0 give 960x1920; ratio 1.5 gives 1080x1620.
        if (width * ratio <= height) {
            // The shape at full width is no taller than the space, so the width is kept and the
            // height shrinks; this branch also covers an exact fit.
            height = (int) Math.round(width * ratio);
        } else {
            // The shape at full width would be too tall, so the height is kept and the width
            // shrinks.
            width = (int) Math.round(height / ratio);
        }
        setMeasuredDimension(width, height);
    }
}
