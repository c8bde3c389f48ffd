/*
 * Adds a customize entry to an item's popup that opens an editor for the item's component. When
 * the launcher is a NexusLauncherActivity, its startEdit opens the editor; otherwise the entry
 * inflates a CustomBottomSheet.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.popup.SystemShortcut;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class CustomEditShortcut extends SystemShortcut {
  public CustomEditShortcut() {
    super(R.drawable.ic_edit_no_shadow, R.string.action_customize);
  }

  @Override
  public View.OnClickListener getOnClickListener(final Launcher launcher, final ItemInfo itemInfo) {
    // When a valid icon pack is in use, icon loading is completed when the listener is built,
    // before any click opens the editor.
    if (CustomIconUtils.usingValidPack(launcher)) {
      DrawableFactory.get(launcher).ensureInitialLoadComplete();
    }
    return new View.OnClickListener() {
      // Each listener opens the editor once, and later clicks on that same listener are ignored.
      private boolean mOpened = false;

      @Override public void onClick(View view) {
        if (mOpened) return;
        mOpened = true;
        // Closes the popup and any other floating view before the editor appears.
        AbstractFloatingView.closeAllOpenViews(launcher);
        if (launcher instanceof NexusLauncherActivity) {
          ComponentName cn = null;
          // Only app entries and shortcuts yield a component; other item types, or a shortcut
          // intent without a component, open nothing.
          if (itemInfo instanceof AppInfo) {
            cn = ((AppInfo) itemInfo).componentName;
          } else if (itemInfo instanceof ShortcutInfo) {
            cn = ((ShortcutInfo) itemInfo).intent.getComponent();
          }
          if (cn != null) {
            ((NexusLauncherActivity) launcher).startEdit(itemInfo, cn, null, null);
          }
        } else {
          // Inflated without attaching to the drag layer (false); populateAndShow then fills the
          // sheet from the item and shows it.
          CustomBottomSheet sheet = (CustomBottomSheet) launcher.getLayoutInflater().
              inflate(R.layout.app_edit_bottom_sheet, launcher.getDragLayer(), false);
          sheet.populateAndShow(itemInfo);
        }
      }
    };
  }
}
