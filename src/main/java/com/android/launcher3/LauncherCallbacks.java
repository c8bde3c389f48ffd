/*
 * Declares the hooks the launcher activity offers to one registered extension. Most share their
 * names and signatures with the platform's activity lifecycle and event methods. Others report
 * model binding (bindAllApplications, finishBindingItems), gate behaviour (handleBackPressed,
 * hasSettings, shouldMoveToDefaultScreenOnHomeIntent) or supply content: the left page, predicted
 * and recent apps, and the search bar height. The two pre methods mark points ahead of the
 * matching lifecycle work.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.android.launcher3.util.ComponentKeyMapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Hooks into the launcher activity: its lifecycle, its bind events and the left (custom content)
 * page. Set through LauncherExterns.setLauncherCallbacks.
 */
public interface LauncherCallbacks {

    void onLauncherProviderChange();

    /**
     * Runs first in onCreate, before the activity sets anything up.
     */
    void preOnCreate();

    void onCreate(Bundle savedInstanceState);

    /**
     * Runs first in onResume.
     */
    void preOnResume();

    void onResume();

    void onStart();

    void onStop();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onPostCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    /**
     * Same arguments as the platform's Activity.onActivityResult: the code the activity was
     * started with, the result code it returned and its result intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * True when the callbacks consumed the back press.
     */
    boolean handleBackPressed();

    /**
     * A HOME intent reached the launcher.
     */
    void onHomeIntent();

    boolean onPrepareOptionsMenu(Menu menu);

    boolean hasSettings();

    void onTrimMemory(int level);

    /**
     * Whether the workspace gets a custom content page on its left.
     */
    boolean hasCustomContentToLeft();

    /**
     * Adds the custom content page, through Workspace.addToCustomContentPage.
     */
    void populateCustomContentContainer();

    /**
     * The installed apps were bound to the app drawer.
     */
    void bindAllApplications(ArrayList<AppInfo> apps);

    int getSearchBarHeight();

    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * The apps the drawer shows first, most likely to be launched next.
     */
    List<ComponentKeyMapper<AppInfo>> getPredictedApps();

    /**
     * The apps launched last, newest first.
     */
    List<ComponentKeyMapper<AppInfo>> getRecentApps();

    void onWindowFocusChanged(boolean hasFocus);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void finishBindingItems(boolean upgradePath);

    /**
     * Whether a HOME intent while the launcher shows moves the workspace to its default page.
     */
    boolean shouldMoveToDefaultScreenOnHomeIntent();

    /**
     * Same arguments as the platform's permission result callback: grantResults[i] is the outcome
     * for permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onInteractionBegin();

    void onInteractionEnd();

    void onWorkspaceLockedChanged();
}
