/*
 * The two unit systems UnitsUtils selects from the stored temperature preference.
 */
package com.welrovan.smart.android.beta.weather.util

enum class Units {
    METRIC, IMPERIAL
}
