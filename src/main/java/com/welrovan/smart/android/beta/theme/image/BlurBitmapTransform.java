/*
 * Blurs a bitmap for Glide. The input is copied to ARGB_8888, scaled down to 40 percent on each
 * side, and run through RenderScript's intrinsic blur with radius 20. The blurred small bitmap is
 * returned without being scaled back up.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurBitmapTransform extends BitmapTransformation {

    private final RenderScript rs;
    private static final float BITMAP_SCALE = 0.4f;

    public BlurBitmapTransform(Context context ) {
        this.rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Example: a 1000x600 input gives 400x240. A side of 1 rounds to 0, and createScaledBitmap
        // rejects a zero size.
        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);

        // A mutable ARGB_8888 copy has four bytes per pixel, which matches the U8_4 element the
        // blur script is created with.
        Bitmap source = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap out = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
        Bitmap bitmap = Bitmap.createBitmap(out);
        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, out);
        Allocation allOut = Allocation.createFromBitmap(rs, bitmap);
        // The blur runs on the reduced image, so it is wider relative to the original: 20 pixels
        // here span 50 pixels of the source.
        blurScript.setRadius(20);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(bitmap);
        // The input stays Glide's; only the copies made here are recycled.
        source.recycle();
        out.recycle();
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * Any two instances compare equal, since they carry no settings of their own.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlurBitmapTransform;
    }

    public String getId() {
        return "blur";
    }
}
