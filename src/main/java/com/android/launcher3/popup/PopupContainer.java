/*
 * Builds the long-press popup as a floating view in the launcher's drag layer. It adds one
 * tappable row per entry of SYSTEM_SHORTCUTS, each wired to its shortcut's listener for the icon's
 * item. It then works out the icon's position relative to the drag layer and picks gravity and
 * margins, so the popup hangs below or above the icon and lines up with one of its edges.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DragLayer;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.welrovan.smart.androidx.CustomEditShortcut;

/**
 * The popup a long press opens over an app icon: a row for each system shortcut, which a tap
 * runs for the icon's item. It opens below the icon in the upper half of the screen, above it in
 * the lower half, and lines up with the icon's edge nearer the middle.
 */
public class PopupContainer extends AbstractFloatingView {

    /**
     * Every popup lists these shortcuts, in this order.
     */
    private static final SystemShortcut[] SYSTEM_SHORTCUTS = {new CustomEditShortcut()};

    private PopupContainer(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(getResources().getDisplayMetrics().density * 8);
        setBackground(background);
    }

    public static PopupContainer showForIcon(BubbleTextView icon) {
        final Launcher launcher = Launcher.getLauncher(icon.getContext());
        // Any open folder or popup is closed first, so the new popup is the one on screen.
        closeAllOpenViews(launcher);
        // The icon's tag must be an ItemInfo, or the cast throws.
        final ItemInfo item = (ItemInfo) icon.getTag();
        final PopupContainer popup = new PopupContainer(launcher);
        // Twelve density-independent pixels, which is 36 pixels at density 3; the end of each row
        // gets twice this.
        final int padding = (int) (launcher.getResources().getDisplayMetrics().density * 12);
        for (SystemShortcut shortcut : SYSTEM_SHORTCUTS) {
            final TextView row = new TextView(launcher);
            row.setText(shortcut.labelResId);
            row.setTextColor(Color.DKGRAY);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(shortcut.iconResId, 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding * 2, padding);
            row.setOnClickListener(shortcut.getOnClickListener(launcher, item));
            popup.addView(row);
        }

        final DragLayer dragLayer = launcher.getDragLayer();
        final int[] iconPos = new int[2];
        final int[] layerPos = new int[2];
        icon.getLocationInWindow(iconPos);
        dragLayer.getLocationInWindow(layerPos);
        // Subtracting the drag layer's window coordinates from the icon's gives the icon's
        // position inside the layer.
        final int left = iconPos[0] - layerPos[0];
        final int top = iconPos[1] - layerPos[1];
        // Centres are compared: the icon's centre against the layer's middle decides above or
        // below and which edge to align with. Example: in a 1080 by 1920 layer, a 200 by 240 icon
        // at 100, 1500 has its centre at 200, 1620, so the popup goes above it, left aligned.
        final boolean below = top + icon.getHeight() / 2 < dragLayer.getHeight() / 2;
        final boolean leftAligned = left + icon.getWidth() / 2 < dragLayer.getWidth() / 2;
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (leftAligned ? Gravity.LEFT : Gravity.RIGHT) | (below ? Gravity.TOP : Gravity.BOTTOM));
        // Margins count from inside the drag layer's padding (the system bars).
        if (leftAligned) {
            // The left margin is clamped at 0, so an icon partly behind the left padding gives no
            // negative margin; with the example and no left padding, it is 100.
            lp.leftMargin = Math.max(0, left - dragLayer.getPaddingLeft());
        } else {
            lp.rightMargin = Math.max(0, dragLayer.getWidth() - left - icon.getWidth() - dragLayer.getPaddingRight());
        }
        if (below) {
            lp.topMargin = top + icon.getHeight() - dragLayer.getPaddingTop();
        } else {
            // The popup's bottom sits at the icon's top; with the example and 126 pixels of bottom
            // padding, the margin is 294.
            lp.bottomMargin = dragLayer.getHeight() - top - dragLayer.getPaddingBottom();
        }
        dragLayer.addView(popup, lp);
        return popup;
    }
}
