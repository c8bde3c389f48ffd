/*
 * Supplies launcher icons through a ThemePack, and starts loading the selected icon pack on the
 * launcher worker looper as soon as it is constructed. The run method reloads the pack and then
 * releases a semaphore. ensureInitialLoadComplete blocks callers such as newIcon until that first
 * load has finished, then discards the semaphore so later calls skip the wait. newIcon prefers the
 * pack's drawable and otherwise falls back to the base DrawableFactory.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.util.LooperExecutor;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.concurrent.Semaphore;

/**
 * Custom handler for various operations on an icon.
 */
public class ThemeFactory extends DrawableFactory implements Runnable {

    private final ThemePack themePack;
    private final Context mContext;
    String iconPack;
    private boolean mRegistered = false;
    /**
     * Starts with zero permits, so the first acquire waits until run has finished the initial
     * load.
     */
    private Semaphore waiter = new Semaphore(0);

    public ThemeFactory(Context context) {
        mContext = context;
        themePack = new ThemePack(mContext);
        // The background load is queued on the launcher worker looper; it falls back to this app's
        // own pack when the stored one is not valid.
        new LooperExecutor(LauncherModel.getWorkerLooper()).execute(this);
    }

    @Override
    public void run() {
        reloadIconPack();
        // Released only after the reload, so waiters never see a half-populated ThemePack.
        waiter.release();
    }

    void reloadIconPack() {
        iconPack = CustomIconUtils.getCurrentPack(mContext);
        // mRegistered ends up true exactly when the stored pack name is non-empty.
        if (mRegistered) {
            mRegistered = false;
        }
        if (!iconPack.isEmpty()) {
            mRegistered = true;
        }
        if (!CustomIconUtils.usingValidPack(mContext)) {
            iconPack = "com.welrovan.smart.android.beta";
            // Persisting the replacement keeps the stored setting in line with the pack actually
            // loaded.
            AppSettings.get(mContext).setIconPack(iconPack);
        }

        themePack.reloadIconPack(iconPack);
    }
    public ThemePack getTheme() {
        return themePack;
    }
    public LockInterface getLock() {
        return themePack.getLock();
    }
    /**
     * Synchronized so only the first caller waits and clears the semaphore; later callers see null
     * and return at once.
     */
    public synchronized void ensureInitialLoadComplete() {
        if (waiter != null) {
            // Block until the background pack load has released the semaphore, then drop it.
            waiter.acquireUninterruptibly();
            waiter.release();
            waiter = null;
        }
    }

    public void reset(Context context){
    }

    @Override
    public FastBitmapDrawable newIcon(Bitmap icon, ItemInfo info) {
        ensureInitialLoadComplete();
        // A null result means the pack does not theme this component, so the base factory builds
        // the icon instead.
        FastBitmapDrawable drawable = themePack.newIcon(icon, info);
        if (drawable != null)
            return drawable;

        return super.newIcon(icon, info);
    }
    Typeface getLabelTypeface(){
        return themePack.getTypeface();
    }
}
