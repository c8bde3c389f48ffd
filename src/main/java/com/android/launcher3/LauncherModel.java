/*
 * Keeps the launcher's in-memory model: the listed apps, the pinned shortcuts and the desktop's
 * items, all changed only by work posted in order to one static worker thread. Package events from
 * the system and explicit reloads each queue a task there. That task re-lists apps through
 * AllAppsList, may re-read the desktop from LauncherProvider's tables, and then posts bind work to
 * the main thread. mLock guards only the loaded flag and the weak callbacks reference.
 * mBgDataModel is also locked while it is read or rebuilt, so the main thread binds copies taken
 * under that lock.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherSettings.WorkspaceScreens;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.androidx.model.AddFolderItemsTask;
import com.welrovan.smart.androidx.model.AddPackageItemsTask;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher's in-memory model of installed apps, pinned shortcuts and the desktop's items. All
 * loading and updating runs, in order, on one background "worker" thread; the public methods only
 * queue work there. After each change the apps and the desktop are bound, on the main thread, to
 * the callbacks (the launcher activity). It also hears from the system when packages are added,
 * changed or removed. The first load of a new database fills the desktop with category folders
 * (AddFolderItemsTask).
 */
public class LauncherModel extends LauncherApps.Callback {

    /**
     * One thread shared by every model instance in the process. Its queue fixes the order of all
     * loads and updates.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        // The thread must be started before sWorker is built below: HandlerThread.getLooper
        // returns null for a thread not yet started. The static initializers run in text order.
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());
    /**
     * Bind work is posted here, so the callbacks only ever run on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told about the loaded apps.
     */
    public interface Callbacks {
        /**
         * All the apps the drawer lists, on the main thread.
         */
        void bindAllApplications(ArrayList<AppInfo> apps);

        /**
         * The desktop screens in order and the items placed on them, in place of those bound
         * before.
         */
        void bindWorkspace(ArrayList<Long> orderedScreenIds, ArrayList<ItemInfo> items);

