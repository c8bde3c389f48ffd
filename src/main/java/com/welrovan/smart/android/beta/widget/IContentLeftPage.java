/*
 * Defines the lifecycle contract a launcher uses to drive a left-side content page: creation,
 * show, hide, resume, recolouring, scroll reset and teardown.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;

import com.welrovan.smart.android.beta.settings.LauncherAction;

public interface IContentLeftPage {

    boolean isGamePlaying();
    void onCreate(final LauncherAction.ILauncher iLauncher);

    void destroy();

    void onShow();

    void onHide();

    void resetColor(Activity launcher);

    void onResume();

    void resetScroll();
}
