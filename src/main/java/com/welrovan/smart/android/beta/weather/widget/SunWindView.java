/*
 * Draws the last result given: a half ellipse, the sun placed on it by where the current time
 * falls between sunrise and sunset, and both times formatted in the place's own UTC shift. Nothing
 * is drawn until setData is called, and each call redraws.
 */
package com.welrovan.smart.android.beta.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.smart.android.beta.weather.models.OneCallResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * The sun's day at the place: an arc from sunrise to sunset with the sun where it is now, and the
 * two times at the place.
 */
public class SunWindView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OneCallResults mData;
    private boolean mNight;

    public SunWindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 scaled pixels, so the labels follow the user's font size.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(OneCallResults data, boolean isNight) {
        mData = data;
        mNight = isNight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        final float pad = getWidth() / 8f;
        // The box is 6/8 of the width wide and 4/8 of it tall, so the half drawn is flatter than a
        // circle; for example a width of 800 gives pad 100 and a box from (100,100) to (700,500).
        final RectF arc = new RectF(pad, pad, getWidth() - pad, getWidth() - 3 * pad);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x88FFFFFF);
        // Starting at 180 degrees and sweeping 180 clockwise draws the upper half, from the left
        // end to the right end.
        canvas.drawArc(arc, 180, 180, false, mPaint);
        final long sunrise = mData.getSys().getSunrise();
        final long sunset = mData.getSys().getSunset();
        // The share of daylight gone, kept within 0..1; for example sunrise 1000, sunset 2000 and
        // now 1500 give 0.5. Missing or equal times give 0, which puts the sun at the left end.
        final float done = sunset > sunrise ? Math.max(0, Math.min(1, (System.currentTimeMillis() / 1000f - sunrise) / (sunset - sunrise))) : 0;
        // 0 maps to π (left end), 0.5 to 1.5π (the top, since y grows downward) and 1 to 2π (right
        // end).
        final double angle = Math.PI * (1 + done);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mNight ? Color.LTGRAY : Color.YELLOW);
        canvas.drawCircle(arc.centerX() + (float) Math.cos(angle) * arc.width() / 2,
                arc.centerY() + (float) Math.sin(angle) * arc.height() / 2, pad / 4, mPaint);
        mPaint.setColor(Color.WHITE);
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // getTimezone is in seconds, while SimpleTimeZone takes milliseconds.
        format.setTimeZone(new SimpleTimeZone(mData.getTimezone() * 1000, "place"));
        // The Unix seconds are multiplied by 1000 as longs for Date; sunrise is written under the
        // left end and sunset under the right.
        canvas.drawText(format.format(new Date(sunrise * 1000)), arc.left - pad / 2, arc.centerY() + pad, mPaint);
        canvas.drawText(format.format(new Date(sunset * 1000)), arc.right - pad, arc.centerY() + pad, mPaint);
    }
}
