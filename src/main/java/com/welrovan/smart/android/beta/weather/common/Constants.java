package com.welrovan.smart.android.beta.weather.common;

/**
 * Marks the weather screen's shared constants; it has none of its own yet.
 */
public interface Constants {
}
