/*
 * Turns a bitmap into a blurred backdrop in two phases. setBlurredView shrinks the source to at
 * most BLUR_WIDTH pixels wide, runs repeated box blurs over that copy and keeps only the result.
 * onDraw scales the small result up to cover the view and centres it, and bitmap filtering smooths
 * the enlargement. setBlurEnabled only toggles drawing and keeps the blurred copy.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of a bitmap, scaled to cover the view (centre crop). The blur is made
 * once per setBlurredView on a small copy, so the source bitmap is never changed or recycled.
 * While the blur is disabled the view draws nothing.
 */
public class BlurringView extends View {
    /**
     * Width of the small copy the blur runs on; scaling it back up smooths it further.
     */
    private static final int BLUR_WIDTH = 96;
    /**
     * Repeating a box blur three times comes close to a Gaussian blur; each pass averages 7
     * pixels.
     */
    private static final int BLUR_RADIUS = 3;
    private static final int BLUR_PASSES = 3;

    private Bitmap mBlurred;
    private boolean mBlurEnabled;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredView(Bitmap source) {
        mBlurred = source == null ? null : blur(source);
        invalidate();
    }

    public void setBlurEnabled(boolean enabled) {
        mBlurEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mBlurEnabled || mBlurred == null || getWidth() == 0 || getHeight() == 0) return;
        final float bw = mBlurred.getWidth();
        final float bh = mBlurred.getHeight();
        // The larger ratio makes the bitmap cover the whole view. A 96 x 160 bitmap in a 1080 x
        // 1920 view scales by max(11.25, 12) = 12, which gives 1152 x 1920 shifted 36 px left.
        final float scale = Math.max(getWidth() / bw, getHeight() / bh);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        canvas.drawBitmap(mBlurred, mMatrix, mPaint);
    }

    /**
     * Shrinks the source and runs a few horizontal and vertical box-blur passes over the pixels.
     */
    private static Bitmap blur(Bitmap source) {
        // The width is the source width capped at BLUR_WIDTH and at least 1; the height keeps the
        // aspect ratio, so 1080 x 1920 becomes 96 x 171.
        final int w = Math.max(1, Math.min(BLUR_WIDTH, source.getWidth()));
        final int h = Math.max(1, Math.round(source.getHeight() * (w / (float) source.getWidth())));
        final Bitmap small = Bitmap.createScaledBitmap(source, w, h, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        final int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        final int[] tmp = new int[w * h];
        for (int i = 0; i < BLUR_PASSES; i++) {
            // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels,
            // so the result always ends up in pixels.
            boxBlur(pixels, tmp, w, h, BLUR_RADIUS, true);
            boxBlur(tmp, pixels, w, h, BLUR_RADIUS, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, averaging each channel over
     * 2 * radius + 1 pixels; edge pixels are repeated past the border.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        final int lines = horizontal ? h : w;
        final int length = horizontal ? w : h;
        final int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Per-channel running sums, first filled with the window around position 0, with edge
            // pixels repeated.
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                final int p = in[index(line, clamp(k, length), w, horizontal)];
                // Alpha is read with >>> so the top byte stays unsigned.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window slides one step: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters, so each output costs constant work. With radius 3 at i = 0,
                // index -3 (clamped to 0) leaves and index 4 enters.
                final int pOut = in[index(line, clamp(i - radius, length), w, horizontal)];
                final int pIn = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // For horizontal passes a line is a row and i steps by 1; for vertical passes a line is a
        // column and i steps by w.
        return horizontal ? line * w + i : i * w + line;
    }
}
