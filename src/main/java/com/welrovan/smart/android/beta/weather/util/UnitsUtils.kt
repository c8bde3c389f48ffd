/*
 * Formats temperatures, speeds, pressure, visibility and wind direction for display. Every method
 * that depends on the preference rereads the unit setting through getPreferredUnits, so changeUnit
 * affects the next call without any cached state. Temperature inputs are treated as Fahrenheit and
 * converted only when metric is chosen.
 */
package com.welrovan.smart.android.beta.weather.util

import android.content.Context
import com.welrovan.smart.android.beta.weather.R
import com.welrovan.smart.android.beta.weather.common.WeatherPreference

object UnitsUtils {
    // Compass directions in 22.5 degree steps; the trailing "N" covers exactly 360 degrees
    private val compassSector = listOf(
        "N",
        "NNE",
        "NE",
        "ENE",
        "E",
        "ESE",
        "SE",
        "SSE",
        "S",
        "SSW",
        "SW",
        "WSW",
        "W",
        "WNW",
        "NW",
        "NNW",
        "N"
    )

    fun getPressureUnits(context: Context): String = context.getString(R.string.pressureUnit)

    fun getVelocityUnits(context: Context): String {
        if (isMetricalPreferred(context)) return context.getString(R.string.metrical_velocitym)
        return context.getString(R.string.imperial_velocity)
    }


    /**
     * In metric mode the input is taken as Fahrenheit: 68 gives (68-32)*5/9 = 20, and 40 gives
     * 4.44, which toInt truncates to 4.
     */
    fun getTemperatureInt(temp: Double, context: Context): Int {
        return if (isMetricalPreferred(context)) {
            val fahrenheitTemp = temp - 32
            val celsiusTemp = fahrenheitTemp * 5 / 9
            celsiusTemp.toInt()
        } else {
            temp.toInt()
        }
    }

    fun getTemperature(temp: Double, context: Context): String {
        return if (isMetricalPreferred(context)) {
            val fahrenheitTemp = temp - 32
            val celsiusTemp = fahrenheitTemp * 5 / 9
            "${celsiusTemp.toInt()}${getDegreesUnits(context)}"
        } else {
            "${temp.toInt()}${getDegreesUnits(context)}"
        }
    }

    fun getDegreesUnits(context: Context) = if (isMetricalPreferred(context)) "\uF03C" else "\uF045"

    private fun isMetricalPreferred(context: Context) = getPreferredUnits(context) == Units.METRIC

    fun getPreferredUnits(context: Context): Units {
        // Only the exact string "metric" selects METRIC; any other value means IMPERIAL.
        return if (WeatherPreference.getTemperatureUnit(context) == "metric") {
            Units.METRIC
        } else Units.IMPERIAL
    }

    fun changeUnit(context: Context, metric: Boolean) {
        WeatherPreference.saveTemperatureUnit(context, metric)
    }

    fun preferredUnitToKelvin(context: Context, value: Double): Double {
        return if (isMetricalPreferred(context)) celsiusToKelvin(value)
        else fahrenheitToKelvin(value)
    }

    fun kelvinToPreferredUnit(context: Context, value: Double): Double {
        return if (isMetricalPreferred(context)) kelvinToCelsius(value)
        else kelvinToFahrenheit(value)
    }

    /**
     * Rounds to a whole number as text, e.g. 1013.6 becomes "1014".
     */
    fun pressureToInt(value: Double) = "%.0f".format(value)

    fun speedToUnit(value: Double, context: Context) = speedToUnit(value, getPreferredUnits(context))

    /**
     * Metric divides by 2.23694, e.g. 10.0 becomes "4.47"; imperial only formats to two decimals.
     */
    private fun speedToUnit(value: Double, units: Units) =
        if (units == Units.METRIC) "%.2f".format(value / 2.23694f) else "%.2f".format(value.toFloat())

    /**
     * The context is ignored; e.g. 2500 becomes "2.5 km" in both modes.
     */
    fun visibilityToUnit(value: Int, context: Context) = visibilityToUnit(value)

    fun visibilityToUnit(value: Int) = "${"%.1f".format(value / 1000f)} km"

    /**
     * deg/22.5 is truncated to an index: 100 gives 4, "E", and 360 gives 16, the trailing "N".
     * Values from 382.5 upward, or at -22.5 and below, fall outside the list.
     */
    fun getAngle(deg: Double) = compassSector[(deg / 22.5).toInt()]

    private fun celsiusToKelvin(value: Double) = value + 273.15

    /**
     * (32 + 459.67) * 5 / 9 = 273.15, matching celsiusToKelvin(0).
     */
    private fun fahrenheitToKelvin(value: Double) = (value + 459.67) * 5 / 9

    private fun kelvinToCelsius(value: Double) = value - 273.15

    private fun kelvinToFahrenheit(value: Double) = value * 9 / 5 - 459.67

}
