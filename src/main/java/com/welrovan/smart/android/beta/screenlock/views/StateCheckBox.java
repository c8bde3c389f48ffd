/*
 * Lock-screen toggle that recolours its compound drawables and text on every setChecked call,
 * using one of two static colours shared by all instances.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Quick-settings toggle of the lock screen. Its compound drawables are tinted with colorSelect
 * while checked and colorDeselect while not. The colours are shared by every instance and come
 * from the lock pack.
 */
public class StateCheckBox extends CheckBox {
    /**
     * Static, so a change reaches every instance, but only at that instance's next setChecked;
     * setColorFilter and setTextColor read it as ARGB.
     */
    public static int colorSelect = 0xffffffff;
    public static int colorDeselect = 0x80ffffff;

    public StateCheckBox(Context context) {
        super(context);
    }

    public StateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tint is applied on every call, even when the state does not change, so colours set
     * after inflation show at the next setChecked.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        final int color = checked ? colorSelect : colorDeselect;
        for (Drawable d : getCompoundDrawables()) {
            if (d != null) {
                // mutate keeps the tint off other users of the same drawable resource.
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The label takes the same colour as the icons, so text and drawables change together.
        setTextColor(color);
    }
}
