package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The launcher's top view group above the wallpaper blur. It keeps its children clear of the
 * system bars, and tells the device profile when those change.
 */
public class DragLayer extends FrameLayout {

    private final Rect mInsets = new Rect();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        setPadding(mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
        Launcher.getLauncher(getContext()).getDeviceProfile().updateInsets(mInsets);
        return insets.consumeSystemWindowInsets();
    }

    /**
     * The space the system bars take on each side, in pixels.
     */
    public Rect getInsets() {
        return mInsets;
    }
}
