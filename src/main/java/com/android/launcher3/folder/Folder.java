/*
 * Builds an open desktop folder as a floating view and draws a folder's icon. open closes any
 * other floating view, then stacks a title and a grid of the folder's apps inside a rounded panel
 * and adds it, centred, to the launcher's drag layer. newIcon layers up to four app bitmaps in a
 * two-by-two grid over a background taken from the theme pack or drawn as a tinted disc. Both
 * methods size everything from the device profile's icon size.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutInfo;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

/**
 * An open desktop folder: its title over its apps, in rows of up to four, in the middle of the
 * home screen. A tap on an app starts it.
 */
public class Folder extends AbstractFloatingView {

    /**
     * Upper bound on grid columns; a folder with fewer apps than this gets one column per app.
     */
    private static final int MAX_COLUMNS = 4;

    /**
     * Apps drawn small on the folder's icon, two by two.
     */
    private static final int PREVIEW_COUNT = 4;

    private Folder(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
    }

    public static Folder open(Launcher launcher, FolderInfo info) {
        // Other floating views are closed first so that this folder does not open on top of
        // another popup or folder.
        closeAllOpenViews(launcher);
        final Folder folder = new Folder(launcher);
        final DeviceProfile grid = launcher.getDeviceProfile();
        // One third of the icon size, used for the panel padding, its corner radius and the gap
        // under the title; a 96-pixel icon gives 32.
        final int padding = grid.iconSizePx / 3;
        folder.setPadding(padding, padding, padding, padding);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0202020);
        background.setCornerRadius(padding);
        folder.setBackground(background);
        final int textColor = ThemeSettings.get().getFolderTextColor();

        final TextView title = new TextView(launcher);
        title.setText(info.title);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, padding);
        folder.addView(title);

        final GridLayout apps = new GridLayout(launcher);
        // Kept between 1 and MAX_COLUMNS: an empty folder still gets one column, three apps get
        // three columns, and six apps get four columns over two rows.
        apps.setColumnCount(Math.max(1, Math.min(MAX_COLUMNS, info.contents.size())));
        for (ShortcutInfo item : info.contents) {
            final BubbleTextView icon = new BubbleTextView(launcher);
            icon.applyFromShortcutInfo(item);
            icon.setTextColor(textColor);
            // Each cell is twice the icon size wide.
            icon.setWidth(grid.iconSizePx * 2);
            apps.addView(icon);
        }
        folder.addView(apps);
        // WRAP_CONTENT with CENTER gravity sizes the panel to its content and centres it in the
        // drag layer.
        launcher.getDragLayer().addView(folder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return folder;
    }

    /**
     * The folder's icon: the theme pack's folder background, or a disc of the desktop's folder
     * colour, with its first apps drawn small on it, two by two.
     */
    public static Drawable newIcon(Context context, FolderInfo info) {
        final int size = Launcher.getLauncher(context).getDeviceProfile().iconSizePx;
        // At most PREVIEW_COUNT apps are drawn; layer 0 is the background, so the array has one
        // slot more.
        final int count = Math.min(PREVIEW_COUNT, info.contents.size());
        final Drawable[] layers = new Drawable[count + 1];
        // The theme pack's folder background is used only when the theme reports one; a null
        // result there also falls back to the disc.
        layers[0] = ThemeSettings.get().hasCustomFolder() ? ThemeSettings.get().getPack().getFolderBg() : null;
        if (layers[0] == null) {
            final GradientDrawable disc = new GradientDrawable();
            disc.setShape(GradientDrawable.OVAL);
            disc.setColor(AppSettings.get(context).getDesktopFolderColor());
            disc.setAlpha(0x99);
            layers[0] = disc;
        }
        for (int i = 0; i < count; i++) {
            layers[i + 1] = new FastBitmapDrawable(info.contents.get(i).iconBitmap);
        }
        final LayerDrawable icon = new LayerDrawable(layers);
        final int pad = size / 10;
        // Two cells and three gaps fill the width. Example: size 96 gives pad 9 and cell 34, so
        // the second app (i = 1) sits at left 52, top 9, with insets of 10 on the right and 53 at
        // the bottom.
        final int cell = (size - 3 * pad) / 2;
        for (int i = 0; i < count; i++) {
            final int left = pad + (i % 2) * (cell + pad);
            final int top = pad + (i / 2) * (cell + pad);
            // The insets shrink each app layer to its cell; the background layer has no inset and
            // fills the whole icon.
            icon.setLayerInset(i + 1, left, top, size - left - cell, size - top - cell);
        }
        return icon;
    }
}
