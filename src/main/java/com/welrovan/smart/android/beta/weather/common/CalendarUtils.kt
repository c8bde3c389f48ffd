/*
 * Compares the device's time zone with a place's offset and formats the time at that place, with
 * the offset given in seconds from UTC.
 */
package com.welrovan.smart.android.beta.weather.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Times at a place given by its shift from UTC in seconds.
 */
object CalendarUtils {

    /**
     * Both sides are in milliseconds, and the device side includes daylight time. Example: 3600 s
     * becomes 3,600,000 ms.
     */
    fun isSameTimeZone(timezone: Int): Boolean = TimeZone.getDefault().getOffset(System.currentTimeMillis()) == timezone * 1000

    /**
     * The date and time now at the place.
     */
    fun getFullTime(timezone: Int): String {
        val format = SimpleDateFormat("EEE, HH:mm", Locale.getDefault())
        // This is a fixed-offset zone, so no daylight time rules apply at the place beyond the
        // given offset.
        format.timeZone = SimpleTimeZone(timezone * 1000, "place")
        return format.format(Date())
    }
}
