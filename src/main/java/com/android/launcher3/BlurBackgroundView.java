/*
 * Everything happens in onDraw. It fetches the current blurred wallpaper from the provider and,
 * when the theme allows blur, centre-crops it to fill the view. It then paints the scrim colour
 * over the whole canvas. getBlurAlphas hands the panels the MultiValueAlpha built over this view
 * with SLOT_COUNT slots. Nothing caches the wallpaper here, so a new one shows on the next
 * invalidate.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.blur.BlurWallpaperProvider;

/**
 * The blurred wallpaper behind the launcher's panels (the left page, the app drawer, search),
 * under a dark scrim. Each panel shows it through its own alpha slot. A theme pack can turn the
 * blur off (blur_wallpaper), which leaves the scrim.
 */
public class BlurBackgroundView extends View {

    /**
     * Every panel slot index used with getBlurAlphas must be below this count, since the
     * MultiValueAlpha is built with exactly this many slots.
     */
    private static final int SLOT_COUNT = 3;
    private static final int SCRIM_COLOR = 0x66000000;

    private final MultiValueAlpha mBlurAlphas;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBlurAlphas = new MultiValueAlpha(this, SLOT_COUNT);
    }

    public MultiValueAlpha getBlurAlphas() {
        return mBlurAlphas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap wallpaper = BlurWallpaperProvider.Companion.getInstance(getContext()).getWallpaper();
        if (wallpaper != null && ThemeSettings.get().isBlurBackgraund()) {
            // Scaled to cover the view, centred, keeping the wallpaper's aspect ratio.
            final float scale = Math.max((float) getWidth() / wallpaper.getWidth(), (float) getHeight() / wallpaper.getHeight());
            final int srcWidth = Math.round(getWidth() / scale);
            final int srcHeight = Math.round(getHeight() / scale);
            final int left = (wallpaper.getWidth() - srcWidth) / 2;
            final int top = (wallpaper.getHeight() - srcHeight) / 2;
            mSrc.set(left, top, left + srcWidth, top + srcHeight);
            mDst.set(0, 0, getWidth(), getHeight());
            // mSrc and mDst are fields that get reused, so no Rect is allocated per frame.
            canvas.drawBitmap(wallpaper, mSrc, mDst, mPaint);
        }
        // The scrim is drawn even without a wallpaper or with blur off, so the panels always get a
        // dark backdrop.
        canvas.drawColor(SCRIM_COLOR);
    }
}
