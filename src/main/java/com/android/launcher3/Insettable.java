/*
 * setInsets is the one callback that hands an implementing view the current insets rectangle.
 */
package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that lays itself out around the system bars' insets.
 */
public interface Insettable {

    void setInsets(Rect insets);
}
