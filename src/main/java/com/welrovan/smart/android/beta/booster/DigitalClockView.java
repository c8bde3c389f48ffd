/*
 * Sets its text from the current clock, then restyles itself from ThemeSettings, each time
 * setCurrentTime is called. It keeps no state between calls and runs no timer of its own.
 */
package com.welrovan.smart.android.beta.booster;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;

/**
 * Hours and minutes of the current time, in 24-hour form when AppSettings.is24Time says so.
 * The owner calls setCurrentTime on each time tick.
 */
public class DigitalClockView extends TextView {

    public DigitalClockView(Context context) {
        super(context);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the time now. On the lock screen (lockScreen true) the font and colour ("clock_time")
     * come from the lock pack; on the home widget from the theme pack's widget font and clock
     * colours. A pack without a font keeps the current one.
     */
    public void setCurrentTime(boolean lockScreen) {
        final Context context = getContext();
        final boolean is24 = AppSettings.get(context).is24Time(context);
        // The 12-hour form has no leading zero and no AM/PM marker: 13:05 shows as 1:05, and as
        // 13:05 in 24-hour form.
        setText(DateFormat.format(is24 ? "HH:mm" : "h:mm", System.currentTimeMillis()));

        final ThemeSettings theme = ThemeSettings.get();
        // The text is already set, so without theme settings the time still updates and only the
        // styling stays as it was.
        if (theme == null) return;
        final Typeface typeface;
        if (lockScreen) {
            final LockInterface lockPack = theme.getLockPack();
            // With no lock pack, the colour and the font are left unchanged as well.
            if (lockPack == null) return;
            typeface = lockPack.getTimeTypeface();
            setTextColor(lockPack.getColor("clock_time", 0xffffffff));
        } else {
            typeface = theme.getPack().getWidgetTypeface();
            setTextColor(theme.getClockTimeColor());
            // Shadow with a 4 px radius, offset 2 px below the text.
            setShadowLayer(4f, 0f, 2f, theme.getClockTimeShadowColor());
        }
        // Skips setTypeface when the same Typeface object is already in use.
        if (typeface != null && typeface != getTypeface()) setTypeface(typeface);
    }
}
