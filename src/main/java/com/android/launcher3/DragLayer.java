/*
 * Window insets arrive in onApplyWindowInsets. The drag layer turns them into its own padding,
 * keeps a copy for getInsets, and passes them to the device profile, which tells its listeners.
 * Touch interception looks only at the first finger down and checks it against the top floating
 * view's bounds. An outside touch closes every floating view and is consumed here; all other
 * events take the normal FrameLayout path.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The launcher's top view group above the wallpaper blur. It keeps its children clear of the
 * system bars, and tells the device profile when those change. A touch outside the floating view
 * open (a popup, a folder, an edit sheet) closes it and goes no further.
 */
public class DragLayer extends FrameLayout {

    private final Rect mInsets = new Rect();

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Only the system window insets are taken from the WindowInsets.
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Applied as padding, the insets keep every child clear of the system bars.
        setPadding(mInsets.left, mInsets.top, mInsets.right, mInsets.bottom);
        Launcher.getLauncher(getContext()).getDeviceProfile().updateInsets(mInsets);
        // Consuming the insets stops them being dispatched to the children, which the padding
        // already insets.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final Launcher launcher = Launcher.getLauncher(getContext());
            final AbstractFloatingView open = AbstractFloatingView.getTopOpenView(launcher);
            if (open != null) {
                final Rect hit = new Rect();
                // A floating view is a direct child, so its hit rect is in this layer's
                // coordinates, the same frame as the event's x and y.
                open.getHitRect(hit);
                if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
                    AbstractFloatingView.closeAllOpenViews(launcher);
                    // Returning true takes the gesture, so the touch that closed the view does not
                    // also press what lies beneath it.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The space the system bars take on each side, in pixels.
     */
    public Rect getInsets() {
        // This returns the live field, not a copy, so its values change with the next insets.
        return mInsets;
    }
}
