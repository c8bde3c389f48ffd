/*
 * Draws any drawable into a fresh square ARGB bitmap sized to the system's launcher icon size,
 * fitted and centred. When the icon belongs to another profile, it also adds the system user
 * badge. One static Canvas and one static Rect are shared by every call, so drawing runs under a
 * lock on the canvas.
 */
package com.android.launcher3.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.FastBitmapDrawable;

/**
 * Turns drawables into launcher icon bitmaps: square, of the system's launcher icon size.
 */
public class LauncherIcons {

    /**
     * Holds the drawable's own bounds while it is drawn, so they can be put back afterwards.
     */
    private static final Rect sOldBounds = new Rect();
    private static final Canvas sCanvas = new Canvas();

    /**
     * The icon drawn to an icon bitmap and, for another user than the current one (a work
     * profile), badged for that user. iconAppTargetSdk is the target SDK of the app the icon
     * comes from; every target is drawn the same way here.
     */
    public static Bitmap createBadgedIconBitmap(Drawable icon, UserHandle user, Context context, int iconAppTargetSdk) {
        Bitmap bitmap = createIconBitmap(icon, context);
        // A null user, or the process's own user, gets no badge.
        if (user != null && !Process.myUserHandle().equals(user)) {
            final Drawable badged = context.getPackageManager().getUserBadgedIcon(new FastBitmapDrawable(bitmap), user);
            // A badged BitmapDrawable is used as it is; any other drawable is drawn again at icon
            // size.
            if (badged instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) badged).getBitmap();
            } else {
                bitmap = createIconBitmap(badged, context);
            }
        }
        return bitmap;
    }

    /**
     * The icon drawn centred in a square bitmap of the launcher icon size, keeping its aspect
     * ratio.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        final int iconBitmapSize = getIconBitmapSize(context);
        // The shared canvas and rect are used only inside this block, so concurrent callers cannot
        // interleave their drawing.
        synchronized (sCanvas) {
            int width = iconBitmapSize;
            int height = iconBitmapSize;

            final int sourceWidth = icon.getIntrinsicWidth();
            final int sourceHeight = icon.getIntrinsicHeight();
            // A drawable that reports no positive intrinsic width or height fills the whole
            // square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Fit the longer side; the shorter one shrinks to keep the shape.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    // Example: a 100 by 50 source in a 192 square gives ratio 2, so height becomes
                    // 96 and the image is drawn from top 48.
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }

            final Bitmap bitmap = Bitmap.createBitmap(iconBitmapSize, iconBitmapSize, Bitmap.Config.ARGB_8888);
            sCanvas.setBitmap(bitmap);

            final int left = (iconBitmapSize - width) / 2;
            final int top = (iconBitmapSize - height) / 2;
            sOldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(sCanvas);
            // Restoring the bounds leaves the caller's drawable as it was, since the same drawable
            // may be shown elsewhere.
            icon.setBounds(sOldBounds);
            // Detaches the bitmap so that the shared canvas does not keep a reference to the
            // returned bitmap.
            sCanvas.setBitmap(null);

            return bitmap;
        }
    }

    /**
     * The launcher icon size of the device, in pixels.
     */
    public static int getIconBitmapSize(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
    }
}
