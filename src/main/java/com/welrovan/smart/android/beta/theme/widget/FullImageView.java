/*
 * Sizes a preview image from its height. The width is derived from the height and a
 * height-to-width ratio that can be changed at runtime.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;

/**
 * ImageView for a theme preview screen. It takes the height it is given and sets its width from
 * the screen's height to width ratio, so the whole screen shows at its own shape. The ratio
 * defaults to that of the standard preview screens.
 */
public class FullImageView extends ImageView {

    /**
     * This is height divided by width, so it must be positive for the division in onMeasure.
     */
    private double ratio = ThemeEntity.DEFAULT_RATIO;

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests a layout so the new ratio is used to measure the image again.
     */
    public void updateRatio(double ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass fixes the height from the spec and the drawable, and only that
        // height is used afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The width given in the spec is ignored. Example: height 1600 and ratio 2.0 give width
        // 800.
        int width = (int) Math.round(height / ratio);
        setMeasuredDimension(width, height);
    }
}
