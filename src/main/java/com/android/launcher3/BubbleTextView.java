/*
 * The constructor reads icon and text size from the launcher's device profile, the label line
 * count from app settings and the typeface from the theme. It makes the launcher the click and
 * long-click listener. The apply methods set drawable, title, description and tag, and the tag is
 * what the badge drawing reads. A press walks up the parents to the first shadow handler and hands
 * it a circular shadow made on first use.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

/**
 * An app or folder icon with its label below, sized by the device profile and set in the theme
 * pack's font. A tap goes to the launcher, and so does a long press, which opens the icon's popup.
 */
public class BubbleTextView extends TextView {

    /**
     * A parent that draws a shadow behind the icon pressed in it.
     */
    public interface BubbleTextShadowHandler {
        /**
         * The icon is pressed and the background is its shadow; both null when none is.
         */
        void setPressedIcon(BubbleTextView icon, Bitmap background);
    }

    /**
     * This is the ARGB colour of the circle drawn into the press shadow bitmap.
     */
    private static final int PRESS_SHADOW_COLOR = 0x40000000;

    /**
     * Read once in the constructor; an existing icon keeps this size even if the device profile
     * later changes.
     */
    private final int mIconSize;
    /**
     * Created on the first press and kept for the life of the view.
     */
    private Bitmap mPressShadow;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final DeviceProfile grid = Launcher.getLauncher(context).getDeviceProfile();
        mIconSize = grid.iconSizePx;
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // setLines(2) makes the label two lines tall even for short titles, so icons in a row stay
        // aligned; in either mode, overlong titles end in an ellipsis.
        if (AppSettings.get(context).useTwoLineLabels()) {
            setLines(2);
        } else {
            setSingleLine();
        }
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        final Typeface typeface = ThemeSettings.get().getTypeface();
        // A null typeface leaves the TextView's default font.
        if (typeface != null) {
            setTypeface(typeface);
        }
        final Launcher launcher = Launcher.getLauncher(context);
        setOnClickListener(launcher);
        setOnLongClickListener(launcher);
    }

    /**
     * Shows the app: its icon as the theme pack draws it, its title, and the app as the tag the
     * launcher starts on a tap.
     */
    public void applyFromApplicationInfo(AppInfo info) {
        // The drawable factory builds the icon from iconBitmap, the bitmap the icon cache filled
        // in for the app.
        applyFromItemInfo(info, DrawableFactory.get(getContext()).newIcon(info.iconBitmap, info));
    }

    /**
     * Shows the desktop shortcut like an app.
     */
    public void applyFromShortcutInfo(ShortcutInfo info) {
        applyFromItemInfo(info, DrawableFactory.get(getContext()).newIcon(info.iconBitmap, info));
    }

    /**
     * Shows the item with the icon: its title, and the item as the tag the launcher acts on.
     */
    public void applyFromItemInfo(ItemInfo info, Drawable icon) {
        setIcon(icon);
        setText(info.title);
        setContentDescription(info.contentDescription);
        // onDraw reads the tag back to ask the launcher for a badge; a view whose tag is not an
        // ItemInfo gets no badge.
        setTag(info);
    }

    /**
     * A pressed icon has its shadow drawn by the nearest parent that draws them.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only the nearest handler is told. On release both arguments are null, which tells it to
        // clear the shadow.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof BubbleTextShadowHandler) {
                ((BubbleTextShadowHandler) parent).setPressedIcon(pressed ? this : null, pressed ? getPressShadow() : null);
                return;
            }
        }
    }

    /**
     * The launcher's badge for the item on the icon's top right corner: a disc in the theme pack's
     * badge colour, larger with the count in the pack's badge text colour when there is one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The launcher's value chooses the badge: 0 draws nothing, a positive count draws the
        // larger disc with its number, and a negative value draws a smaller plain dot.
        final int badge = getTag() instanceof ItemInfo ? Launcher.getLauncher(getContext()).getBadge((ItemInfo) getTag()) : 0;
        if (badge == 0) {
            return;
        }
        // With a 120px icon, a count gets radius 24 and a dot gets radius 15.
        final float radius = mIconSize / (badge > 0 ? 5f : 8f);
        // The icon is centred in the padded width, so its right edge sits at half of (content
        // width plus icon size); subtracting the radius tucks the disc into the corner. Width 200,
        // padding 10 on each side and icon 120 give x = 10 + 150 - 24 = 136. Adding the scroll
        // offsets keeps the badge on the icon when the view is scrolled.
        final float x = getScrollX() + getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() + mIconSize) / 2f - radius;
        final float y = getScrollY() + getPaddingTop() + radius;
        mBadgePaint.setColor(ThemeSettings.get().getBadgeIconColor());
        canvas.drawCircle(x, y, radius, mBadgePaint);
        if (badge > 0) {
            mBadgePaint.setColor(ThemeSettings.get().getBadgeTextColor());
            mBadgePaint.setTextSize(radius * 1.2f);
            mBadgePaint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so moving down by half of (ascent plus descent) centres the
            // digits vertically on y.
            canvas.drawText(String.valueOf(badge), x, y - (mBadgePaint.ascent() + mBadgePaint.descent()) / 2, mBadgePaint);
        }
    }

    /**
     * The bitmap is sized to the icon; ClickShadowView stretches whatever bitmap it gets to its
     * own size.
     */
    private Bitmap getPressShadow() {
        if (mPressShadow == null) {
            mPressShadow = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(PRESS_SHADOW_COLOR);
            new Canvas(mPressShadow).drawCircle(mIconSize / 2f, mIconSize / 2f, mIconSize / 2f, paint);
        }
        return mPressShadow;
    }

    /**
     * The icon above the label, at the profile's icon size.
     */
    public void setIcon(Drawable icon) {
        // setCompoundDrawables draws each drawable at its current bounds, so the bounds must be
        // set first. A 48px drawable is shown at mIconSize this way. The label gap is an eighth of
        // the icon, e.g. 15px for a 120px icon.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding(mIconSize / 8);
    }
}
