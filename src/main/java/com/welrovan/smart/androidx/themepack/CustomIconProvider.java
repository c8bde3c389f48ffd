/*
 * getIcon reads the current ThemePack on every call and tries four things in order. First comes
 * the platform icon, when the pack has no iconPack or the app is set apart; then a per-day
 * calendar drawable; then a drawable mapped to the component; and otherwise composeIcon. Set-apart
 * apps are a string set in launcher preferences, keyed by ComponentKey.toString(): isEnabledForApp
 * reads it and clearDisabledApps removes it. composeIcon draws into square bitmaps as wide as the
 * launcher's icon bitmap and returns a new bitmap each call.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher3.Utilities;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.util.ComponentKey;

import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

/**
 * Gives the icon cache the icons of the current theme pack. An app the pack maps gets the pack's
 * drawable (a calendar app gets the one for today's date); any other app gets its own icon,
 * placed on the pack's icon back, cut by its mask and covered by its upon layer, at the pack's
 * scale and offset. Apps the user set apart keep their own icons.
 */
public class CustomIconProvider {

    /**
     * Launcher preference holding the ComponentKey strings of the apps set apart from the pack.
     */
    private static final String KEY_DISABLED_APPS = "pref_theme_disabled_apps";

    private final Context mContext;

    public CustomIconProvider(Context context) {
        mContext = context;
    }

    /**
     * Every app takes the pack's icon again.
     */
    public static void clearDisabledApps(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // isEnabledForApp sees the cleared set immediately.
        Utilities.getPrefs(context).edit().remove(KEY_DISABLED_APPS).apply();
    }

    /**
     * False for an app the user set apart from the theme pack.
     */
    public static boolean isEnabledForApp(Context context, ComponentKey key) {
        // An absent key yields the empty set, so every app takes the pack until something is
        // stored. Stored entries match only in ComponentKey.toString() form.
        final Set<String> disabled = Utilities.getPrefs(context).getStringSet(KEY_DISABLED_APPS, Collections.<String>emptySet());
        return !disabled.contains(key.toString());
    }

    /**
     * The activity's icon as the current theme pack shows it. Called on the model's worker
     * thread, where the pack is also loaded.
     */
    public Drawable getIcon(LauncherActivityInfo info, int iconDpi) {
        final ThemePack pack = ThemeFactory.get(mContext).getTheme();
        final ComponentName cn = info.getComponentName();

        if (pack.iconPack == null || !isEnabledForApp(mContext, new ComponentKey(cn, info.getUser()))) {
            return info.getIcon(iconDpi);
        }

        final Resources res = pack.getResource();
        try {
            final String calendarPrefix = pack.packCalendars.get(cn);
            if (calendarPrefix != null) {
                // The day of the month runs from 1 to 31, so a prefix p looks up the drawable
                // named p + "7" on the 7th. An id of 0 means the pack has none, and the component
                // map is tried next.
                final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                final int id = CustomIconUtils.getDrawableId(res, pack.iconPack, calendarPrefix + day);
                if (id != 0) {
                    return res.getDrawableForDensity(id, iconDpi, null);
                }
            }
            final Integer id = pack.packComponents.get(cn);
            if (id != null) {
                return res.getDrawableForDensity(id, iconDpi, null);
            }
        } catch (Resources.NotFoundException e) {
            // The pack no longer holds the drawable (it was updated or removed): the app's own
            // icon is used.
        }

        final Drawable icon = info.getIcon(iconDpi);
        // With no back, mask or upon layer, scale 1 and no offset, there is nothing to add, so the
        // three bitmaps of composeIcon are skipped.
        if (pack.baseIds.isEmpty() && pack.mask == null && pack.shade == null
                && pack.scale == 1f && pack.offsetX == 0f && pack.offsetY == 0f) {
            return icon;
        }
        return new BitmapDrawable(mContext.getResources(), composeIcon(pack, res, cn, icon, iconDpi));
    }

    /**
     * Back, then the scaled and offset icon cut by the mask, then the upon layer. Of several
     * backs, each app always gets the same one.
     */
    private Bitmap composeIcon(ThemePack pack, Resources res, ComponentName cn, Drawable icon, int iconDpi) {
        final Bitmap source = LauncherIcons.createIconBitmap(icon, mContext);
        final int size = source.getWidth();
        final Rect full = new Rect(0, 0, size, size);

        // The app's icon layer, scaled and moved, with the mask's opaque parts erased.
        final Bitmap layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas layerCanvas = new Canvas(layer);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // With size 192, scale 0.8 and offsetX 0.1: scaled = 154, and left = (192 - 154) / 2 + 19
        // = 38. Drawing that falls outside the bitmap is clipped.
        final int scaled = Math.round(size * pack.scale);
        final int left = (size - scaled) / 2 + Math.round(size * pack.offsetX);
        final int top = (size - scaled) / 2 + Math.round(size * pack.offsetY);
        layerCanvas.drawBitmap(source, null, new Rect(left, top, left + scaled, top + scaled), paint);
        if (pack.mask != null) {
            final Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawFull(new Canvas(mask), pack.mask, full);
            final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            // DST_OUT removes the layer in proportion to the mask's alpha, so a half-transparent
            // mask pixel leaves half of the icon there.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            layerCanvas.drawBitmap(mask, 0, 0, maskPaint);
        }

        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        if (!pack.baseIds.isEmpty()) {
            // Masking off the sign bit keeps the index within 0 to size - 1 even for a negative
            // hash. With three backs, a hash of 10 picks back 1.
            final int backId = pack.baseIds.get((cn.hashCode() & Integer.MAX_VALUE) % pack.baseIds.size());
            if (backId != 0) {
                try {
                    drawFull(canvas, res.getDrawableForDensity(backId, iconDpi, null), full);
                } catch (Resources.NotFoundException e) {
                    // No back for this app.
                }
            }
        }
        // The layer goes over the back, so the back shows wherever the mask erased the icon or the
        // scaled icon leaves room.
        canvas.drawBitmap(layer, 0, 0, paint);
        if (pack.shade != null) {
            drawFull(canvas, pack.shade, full);
        }
        return result;
    }

    private static void drawFull(Canvas canvas, Drawable d, Rect bounds) {
        // pack.mask and pack.shade are the same Drawable objects for every app, so their bounds
        // are put back after drawing instead of being left at this size.
        final Rect old = new Rect(d.getBounds());
        d.setBounds(bounds);
        d.draw(canvas);
        d.setBounds(old);
    }
}
