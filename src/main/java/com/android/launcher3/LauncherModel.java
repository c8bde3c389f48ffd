package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;

import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;
import com.android.launcher3.util.ComponentKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher's in-memory model of installed apps and pinned shortcuts. All loading and
 * updating runs, in order, on one background "worker" thread; the public methods only queue
 * work there. After each change the apps are bound, on the main thread, to the callbacks (the
 * launcher activity). It also hears from the system when packages are added, changed or removed.
 */
public class LauncherModel extends LauncherApps.Callback {

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told about the loaded apps.
     */
    public interface Callbacks {
        /**
         * All the apps the drawer lists, on the main thread.
         */
        void bindAllApplications(ArrayList<AppInfo> apps);
    }

    private final LauncherAppState mApp;
    private final Object mLock = new Object();

    /**
     * True once every user's apps have been listed. Guarded by mLock.
     */
    private boolean mModelLoaded;

    /**
     * The launcher bound to, held weakly so a closed launcher can go. Guarded by mLock.
     */
    private WeakReference<Callbacks> mCallbacks;

    /**
     * All launchable activities. Only touched on the worker thread.
     */
    final AllAppsList mBgAllAppsList;

    /**
     * Pinned deep shortcuts, keyed by (package, shortcut id) and user. Only touched on the
     * worker thread.
     */
    final HashMap<ComponentKey, ShortcutInfoCompat> mBgPinnedShortcuts = new HashMap<>();

    LauncherModel(LauncherAppState app, IconCache iconCache, AppFilter appFilter) {
        mApp = app;
        mBgAllAppsList = new AllAppsList(iconCache, appFilter);
    }

    /**
     * The looper of the model's worker thread, for work that must run in order with the model.
     */
    public static Looper getWorkerLooper() {
        return sWorkerThread.getLooper();
    }

    /**
     * The callbacks get every later bind; null stops binding.
     */
    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            mCallbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * Lists the apps of every user and binds them. A new launcher starts it, so it shows the apps
     * installed now.
     */
    public void startLoader() {
        forceReload();
    }

    public boolean isModelLoaded() {
        synchronized (mLock) {
            return mModelLoaded;
        }
    }

    /**
     * Drops the loaded model, lists the apps of every user again and binds them.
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
            bindAllApps();
        });
    }

    /**
     * Lists the apps of the user again, with fresh titles and icons, and binds them.
     */
    public void onPackagesReload(final UserHandle user) {
        enqueue(() -> {
            mBgAllAppsList.reloadUser(mApp.getContext(), user);
            bindAllApps();
        });
    }

    /**
     * One package of the user changed: its apps are listed again and its icons redrawn.
     */
    @Override
    public void onPackageChanged(final String packageName, final UserHandle user) {
        onPackageChanged(user, new String[]{packageName});
    }

    /**
     * Several packages of the user changed: their apps are listed again, their icons redrawn, and
     * the apps bound.
     */
    public void onPackageChanged(final UserHandle user, final String[] packages) {
        enqueue(() -> {
            final Context context = mApp.getContext();
            for (String packageName : packages) {
                mApp.getIconCache().removeIconsForPkg(packageName, user);
                mBgAllAppsList.updatePackage(context, packageName, user);
            }
            bindAllApps();
        });
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        onPackageChanged(user, new String[]{packageName});
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        onPackageChanged(user, new String[]{packageName});
    }

    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        onPackageChanged(user, packageNames);
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        onPackageChanged(user, packageNames);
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
     * Runs on the worker thread: hands a copy of the app list to the callbacks on the main
     * thread.
     */
    private void bindAllApps() {
        final ArrayList<AppInfo> apps = new ArrayList<>(mBgAllAppsList.data);
        sMainHandler.post(() -> {
            final Callbacks callbacks;
            synchronized (mLock) {
                callbacks = mCallbacks == null ? null : mCallbacks.get();
            }
            if (callbacks != null) {
                callbacks.bindAllApplications(apps);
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
