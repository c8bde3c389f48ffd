/*
 * A TextView that shows an icon above its label, sized from SharedValues base values scaled by
 * AppSettings modifiers and styled by ThemeSettings. onFinishInflate applies the theme text color,
 * typeface and optional shadow. applyDirect sets the icon bitmap, bounds, padding and title, and
 * stores the base sizes that onUpdatePreview and onUpdatePreviewText later rescale from percentage
 * values. Pressing dims the view and notifies an optional PressedCallback, and lockDrawableState
 * keeps it dimmed after release until resetDrawableState is called.
 */
package com.welrovan.smart.android.beta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.launcher3.FastBitmapDrawable;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.widget.R;

public class PagedViewIcon extends TextView {
    static final float SHADOW_SMALL_RADIUS = 1.75f;

    private static final float SHADOW_Y_OFFSET = 2.0f;
    private static final float SHADOW_LARGE_RADIUS = 4.0f;
    static final int SHADOW_SMALL_COLOUR = 0xCC000000;
    private static final int SHADOW_LARGE_COLOUR = 0xBF000000;
    /**
     * Alpha applied while pressed; releasing restores 1 unless the state is locked.
     */
    private static final float PRESS_ALPHA = 0.4f;

    /**
     * Unscaled base values stored by applyDirect; the preview methods multiply them by value/100,
     * so applyDirect must run first or they stay 0.
     */
    private float baseSize;
    private float drawablePadding;
    private float textSize;

    private Bitmap mIcon;
    private PressedCallback mPressedCallback;
    private boolean mShadowsEnabled = false;
    private boolean mLockDrawableState = false;
    private int mTextColor;
    /**
     * Derived from the text color at inflation and set directly by setTextVisibility.
     */
    private boolean mIsTextVisible;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // In edit mode only the resource text color is applied; settings-based sizing, the theme
        // typeface and shadows are all skipped.
        if (!isInEditMode())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SharedValues.baseTextSize * (AppSettings.get().getIconSizeModifier())));

        ThemeSettings theme = ThemeSettings.get();

        if (isInEditMode())
            mTextColor = getResources().getColor(R.color.apps_customize_icon_text_color);
        else if (theme != null)
            mTextColor = theme.getDrawerAppTextColor();
        else
            mTextColor = getResources().getColor(R.color.apps_customize_icon_text_color);

        // A theme label color equal to transparent means the label is treated as hidden.
        mIsTextVisible = mTextColor != getResources().getColor(android.R.color.transparent);

        Typeface typeface = null;

        if (!isInEditMode() && theme != null)
            typeface = theme.getTypeface();

        if (typeface != null) {
            setTypeface(typeface);
        }

        if (isInEditMode()) {
            return;
        }

        mShadowsEnabled = theme != null && theme.isShadowPagerDrawer();
        if (mShadowsEnabled) {
            setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
        }

    }

    public void applyDirect(String title, int iconRes) {
        baseSize = SharedValues.iconSizeBase;
        mIcon = BitmapFactory.decodeResource(getResources(), iconRes);
        mPressedCallback = null;

        // Example: base 48 and modifier 1.25 give a 60px icon; padding uses the same modifier,
        // while the text uses the separate text-size modifier.
        int iconSize = (int) (SharedValues.iconSizeBase * AppSettings.get().getIconSizeModifier());
        float scale = AppSettings.get().getIconSizeModifier();

        drawablePadding = SharedValues.basePaddingIcon;
        textSize = SharedValues.baseTextSize;

        Drawable icon = createIconDrawable(mIcon);
        icon.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding((int) (drawablePadding * scale));
        setText(title);
        float textScale = AppSettings.get().getIconTextSizeModifier();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * textScale);
    }

    public void applyDirect(int color, String title, int iconRes) {
        applyDirect(title, iconRes);
        setTextColor(color);
    }

    static Drawable createIconDrawable(Bitmap iconBitmap) {
        FastBitmapDrawable d = null;
        // A missing or zero-width bitmap yields a solid red placeholder, so callers always get a
        // drawable; bitmap filtering applies only to the FastBitmapDrawable case.
        if (iconBitmap == null || iconBitmap.getWidth() == 0) {
            return new ColorDrawable(Color.RED);
        } else {
            d = new FastBitmapDrawable(iconBitmap);
        }
        d.setFilterBitmap(true);
        return d;
    }

    public void onUpdatePreview(int value) {
        // value is a percentage: 80 with baseSize 48 gives (int) 38.4 = 38px for both width and
        // height.
        float scale = value / 100f;
        Drawable icon = createIconDrawable(mIcon);
        int iconSize = (int) (baseSize * scale);
        icon.setBounds(0, 0, iconSize, iconSize);

        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding((int) (drawablePadding * scale));
    }

    public void onUpdatePreviewText(int value) {
        float scale = value / 100f;
        // Scales the raw base text size by value/100, without the stored text-size modifier that
        // applyDirect used.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize * scale);
    }

    public void lockDrawableState() {
        mLockDrawableState = true;
    }

    public void resetDrawableState() {
        mLockDrawableState = false;
        // refreshDrawableState is posted, so drawableStateChanged runs later with the lock already
        // cleared and can restore full alpha.
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The callback fires on every drawable state change while pressed and enabled; while
        // locked, a release leaves the view at PRESS_ALPHA.
        if (isPressed() && isEnabled()) {
            setAlpha(PRESS_ALPHA);
            if (mPressedCallback != null) {
                mPressedCallback.iconPressed(this);
            }
        } else if (!mLockDrawableState) {
            // Only clear the pressed state if we are not locking the current
            // drawable state
            setAlpha(1f);
        }
    }

    public void setShadowsEnabled(boolean enabled) {
        mShadowsEnabled = enabled;
        // Any earlier shadow is cleared before the large one is optionally added again, then the
        // view is redrawn.
        getPaint().clearShadowLayer();
        if (enabled) {
            setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET,
                    SHADOW_LARGE_COLOUR);
        }
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // Remembered so that setTextVisibility(true) can restore this color after the label has
        // been hidden.
        mTextColor = color;
        super.setTextColor(color);
    }

    public void setTwoLineLabel(boolean twoLine) {
        if (twoLine) {
            setSingleLine(false);
            setLines(2);
        } else {
            setLines(1);
            setSingleLine(true);
        }
    }

    public void setTextVisibility(boolean visible) {
        if (visible) {
            // super is called here so that mTextColor keeps the visible color while the label is
            // hidden.
            super.setTextColor(mTextColor);
        } else {
            // Hiding the label also turns shadows off, and showing it again does not turn them
            // back on.
            setShadowsEnabled(false);
            super.setTextColor(getResources().getColor(android.R.color.transparent));
        }
        mIsTextVisible = visible;
    }

    public boolean isTextVisible() {
        return mIsTextVisible;
    }

    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }
}
