/*
 * Single-method callback that reports whether an asynchronous operation succeeded.
 */
package com.welrovan.smart.android.beta.weather.util

interface ApiCallback {
    fun onDone(success: Boolean)
}
