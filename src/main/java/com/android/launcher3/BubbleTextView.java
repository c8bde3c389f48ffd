package com.android.launcher3;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

/**
 * An app icon with its label below, sized by the device profile and set in the theme pack's
 * font.
 */
public class BubbleTextView extends TextView {

    private final int mIconSize;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final DeviceProfile grid = Launcher.getLauncher(context).getDeviceProfile();
        mIconSize = grid.iconSizePx;
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        final Typeface typeface = ThemeSettings.get().getTypeface();
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Shows the app: its icon as the theme pack draws it, its title, and the app as the tag the
     * launcher starts on a tap.
     */
    public void applyFromApplicationInfo(AppInfo info) {
        setIcon(DrawableFactory.get(getContext()).newIcon(info.iconBitmap, info));
        setText(info.title);
        setContentDescription(info.contentDescription);
        setTag(info);
    }

    /**
     * The icon above the label, at the profile's icon size.
     */
    public void setIcon(Drawable icon) {
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding(mIconSize / 8);
    }
}
