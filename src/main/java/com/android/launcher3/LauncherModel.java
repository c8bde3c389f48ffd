package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;

import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;
import com.android.launcher3.util.ComponentKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher's in-memory model of installed apps and pinned shortcuts. All loading and
 * updating runs, in order, on one background "worker" thread; the public methods only queue
 * work there.
 */
public class LauncherModel {

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherAppState mApp;
    private final Object mLock = new Object();

    /**
     * True once every user's apps have been listed. Guarded by mLock.
     */
    private boolean mModelLoaded;

    /**
     * All launchable activities. Only touched on the worker thread.
     */
    final AllAppsList mBgAllAppsList;

    /**
     * Pinned deep shortcuts, keyed by (package, shortcut id) and user. Only touched on the
     * worker thread.
     */
    final HashMap<ComponentKey, ShortcutInfoCompat> mBgPinnedShortcuts = new HashMap<>();

    LauncherModel(LauncherAppState app, IconCache iconCache) {
        mApp = app;
        mBgAllAppsList = new AllAppsList(iconCache);
    }

    /**
     * The looper of the model's worker thread, for work that must run in order with the model.
     */
    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    public boolean isModelLoaded() {
        synchronized (mLock) {
            return mModelLoaded;
        }
    }

    /**
     * Drops the loaded model and lists the apps of every user again.
     */
    public void forceReload() {
        synchronized (mLock) {
            mModelLoaded = false;
        }
        enqueue(() -> {
            final Context context = mApp.getContext();
            mBgAllAppsList.clear();
            for (UserHandle user : UserManagerCompat.getInstance(context).getUserProfiles()) {
                mBgAllAppsList.reloadUser(context, user);
            }
            synchronized (mLock) {
                mModelLoaded = true;
            }
        });
    }

    /**
     * Lists the apps of the user again, with fresh titles and icons.
     */
    public void onPackagesReload(final UserHandle user) {
        enqueue(() -> mBgAllAppsList.reloadUser(mApp.getContext(), user));
    }

    /**
     * One package of the user changed: its apps are listed again and its icons redrawn.
     */
    public void onPackageChanged(final String packageName, final UserHandle user) {
        onPackageChanged(user, new String[]{packageName});
    }

    /**
     * Several packages of the user changed: their apps are listed again and their icons
     * redrawn.
     */
    public void onPackageChanged(final UserHandle user, final String[] packages) {
        enqueue(() -> {
            final Context context = mApp.getContext();
            for (String packageName : packages) {
                mApp.getIconCache().removeIconsForPkg(packageName, user);
                mBgAllAppsList.updatePackage(context, packageName, user);
            }
        });
    }

    /**
     * The pinned shortcuts of one package of the user now are exactly the given ones; the ones no
     * longer listed are dropped.
     */
    public void updatePinnedShortcuts(final String packageName, final List<ShortcutInfoCompat> shortcuts, final UserHandle user) {
        enqueue(() -> {
            final Iterator<ComponentKey> it = mBgPinnedShortcuts.keySet().iterator();
            while (it.hasNext()) {
                final ComponentKey key = it.next();
                if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                    it.remove();
                }
            }
            for (ShortcutInfoCompat shortcut : shortcuts) {
                mBgPinnedShortcuts.put(new ComponentKey(new ComponentName(packageName, shortcut.getId()), user), shortcut);
            }
        });
    }

    /**
     * Queues r behind the work already waiting on the worker thread, even when called from that
     * thread, so a caller's own later steps run first.
     */
    private static void enqueue(Runnable r) {
        sWorker.post(r);
    }
}
