/*
 * Keeps the chosen Type and paints a two-colour vertical gradient as its background. The top
 * colour depends on the condition and on day or night, and the bottom colour is always the same
 * dark one.
 */
package com.welrovan.smart.android.beta.weather.widget.dynamicweather;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sky behind the weather screen: a gradient in the colours of the condition, darker by night.
 */
public class WeatherView extends View {

    private BaseDrawer.Type mType = BaseDrawer.Type.UNKNOWN_D;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerType(BaseDrawer.Type type) {
        mType = type;
        // Relies on every Type name ending in the two-character suffix _D or _N.
        final boolean night = type.name().endsWith("_N");
        final int top;
        // The suffix is cut off, so RAIN_SNOW_N becomes RAIN_SNOW; CLOUDY and UNKNOWN have no case
        // of their own and take the default colours.
        switch (type.name().substring(0, type.name().length() - 2)) {
            case "CLEAR":
                top = night ? 0xFF0D1B3E : 0xFF2E8BD8;
                break;
            case "RAIN":
            case "RAIN_SNOW":
            case "OVERCAST":
                top = night ? 0xFF1C2329 : 0xFF5B6B78;
                break;
            case "SNOW":
            case "FOG":
            case "HAZE":
                top = night ? 0xFF2B3440 : 0xFF8FA3B3;
                break;
            case "SAND":
            case "WIND":
                top = night ? 0xFF3A2E1F : 0xFFB08A55;
                break;
            default:
                top = night ? 0xFF14233A : 0xFF4A7FB0;
        }
        // Each call sets a new drawable that replaces the old background.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, 0xFF101418}));
    }

    public BaseDrawer.Type getDrawerType() {
        return mType;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
