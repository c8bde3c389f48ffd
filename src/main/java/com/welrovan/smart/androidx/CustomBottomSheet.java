/*
 * populateAndShow fills the sheet from one item, adds it to the drag layer and wires the done
 * button. The button saves the trimmed text and closes the sheet. save writes through
 * LauncherAppState: an app's label goes to the icon cache under its component and user, and a
 * shortcut's title goes to its row in the model's database. The item must be an AppInfo or a
 * ShortcutInfo.
 */
package com.welrovan.smart.androidx;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.ComponentKey;

/**
 * The sheet at the bottom of the home screen that edits an icon's label (app_edit_bottom_sheet).
 * Done keeps the label, a shortcut's in the launcher's database and a drawer app's as the app's
 * label, and the model loads again so the icons show it. An empty label gives back the app's own.
 */
public class CustomBottomSheet extends AbstractFloatingView {

    /**
     * The item being edited, set by populateAndShow and read by save; for a shortcut, save changes
     * its title in place.
     */
    private ItemInfo mItemInfo;

    public CustomBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the app or shortcut's icon and label for editing.
     */
    public void populateAndShow(ItemInfo itemInfo) {
        mItemInfo = itemInfo;
        // Any item that is not an AppInfo must be a ShortcutInfo, or this cast throws.
        final Bitmap icon = itemInfo instanceof AppInfo ? ((AppInfo) itemInfo).iconBitmap : ((ShortcutInfo) itemInfo).iconBitmap;
        ((ImageView) findViewById(R.id.edit_icon)).setImageBitmap(icon);
        final EditText title = findViewById(R.id.edit_title);
        title.setText(itemInfo.title);
        findViewById(R.id.edit_done).setOnClickListener(v -> {
            // The listener is set again by each populateAndShow, and save reads mItemInfo, so the
            // item shown last is the one saved.
            save(Utilities.trim(title.getText()));
            close();
        });
        // The sheet appears only once it is added to the drag layer, so it must not already have a
        // parent.
        Launcher.getLauncher(getContext()).getDragLayer().addView(this);
    }

    private void save(String label) {
        final LauncherAppState app = LauncherAppState.getInstance(getContext());
        if (mItemInfo instanceof AppInfo) {
            app.getIconCache().setCustomLabel(new ComponentKey(((AppInfo) mItemInfo).componentName, mItemInfo.user), label);
        } else {
            // An empty title is stored as null rather than as empty text.
            mItemInfo.title = label.isEmpty() ? null : label;
            app.getModel().getWriter().updateItemInDatabase(mItemInfo);
        }
        // The model reloads after either kind of change, so every icon picks up the new label.
        app.getModel().forceReload();
    }
}
