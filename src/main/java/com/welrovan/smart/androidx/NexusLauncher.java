/*
 * Hooks a NexusLauncherActivity through LauncherCallbacks: the constructor builds the callbacks
 * object and registers it with the activity. The callbacks drive an ItemInfoUpdateReceiver, which
 * is created lazily, started in onCreate, refreshed when all apps are bound and stopped in
 * onDestroy. They also manage an optional left page that the workspace hosts as custom content,
 * whose show, scroll and hide events set the panel blur alpha on the launcher background.
 * Predicted and recent apps come from the activity's user event dispatcher, which must be a
 * CustomAppPredictor, and many other callbacks do nothing.
 */
package com.welrovan.smart.androidx;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.LauncherExterns;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.util.ComponentKeyMapper;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.ContentLeftPageNoFeed;
import com.welrovan.smart.android.beta.widget.IContentLeftPage;
import com.welrovan.smart.androidx.search.ItemInfoUpdateReceiver;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class NexusLauncher {

  final LauncherCallbacks mCallbacks;
  private final Launcher mLauncher;
  private final LauncherExterns mExterns;
  private ItemInfoUpdateReceiver mItemInfoUpdateReceiver;

  public NexusLauncher(NexusLauncherActivity launcher) {
    mLauncher = launcher;
    mExterns = launcher;
    // Built before registration, and the receiver created later is handed this same object as its
    // callbacks.
    mCallbacks = new NexusLauncherCallbacks();

    launcher.setLauncherCallbacks(mCallbacks);
  }

  class NexusLauncherCallbacks implements LauncherCallbacks {
    /**
     * Set only by populateCustomContentContainer and null until then, which is what the null
     * checks cover.
     */
    private IContentLeftPage leftPage;

    /**
     * Creates the receiver on first use and reuses it, so onCreate, bindAllApplications and
     * onDestroy all work on the same instance.
     */
    private ItemInfoUpdateReceiver getUpdateReceiver() {
      if (mItemInfoUpdateReceiver == null) {
        mItemInfoUpdateReceiver = new ItemInfoUpdateReceiver(mLauncher, mCallbacks);
      }
      return mItemInfoUpdateReceiver;
    }

    @Override
    public void onLauncherProviderChange() {
    }

    @Override
    public void preOnCreate() {
      // Called only to obtain the shared DrawableFactory early; the returned instance is
      // discarded.
      DrawableFactory.get(mLauncher);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      getUpdateReceiver().onCreate();
    }

    @Override
    public void preOnResume() {

    }

    @Override
    public void onResume() {
      // Forwards resume to the left page only while the custom content page is showing.
      if (mLauncher.isOnCustomContent()) {
        if (leftPage != null) leftPage.onResume();
      }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
      if (leftPage != null) leftPage.destroy();
      getUpdateReceiver().onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(final Intent intent) {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
    }

    @Override
    public boolean handleBackPressed() {
      // Back on the left page returns to the default screen and consumes the event; elsewhere,
      // false lets the launcher handle it.
      if (mLauncher.isOnCustomContent()) {
        mLauncher.moveToDefault();
        return true;
      }
      return false;
    }

    @Override
    public void onHomeIntent() {
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
      return false;
    }

    @Override
    public boolean hasSettings() {
      return true;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public boolean hasCustomContentToLeft() {
      // Whether the workspace gets a left custom content page follows the show-left-page setting.
      return AppSettings.get().isShowLeftPage();
    }

    @Override
    public void populateCustomContentContainer() {
      // Creates the left page, adds it as the workspace's custom content page, and only then calls
      // its onCreate with the launcher.
      leftPage = ContentLeftPageNoFeed.getLeftContent(mLauncher);
      mLauncher.getWorkspace().addToCustomContentPage(((View) leftPage), new Launcher.CustomContentCallbacks() {
        @Override
        public void onShow(boolean fromResume) {
          if (leftPage != null) leftPage.onShow();
          // blur alpha slot used for the left panel
          mLauncher.getBackground().getBlurAlphas().getProperty(Launcher.BLUR_INDEX_PANELS).setValue(1f);
        }

        @Override
        public void onScrollProgressChanged(float progress) {
          // Blur follows scroll progress from 0 to 1 only while neither all apps nor the search
          // view is visible; otherwise the panel alpha is left as it is.
          if (!mLauncher.isAllAppsVisible() && !mLauncher.isSearchViewVisible()) {
            mLauncher.getBackground().getBlurAlphas().getProperty(Launcher.BLUR_INDEX_PANELS).setValue(progress);
          }
        }

        @Override
        public boolean isScrollingAllowed() {
          // Blocks scrolling away from the left page while it reports a game in progress.
          return !leftPage.isGamePlaying();
        }

        @Override
        public void onHide() {
          // Resets the page's scroll and hides it, then sets the panel blur alpha back to 0.
          if (leftPage != null) leftPage.resetScroll();
          if (leftPage != null) leftPage.onHide();
          mLauncher.getBackground().getBlurAlphas().getProperty(Launcher.BLUR_INDEX_PANELS).setValue(0f);
        }
      }, "custom");
      leftPage.onCreate(mLauncher);
    }

    @Override
    public void bindAllApplications(final ArrayList<AppInfo> apps) {
      // Each full app binding refreshes the predictions.
      getUpdateReceiver().updatePredictions();
    }

    @Override
    public int getSearchBarHeight() {
      // No height is reserved for a search bar.
      return 0;
    }

    @Override
    public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer,
                     final String[] args) {

    }

    @Override
    public List<ComponentKeyMapper<AppInfo>> getPredictedApps() {
      // The cast means a dispatcher of any other type throws ClassCastException here, and
      // getRecentApps below does the same.
      return ((CustomAppPredictor) mLauncher.getUserEventDispatcher()).getPredictions();
    }

    @Override public List<ComponentKeyMapper<AppInfo>> getRecentApps() {
      return ((CustomAppPredictor) mLauncher.getUserEventDispatcher()).getRecentApps();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override public void onAttachedToWindow() {
    }

    @Override public void onDetachedFromWindow() {
    }

    @Override
    public void finishBindingItems(final boolean upgradePath) {

    }

    @Override
    public boolean shouldMoveToDefaultScreenOnHomeIntent() {
      // Pressing home always returns the workspace to its default screen.
      return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
    }

    @Override
    public void onInteractionBegin() {
    }

    @Override
    public void onInteractionEnd() {
    }

    @Override
    public void onWorkspaceLockedChanged() {
    }
  }
}
