/*
 * Routes drawer and menu actions of the launcher to search, settings and the effects pane. The
 * effects list is built on first use and afterwards only switched between desktop and drawer mode,
 * so later calls reuse its adapter. Drawer settings and hidden apps open SettingsActivity on a
 * given page.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.menu.MenuOverviewLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;

/**
 * The launcher with the app's callbacks (NexusLauncher), set as soon as the activity is made so
 * they are in place when onCreate runs. It also answers the drawer's search bar, opens the
 * page-transition effects in the home menu pane, and the label editor of an icon's popup.
 */
public abstract class NexusLauncherActivity extends Launcher {

    private EffectAdapter mEffectAdapter;

    public NexusLauncherActivity() {
        // The helper is made in the constructor, before any lifecycle method runs, and is not kept
        // in a field.
        new NexusLauncher(this);
    }

    /**
     * A tap on the drawer's search bar opens search from it.
     */
    public void openSearchFromDrawer(View v) {
        showSearchView(v, true, true);
    }

    /**
     * Stores the drawer style (pages side by side, or one list) and lays the drawer out in it.
     */
    public void changeDrawerStyle(boolean horizontal) {
        AppSettings.get(this).setDrawerStyle(horizontal ? AppSettings.DrawerType.Pager : AppSettings.DrawerType.Drawer);
        getAppsView().updateDrawerStyle();
    }

    /**
     * Opens the drawer's page-transition effects in the home menu pane.
     */
    public void openDrawerEffect() {
        showEffects(true);
    }

    /**
     * Shows the home menu pane with the page-transition effects of the desktop or, in drawer
     * mode, of the drawer's pages.
     */
    public void showEffects(boolean drawerMode) {
        final MenuOverviewLayout pane = getOverviewPanel();
        // The adapter and the list's layout manager are set only the first time; later calls just
        // change the mode.
        if (mEffectAdapter == null) {
            mEffectAdapter = new EffectAdapter(this);
            final RecyclerView list = pane.findViewById(R.id.effect_list);
            list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            list.setAdapter(mEffectAdapter);
        }
        // The mode is switched on every call, including the first.
        mEffectAdapter.setDrawerMode(drawerMode);
        pane.setVisibility(View.VISIBLE);
        pane.onVisible();
    }

    /**
     * Opens the sheet that edits the label of the item, an app of the component. The sheet reads
     * the icon and title from the item, so none need be given.
     */
    public void startEdit(ItemInfo info, ComponentName component, Bitmap icon, CharSequence title) {
        final CustomBottomSheet sheet = (CustomBottomSheet) getLayoutInflater()
                .inflate(R.layout.app_edit_bottom_sheet, getDragLayer(), false);
        sheet.populateAndShow(info);
    }

    /**
     * Opens the launcher's settings, whose pages hold the drawer's options, on the list of pages.
     */
    public void openDrawerSettings() {
        // Page 0 is the list of pages.
        SettingsActivity.open(this, 0);
    }

    /**
     * Opens the hidden-apps settings.
     */
    public void openHiddenApps() {
        SettingsActivity.open(this, SettingsActivity.PAGE_HIDE_APPS);
    }

    /**
     * True while the left page covers the home screen.
     */
    public boolean isOverlayVisible() {
        return isOnCustomContent();
    }
}
