/*
 * Puts the lock screen view into a full-screen overlay window and takes it down again, reporting
 * unlocks to a LockService.ILockerService. onStart checks the lock setting, the draw-over-apps
 * permission and the device brand, and in each failing case calls onUnlock instead of showing
 * anything. mWindowManager doubles as the shown flag: it is set by a start that gets past those
 * checks and cleared by onStop or a failed start, so a second onStart does nothing. onStop sends
 * any PendingIntent saved from a tapped notification, resets the system UI flags, removes the view
 * and turns the torch off, while LockService.isStarted mirrors this state.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.smart.android.beta.screenlock.LockService;
import com.welrovan.smart.android.beta.search.utils.CameraHandler;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;

public class ScreenLockImpl implements ScreenLock {

    /**
     * Last constructed instance, assigned in the constructor.
     */
    public static ScreenLockImpl _instance;
    private final Context mContext;
    private View mMainView;
    private WindowManager mWindowManager;
    private final LockService.ILockerService service;
    private WindowManager.LayoutParams mLayoutParam;
    private PendingIntent pendingIntent;


    /**
     * Applies the params at once while the view is attached; otherwise they are just stored, and
     * buildLayoutParams replaces them on the next start.
     */
    public void updateLayoutParam(WindowManager.LayoutParams p) {
        mLayoutParam = p;
        if (mMainView != null && mWindowManager != null)
            mWindowManager.updateViewLayout(mMainView, mLayoutParam);
    }

    public ScreenLockImpl(LockService.ILockerService sv) {
        _instance = this;
        mContext = sv.getContext();
        service = sv;
        // Initialised here because onStart and buildLayoutParams read both settings through get().
        LockSetting.init(mContext);
        AppSettings.init(mContext);
    }

    @Override
    public void onStart(Intent intent) {

        // if LockScreen Module is disabled.
        if (!LockSetting.get().isLockScreenEnable()) {
            service.onUnlock();
            return;
        }


        try {
            if (!PermisssionUtils.canDraw(mContext)) {
                PermisssionUtils.showAlertNotificationDrawPermission(mContext);
                service.onUnlock();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            service.onUnlock();
            return;
        }

        if (Build.BRAND.contains("Amazon")) {
            service.onUnlock();
            return;
        }

        // Already showing: mWindowManager stays set until onStop or a failed start clears it.
        if (mWindowManager != null) return;

        LockService.isStarted = true;

        try {

            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(237);

            mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            mMainView = LockScreenViewController.getInstance().initView(mContext, this);

            // buildLayoutParams reads the display from mWindowManager, so it must be assigned
            // before this call.
            mWindowManager.addView(mMainView, buildLayoutParams());


        } catch (Exception e) {
            e.printStackTrace();
            // The lock never showed: undo the start, so the next start tries again and onStop has
            // no view to remove.
            LockScreenViewController.getInstance().unregister();
            mWindowManager = null;
            mMainView = null;
            LockService.isStarted = false;
            service.onUnlock();
        }

    }


    protected WindowManager.LayoutParams buildLayoutParams() {

        // TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ERROR below it, and TYPE_PHONE below
        // 26 when no secure lock is set.
        int type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;


        final WindowManager.LayoutParams layout = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                ,
                PixelFormat.OPAQUE);

        layout.dimAmount = 1.f;

        layout.x = 0;
        layout.y = 0;


        final boolean normalLock = !(LockSetting.get().isSecLockEnabled());

        if (normalLock && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layout.type = WindowManager.LayoutParams.TYPE_PHONE;
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {



            if(normalLock){
                layout.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                ;
            } else {
                layout.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                ;
            }


            Point size = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(size);

            layout.width = WindowManager.LayoutParams.MATCH_PARENT;
            layout.height = WindowManager.LayoutParams.MATCH_PARENT;

        }

        layout.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layout.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        layout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

        if (!Build.BRAND.contains("Sony"))
            layout.windowAnimations = android.R.style.Animation_Toast;

        layout.systemUiVisibility = getFullScreenSystemUiVisibility();


        // Kept so onStop can reset the flags on the same params and getWindowLayoutParams can
        // return them.
        mLayoutParam = layout;
        return layout;
    }

    /**
     * From API 19 hidden navigation and sticky immersive mode are added to full screen; older
     * versions only hide the status bar.
     */
    protected int getFullScreenSystemUiVisibility() {
        int v;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            v = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    // API 19
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        else
            v = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

        return v;
    }


    @Override
    public void onStop(boolean hard) {

        // A second call finds mWindowManager null, so it only resets isStarted and, when hard,
        // unlocks again.
        if (mWindowManager != null) {
            if (mMainView != null) {


                LockScreenViewController.getInstance().unregister();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (pendingIntent != null) {

                        try {
                            // Sent before the overlay is removed; a cancelled or failing intent is
                            // ignored.
                            pendingIntent.send();
                        } catch (Exception ignore) {
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Flags are reset while the view is still attached, since updateViewLayout
                    // needs an attached view.
                    mLayoutParam.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;

                    mWindowManager.updateViewLayout(mMainView, mLayoutParam);
                }

                mWindowManager.removeView(mMainView);
                mMainView = null;
            }
            CameraHandler.getCameraHandler().setTorchState(false);
            mWindowManager = null;
        }

        LockService.isStarted = false;

        // A soft stop removes the window without telling the service to unlock.
        if (service != null && hard)
            service.onUnlock();



    }



    @Override
    public void onScreenOn() {
        LockScreenViewController.getInstance().onScreenOn();

    }

    @Override
    public void onScreenOff() {
        LockScreenViewController.getInstance().onScreenOff();
    }


    @Override
    public void hide() {
        // Hides without removing the window; mWindowManager stays set, so onStart does nothing
        // until onStop.
        LockService.isStarted = false;
        LockScreenViewController.getInstance().onScreenOff();
        if (mMainView != null)
            mMainView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (mMainView != null)
            mMainView.setVisibility(View.VISIBLE);
        LockService.isStarted = true;
        LockScreenViewController.getInstance().onScreenOn();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public void setPendingIntent(PendingIntent pi) {
      this.pendingIntent = pi;
    }
}
