/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrovan.smart.android.beta;

public class ThemePackHelper {
}