        /**
         * Screens added at the end of the desktop, and items placed on the desktop.
         */
        void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated);
    }

    /**
     * Work for the launcher bound, on the main thread.
     */
    public interface CallbackTask {
        /**
         * Called on the main thread, only with callbacks that are still reachable when the task
         * runs.
         */
        void execute(Callbacks callbacks);
    }

    private final LauncherAppState mApp;
    /**
     * Guards only mModelLoaded and mCallbacks, which the main thread reads. The worker-only lists
     * are not guarded by it.
     */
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

    /**
     * The desktop's items and screens.
     */
    final BgDataModel mBgDataModel = new BgDataModel();

    /**
     * Created once with the app context and the shared BgDataModel. getWriter hands out this same
     * object every time.
     */
    private final ModelWriter mWriter;

    /**
     * The icon cache and app filter are passed straight into the app list, which uses them for
     * every later reload.
     */
    LauncherModel(LauncherAppState app, IconCache iconCache, AppFilter appFilter) {
        mApp = app;
        mBgAllAppsList = new AllAppsList(iconCache, appFilter);
        mWriter = new ModelWriter(app.getContext(), mBgDataModel);
    }

    public ModelWriter getWriter() {
        return mWriter;
    }

    /**
     * The desktop screen ids stored, in the order shown.
     */
    public static ArrayList<Long> loadWorkspaceScreensDb(Context context) {
        final ArrayList<Long> screenIds = new ArrayList<>();
        // Rows are sorted by SCREEN_RANK, so the list's order is the order shown. An empty table
        // gives an empty list.
        try (Cursor c = context.getContentResolver().query(WorkspaceScreens.CONTENT_URI,
                new String[]{WorkspaceScreens._ID}, null, null, WorkspaceScreens.SCREEN_RANK)) {
            while (c.moveToNext()) {
                screenIds.add(c.getLong(0));
            }
        }
        return screenIds;
    }

    /**
     * Stores the screen ids as the desktop's screens, in this order.
     */
    public static void updateWorkspaceScreenOrder(Context context, ArrayList<Long> screenIds) {
        final ContentResolver cr = context.getContentResolver();
        // Every stored screen row is deleted first, so ids left out of the new list are gone
        // afterwards.
        cr.delete(WorkspaceScreens.CONTENT_URI, null, null);
        // Each id's rank is its index. For example, [5, 2] stores id 5 at rank 0 and id 2 at rank
        // 1.
        for (int rank = 0; rank < screenIds.size(); rank++) {
            final ContentValues values = new ContentValues();
            values.put(WorkspaceScreens._ID, screenIds.get(rank));
            values.put(WorkspaceScreens.SCREEN_RANK, rank);
            cr.insert(WorkspaceScreens.CONTENT_URI, values);
        }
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
        // Replaces any earlier launcher. Binds still waiting on the main thread go to this one,
        // because scheduleCallbackTask reads the reference only when the task runs.
        synchronized (mLock) {
            mCallbacks = new WeakReference<>(callbacks);
        }
    }

    /**
     * Lists the apps of every user and binds them. A new launcher starts it, so it shows the apps
     * installed now.
     */
    public void startLoader() {
        // There is no separate first-load path: a new launcher always gets the full reload.
        forceReload();
    }

    public boolean isModelLoaded() {
        synchronized (mLock) {
            return mModelLoaded;
        }
    }

    /**
     * Drops the loaded model, lists the apps of every user and loads the desktop again, and binds
     * them. A database made new is filled with the category folders.
     */
    public void forceReload() {
        synchronized (mLock) {
            // Cleared at once, on the caller's thread, so isModelLoaded reports false while the
            // queued reload waits behind other work.
            mModelLoaded = false;
        }
        enqueue(() -> {
            final Context context = mApp.getContext();
            // The list is cleared first, so apps from users that are no longer listed do not
            // survive the reload.
            mBgAllAppsList.clear();
            for (UserHandle user : UserManagerCompat.getInstance(context).getUserProfiles()) {
                mBgAllAppsList.reloadUser(context, user);
            }
            // Apps are listed before the desktop is read, because loadWorkspace keeps only
            // shortcuts whose app findAppInfo can find.
            loadWorkspace(context);
            synchronized (mLock) {
                // Set before binding, so a callback asking isModelLoaded during either bind sees
                // true.
                mModelLoaded = true;
            }
            // Posted before bindWorkspace below. The main looper runs posts in order, so the
            // drawer is bound first.
            bindAllApps();
            final ArrayList<Long> screens;
            final ArrayList<ItemInfo> items;
            // Copies are taken under the model's lock, so the main thread binds a snapshot that
            // later worker changes cannot alter.
            synchronized (mBgDataModel) {
                screens = new ArrayList<>(mBgDataModel.workspaceScreens);
                items = new ArrayList<>(mBgDataModel.workspaceItems);
            }
            scheduleCallbackTask(callbacks -> callbacks.bindWorkspace(screens, items));
            final SharedPreferences prefs = Utilities.getPrefs(context);
            // The flag is set only when LauncherProvider creates a new database. It is read here,
            // after that database's first load.
            if (prefs.getBoolean(LauncherProvider.EMPTY_DATABASE_CREATED, false)) {
                // The flag is removed before the task is queued, so later reloads do not queue the
                // category folders again.
                prefs.edit().remove(LauncherProvider.EMPTY_DATABASE_CREATED).apply();
                // Queued from the worker itself, so it runs after this reload has finished and its
                // binds are posted.
                enqueueModelUpdateTask(new AddFolderItemsTask());
            }
        });
    }

    /**
     * Runs on the worker thread: reads the desktop's screens and items from the database. A
     * shortcut whose app is not listed (removed, or hidden) is left out; one stored without a
     * title takes the app's.
     */
    private void loadWorkspace(Context context) {
        final UserManager userManager = context.getSystemService(UserManager.class);
        // The whole rebuild happens under the model's lock. A reader taking the same lock, as
        // forceReload does, never sees a half-loaded desktop.
        synchronized (mBgDataModel) {
            mBgDataModel.clear();
            // Screens come from the same ranked query loadWorkspaceScreensDb uses, so their order
            // is the order shown.
            mBgDataModel.workspaceScreens.addAll(loadWorkspaceScreensDb(context));
            // Desktop items (container -100) come before the folder contents that name them.
            try (Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null,
                    Favorites.CONTAINER + ", " + Favorites._ID)) {
                while (c.moveToNext()) {
                    final String title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
                    final ItemInfo item;
                    // Any row type other than a folder is treated as an app shortcut.
                    if (c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)) == Favorites.ITEM_TYPE_FOLDER) {
                        item = new FolderInfo();
                        item.title = title;
                    } else {
                        // The intent column is parsed with flags 0, matching how it is stored. Its
                        // component and the user found from the stored serial number together pick
                        // the listed app.
                        final AppInfo app = mBgAllAppsList.findAppInfo(
                                Intent.parseUri(c.getString(c.getColumnIndexOrThrow(Favorites.INTENT)), 0).getComponent(),
                                userManager.getUserForSerialNumber(c.getLong(c.getColumnIndexOrThrow(Favorites.PROFILE_ID))));
                        if (app == null) {
                            continue;
                        }
                        // The stored title, when present, overrides the one makeShortcut gives. A
                        // null title keeps the app's label.
                        item = app.makeShortcut();
                        if (title != null) {
                            item.title = title;
                        }
                    }
                    // Position and container come from the row for folders and shortcuts alike.
                    item.id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
                    item.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
                    item.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
                    item.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
                    item.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
                    item.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
                    item.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
                    mBgDataModel.addItem(item);
                    // An item whose container is a folder's id is also added to that folder, when
                    // that folder is in mBgDataModel.folders by now.
                    final FolderInfo folder = mBgDataModel.folders.get(item.container);
                    // Only shortcuts are added to folders; a folder row inside another folder is
                    // not.
                    if (folder != null && item instanceof ShortcutInfo) {
                        folder.add((ShortcutInfo) item, false);
                    }
                }
            } catch (URISyntaxException e) {
                // Turns the checked exception into an unchecked one. One stored intent that cannot
                // be parsed ends the whole load on the worker thread.
                throw new IllegalStateException("A stored intent can't be read", e);
            }
        }
    }

    /**
     * Runs the task on the worker thread, after the work queued before it.
     */
    public void enqueueModelUpdateTask(BaseModelUpdateTask task) {
        // The task is given the shared state on the caller's thread, before it is queued.
        task.init(mApp, this, mBgDataModel, mBgAllAppsList);
        enqueue(task);
    }

    /**
     * Lists the apps of the user again, with fresh titles and icons, and binds them.
     */
    public void onPackagesReload(final UserHandle user) {
        // Re-lists only this user, then binds the whole app list, including other users' apps.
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
        // Wraps the single name so both paths share one queued task.
        onPackageChanged(user, new String[]{packageName});
    }

    /**
     * Several packages of the user changed: their apps are listed again, their icons redrawn, and
     * the apps bound.
     */
    public void onPackageChanged(final UserHandle user, final String[] packages) {
        // One task handles all the names, so the app list is bound once per event rather than once
        // per package.
        enqueue(() -> {
            final Context context = mApp.getContext();
            for (String packageName : packages) {
                // Cached icons are dropped before the package is re-listed, so updatePackage loads
                // fresh ones.
                mApp.getIconCache().removeIconsForPkg(packageName, user);
                mBgAllAppsList.updatePackage(context, packageName, user);
            }
            bindAllApps();
        });
    }

    /**
     * A package was installed: its apps are listed, and put on the desktop too while the settings
     * ask for new apps there.
     */
    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // The re-listing is queued first. AddPackageItemsTask, queued after it on the same worker,
        // therefore runs once the new package's apps are listed.
        onPackageChanged(user, new String[]{packageName});
        // The setting is read when the event arrives, not when the task runs.
        if (AppSettings.get(mApp.getContext()).addIconToHomeScreen()) {
            enqueueModelUpdateTask(new AddPackageItemsTask(packageName, user));
        }
    }

    /**
     * Removal takes the same path: the icons are dropped and updatePackage re-lists the package.
     */
    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        onPackageChanged(user, new String[]{packageName});
    }

    /**
     * The replacing flag is not used; becoming available is handled like any package change.
     */
    @Override
    public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        onPackageChanged(user, packageNames);
    }

    /**
     * The replacing flag is not used here either.
     */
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
            // All of this package's keys for this user are removed first. An empty list therefore
            // clears them all.
            final Iterator<ComponentKey> it = mBgPinnedShortcuts.keySet().iterator();
            while (it.hasNext()) {
                final ComponentKey key = it.next();
                if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                    it.remove();
                }
            }
            for (ShortcutInfoCompat shortcut : shortcuts) {
                // The key stores the shortcut id as the class name of a ComponentName under the
                // package. A repeated id keeps the last shortcut given.
                mBgPinnedShortcuts.put(new ComponentKey(new ComponentName(packageName, shortcut.getId()), user), shortcut);
            }
        });
    }

    /**
     * Runs on the worker thread: hands a copy of the app list to the callbacks on the main
     * thread.
     */
    private void bindAllApps() {
        // A copy is taken on the worker, so later changes to the list do not reach the main
        // thread's bind.
        final ArrayList<AppInfo> apps = new ArrayList<>(mBgAllAppsList.data);
        scheduleCallbackTask(callbacks -> callbacks.bindAllApplications(apps));
    }

    /**
     * Runs the task on the main thread with the callbacks bound then, if there are any.
     */
    public void scheduleCallbackTask(final CallbackTask task) {
        // The callbacks are looked up when the task runs, not when it is posted. A launcher set in
        // between receives it.
        sMainHandler.post(() -> {
            final Callbacks callbacks;
            synchronized (mLock) {
                callbacks = mCallbacks == null ? null : mCallbacks.get();
            }
            // With no launcher bound, or one already collected, the task is dropped.
            if (callbacks != null) {
                task.execute(callbacks);
            }
        });
    }

    /**
     * Queues r behind the work already waiting on the worker thread, even when called from that
     * thread, so a caller's own later steps run first.
     */
    private static void enqueue(Runnable r) {
        // The handler is static, so every model instance shares this queue.
        sWorker.post(r);
    }
}
