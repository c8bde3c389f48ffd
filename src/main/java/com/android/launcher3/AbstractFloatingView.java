/*
 * Floating views are tracked only as children of the launcher's drag layer, so "open" means
 * "attached to it". close detaches the view. getTopOpenView scans the children from the last one
 * down. closeAllOpenViews keeps closing whatever getTopOpenView returns until it returns null.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that floats over the home screen in the drag layer (an icon's popup, an open folder, an
 * edit sheet) until it is closed: by a tap outside it, by Back, or when another one opens.
 */
public abstract class AbstractFloatingView extends LinearLayout {

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An override must still detach the view from the drag layer, because closeAllOpenViews asks
     * getTopOpenView again after each close and would find this view again.
     */
    public void close() {
        Launcher.getLauncher(getContext()).getDragLayer().removeView(this);
    }

    /**
     * The floating view open on top, or null.
     */
    public static AbstractFloatingView getTopOpenView(Launcher launcher) {
        final DragLayer dragLayer = launcher.getDragLayer();
        // Children draw in index order, so the highest index is the one drawn on top.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            final View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                return (AbstractFloatingView) child;
            }
        }
        return null;
    }

    /**
     * Closes every open floating view; false when none was open.
     */
    public static boolean closeAllOpenViews(Launcher launcher) {
        boolean closed = false;
        // The top view is read again after each close instead of from a snapshot. With two views
        // open, it closes the upper one, then the lower one, then stops on null.
        for (AbstractFloatingView view = getTopOpenView(launcher); view != null; view = getTopOpenView(launcher)) {
            view.close();
            closed = true;
        }
        return closed;
    }
}
