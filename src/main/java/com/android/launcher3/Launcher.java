/*
 * onCreate wires everything in a fixed order: the callbacks' preOnCreate, the theme pack's first
 * load, the device profile, the layout, and then the model's loader and the receivers for theme,
 * unread and notification changes. onDestroy undoes each of these registrations. Nearly every
 * lifecycle and system callback calls super and then forwards to mLauncherCallbacks when one is
 * set. Badges combine unread broadcasts, the notification listener and the system's dots setting,
 * and any change repaints every icon in the window. What is visible (drawer, search pane, home
 * menu pane) decides what Back and HOME close and how strong the panel blur is.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.pager.AppsPagedView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.menu.MenuOverviewLayout;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.popup.PopupContainer;
import com.android.launcher3.search.SearchContainerView;
import com.android.launcher3.util.SettingsObserver;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.settings.ui.GeneralSettingFragment;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.widget.IContentLeftPage;
import com.welrovan.smart.androidx.blur.BlurWallpaperProvider;
import com.welrovan.smart.androidx.weather.ClockWeatherWidget;
import com.welrovan.smart.androidx.themepack.ThemeFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: the workspace pages with the search bar and the hotseat, and the app drawer
 * over them. It binds the installed apps and the desktop's items from the model, starts the app
 * of a tapped icon, opens a tapped folder and, on a long press, the icon's popup, and passes its
 * lifecycle to the launcher callbacks, which may add a custom content page on the left. The search
 * pane and the home menu pane (the overview panel) show over it on demand. The theme pack is loaded before
 * anything is shown; a theme change redraws what the pack colours.
 */
public abstract class Launcher extends Activity implements LauncherExterns, LauncherModel.Callbacks,
        LauncherAction.ILauncher, View.OnClickListener, View.OnLongClickListener {

    /**
     * The blur slot the left page, the app drawer and search share.
     */
    public static final int BLUR_INDEX_PANELS = 2;

    /**
     * Length of the haptic pulse in milliseconds, used by both the VibrationEffect path and the
     * older path.
     */
    private static final int VIBRATE_DURATION_MS = 20;

    /**
     * The search pane's request for the contacts permission, and its trip to the app's settings
     * for it.
     */
    public static final int REQUEST_CONTACTS_PERMISSION = 901;
    /**
     * onActivityResult matches on this code to reload contacts.
     */
    public static final int REQUEST_CONTACTS_SETTINGS = 12;

    /**
     * An app's unread count for one of its components: "component_name" and "unread_number".
     */
    public static final String ACTION_UNREAD_CHANGED = "com.welrovan.smart.android.action.UNREAD_CHANGED";

    /**
     * Told about the custom content page (the left page) of the workspace.
     */
    public interface CustomContentCallbacks {

        /**
         * The page came fully into view; fromResume when the launcher came back to the front on
         * it.
         */
        void onShow(boolean fromResume);

        /**
         * How much of the page is in view, from 0 (none) to 1 (all).
         */
        void onScrollProgressChanged(float progress);

        /**
         * Whether the user may drag the pages away from the custom content page now.
         */
        boolean isScrollingAllowed();

        /**
         * The page left the view.
         */
        void onHide();
    }

    /**
     * May stay null, so every forward checks it first.
     */
    private LauncherCallbacks mLauncherCallbacks;
    private LauncherModel mModel;
    private DeviceProfile mDeviceProfile;
    /**
     * Created lazily by getUserEventDispatcher.
     */
    private UserEventDispatcher mUserEventDispatcher;

    /**
     * Its blur slot BLUR_INDEX_PANELS is set by showAppsView, showWorkspace and hideSearchView.
     */
    private BlurBackgroundView mBackground;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private View mSearchBar;
    private Hotseat mHotseat;
    private AllAppsContainerView mAppsView;
    /**
     * Found in the same layout but only handed out through getDrawerPageView; nothing here changes
     * its visibility.
     */
    private AppsPagedView mDrawerPageView;
    private MenuOverviewLayout mOverviewPanel;
    private SearchContainerView mSearchView;

    /**
     * The unread counts apps set on their components; 0 is none.
     */
    private final HashMap<ComponentName, Integer> mUnreadCounts = new HashMap<>();
    /**
     * Starts false, and only the settings observer changes it. While it is false, getBadge returns
     * 0 for every item.
     */
    private boolean mIconBadging;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private SettingsObserver mIconBadgingObserver;

    /**
     * A broadcast without a component is ignored. One without a count stores 0, which getBadge
     * reads as no unread count.
     */
    private final BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ComponentName component = intent.getParcelableExtra("component_name");
            if (component != null) {
                // One count per component, the newest overwriting the last. Entries are never
                // removed here, only set back to 0.
                mUnreadCounts.put(component, intent.getIntExtra("unread_number", 0));
                updateIconBadges();
            }
        }
    };

    /**
     * A new theme was applied: the left page and the hotseat take its colours and icons.
     */
    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a left page implementing IContentLeftPage is recoloured; any other custom view,
            // or none, is skipped.
            final View customContent = mWorkspace.getCustomContentView();
            if (customContent instanceof IContentLeftPage) {
                ((IContentLeftPage) customContent).resetColor(Launcher.this);
            }
            mHotseat.resetLayout();
        }
    };

    /**
     * The launcher a view's context belongs to. Throws ClassCastException for any other context.
     */
    public static Launcher getLauncher(Context context) {
        if (context instanceof Launcher) {
            return (Launcher) context;
        }
        // Unwraps exactly one ContextWrapper layer, so a view whose context wraps the launcher
        // once still finds it. Deeper wrapping fails the cast.
        return (Launcher) ((ContextWrapper) context).getBaseContext();
    }

    @Override
    public void setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // preOnCreate runs before super.onCreate, so the callbacks act before the activity
        // restores any state.
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.preOnCreate();
        }
        super.onCreate(savedInstanceState);

        final LauncherAppState app = LauncherAppState.getInstance(this);
        mModel = app.getModel();
        // The views read the theme pack as they are made, so its first load must be done.
        final ThemeFactory factory = DrawableFactory.get(this);
        factory.ensureInitialLoadComplete();
        ThemeSettings.init(this, factory.getTheme());
        // Built before setContentView, so it is already set when the layout inflates.
        mDeviceProfile = new DeviceProfile(this, app.getInvariantDeviceProfile());

        setContentView(R.layout.launcher);
        mBackground = findViewById(R.id.blur_background);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mSearchBar = findViewById(R.id.search_bar);
        mHotseat = findViewById(R.id.hotseat);
        mAppsView = findViewById(R.id.apps_view);
        mDrawerPageView = findViewById(R.id.apps_pager_view);
        mOverviewPanel = findViewById(R.id.overview_panel);
        mSearchView = findViewById(R.id.search_view);
        // The bar follows the user's setting at start; showWorkspace applies the same rule each
        // time the drawer closes.
        mSearchBar.setVisibility(AppSettings.get(this).getSearchBarEnable() ? View.VISIBLE : View.GONE);
        // Asks the blur provider to refresh asynchronously; onCreate does not wait for it.
        BlurWallpaperProvider.Companion.getInstance(this).updateAsync();

        // Runs after every view is found, so the workspace exists when the callbacks fill the left
        // page.
        if (mLauncherCallbacks != null && mLauncherCallbacks.hasCustomContentToLeft()) {
            mLauncherCallbacks.populateCustomContentContainer();
        }

        // The model gets this activity as its Callbacks before the loader starts, so the bind
        // calls reach it. onDestroy hands the model null in its place.
        mModel.initialize(this);
        mModel.startLoader();
        // Registered with the local broadcast manager, so only this process's broadcasts arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver, new IntentFilter(ThemePack.ACTION_THEME_CHANGED));
        // From API 33 a context-registered receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts of this action out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mUnreadReceiver, new IntentFilter(ACTION_UNREAD_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUnreadReceiver, new IntentFilter(ACTION_UNREAD_CHANGED));
        }
        // Any notification change repaints the icons. The listener is cleared in onDestroy so it
        // drops its hold on this activity.
        NotificationListener.setNotificationsChangedListener(this::updateIconBadges);
        // The system's notification dots setting, on unless it is set to 0.
        mIconBadgingObserver = new SettingsObserver.Secure(getContentResolver()) {
            @Override
            public void onSettingChanged(boolean enabled) {
                mIconBadging = enabled;
                updateIconBadges();
            }
        };
        // Watches the setting named by GeneralSettingFragment.NOTIFICATION_BADGING until onDestroy
        // unregisters it.
        mIconBadgingObserver.register(GeneralSettingFragment.NOTIFICATION_BADGING);

        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onStart();
        }
    }

    @Override
    protected void onResume() {
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.preOnResume();
        }
        super.onResume();
        // The workspace and the search pane resume before the callbacks hear onResume.
        mWorkspace.onLauncherResume();
        mSearchView.onResume();
        // The clock widget refreshes its time and weather.
        sendBroadcast(new Intent(ClockWeatherWidget.ACTION_ON_RESUME).setPackage(getPackageName()));
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWorkspace.onLauncherPause();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone here: the local theme receiver, the unread
        // receiver, the notification listener, the settings observer and the model's callbacks.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        unregisterReceiver(mUnreadReceiver);
        NotificationListener.setNotificationsChangedListener(null);
        mIconBadgingObserver.unregister();
        mSearchView.destroy();
        mModel.initialize(null);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onSaveInstanceState(outState);
        }
    }

    /**
     * A HOME intent closes an open popup, folder or sheet, the home menu pane, search and the drawer;
     * with the drawer closed and the launcher already in front, it returns to the default page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only MAIN intents close things, but every intent still reaches the callbacks'
        // onNewIntent.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            AbstractFloatingView.closeAllOpenViews(this);
            // The home menu pane is hidden at once, with no animation.
            mOverviewPanel.setVisibility(View.GONE);
            if (isSearchViewVisible()) {
                hideSearchView();
            }
            // True when the window already had focus and the intent lacks
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT. With focus and no flag the result is true; with the
            // flag set it is false, and the current page stays.
            final boolean alreadyOnHome = hasWindowFocus()
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            // Closing the drawer takes precedence, so one press never both closes the drawer and
            // moves to the default page.
            if (isAllAppsVisible()) {
                showWorkspace();
            } else if (alreadyOnHome && (mLauncherCallbacks == null
                    || mLauncherCallbacks.shouldMoveToDefaultScreenOnHomeIntent())) {
                moveToDefault();
            }
            if (mLauncherCallbacks != null) {
                mLauncherCallbacks.onHomeIntent();
            }
        }
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onNewIntent(intent);
        }
    }

    /**
     * Back closes an open popup, folder or sheet, then the home menu pane, then search; else it goes to the
     * callbacks, then closes the drawer. The home screen itself stays.
     */
    @Override
    public void onBackPressed() {
        // A true result means something was closed, so each Back press peels off only one layer.
        if (AbstractFloatingView.closeAllOpenViews(this)) {
            return;
        }
        if (mOverviewPanel.getVisibility() == View.VISIBLE) {
            mOverviewPanel.setVisibility(View.GONE);
            return;
        }
        if (isSearchViewVisible()) {
            hideSearchView();
            return;
        }
        if (mLauncherCallbacks != null && mLauncherCallbacks.handleBackPressed()) {
            return;
        }
        // With nothing open, Back does nothing; super is never called, so the activity is never
        // finished by it.
        if (isAllAppsVisible()) {
            showWorkspace();
        }
    }

    /**
     * Back from the app's settings, where the search pane sent the user for the contacts
     * permission: search loads the contacts again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so returning from settings reloads contacts whether or not
        // the permission was granted.
        if (requestCode == REQUEST_CONTACTS_SETTINGS) {
            mSearchView.reloadContacts();
        }
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The user answered the search pane's request for contacts: a refusal is kept, so the next
     * request goes to the app's settings, and search loads the contacts again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS_PERMISSION) {
            // Only the contacts request goes to PermisssionUtils; other request codes go straight
            // to the callbacks.
            PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            mSearchView.reloadContacts();
        }
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu shows only when callbacks exist and agree; super's result is discarded.
        return mLauncherCallbacks != null && mLauncherCallbacks.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onTrimMemory(level);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDetachedFromWindow();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.dump(prefix, fd, writer, args);
        }
    }

    /**
     * The installed apps, on the main thread: the drawer lists them, then the callbacks hear.
     */
    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        // The drawer takes the list first, and the callbacks then get the same list object.
        mAppsView.setApps(apps);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.bindAllApplications(apps);
        }
    }

    /**
     * The desktop's screens and items, in place of those bound before.
     */
    @Override
    public void bindWorkspace(ArrayList<Long> orderedScreenIds, ArrayList<ItemInfo> items) {
        // Screens are bound before items, since each item names a screenId.
        mWorkspace.bindScreens(orderedScreenIds);
        mWorkspace.bindItems(items);
    }

    @Override
    public void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated, ArrayList<ItemInfo> addAnimated) {
        // New screens come first for the same reason. Both item lists bind the same way here, the
        // not-animated ones first.
        mWorkspace.addScreens(newScreens);
        mWorkspace.bindItems(addNotAnimated);
        mWorkspace.bindItems(addAnimated);
    }

    /**
     * A tap on an app icon starts the app; a tap on a folder opens it.
     */
    @Override
    public void onClick(View v) {
        // The tag is the item the view shows; a tag of any other type does nothing.
        final Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            startActivitySafely(v, ((AppInfo) tag).intent, (AppInfo) tag);
        } else if (tag instanceof ShortcutInfo) {
            startActivitySafely(v, ((ShortcutInfo) tag).intent, (ShortcutInfo) tag);
            // Only a shortcut tap closes open popups and folders, since a folder's contents are
            // ShortcutInfo. An AppInfo tap leaves them open.
            AbstractFloatingView.closeAllOpenViews(this);
        } else if (tag instanceof FolderInfo) {
            Folder.open(this, (FolderInfo) tag);
        }
    }

    /**
     * A long press on an app icon opens its popup.
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the press so no click follows; folders and other views return
        // false.
        if (v.getTag() instanceof AppInfo || v.getTag() instanceof ShortcutInfo) {
            PopupContainer.showForIcon((BubbleTextView) v);
            return true;
        }
        return false;
    }

    /**
     * Starts the item's intent from the view, as the item's user, and tells the user event
     * dispatcher. An app that is gone or may not be started shows a toast instead. Without an
     * item (a web page, a contact) the intent is started as this user and not logged.
     */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        final Rect bounds = new Rect();
        // The icon's on-screen rectangle becomes the launch bounds.
        v.getGlobalVisibleRect(bounds);
        try {
            // A null item, a null user or the launcher's own user starts through startActivity.
            // Any other user goes through LauncherApps.startMainActivity, which takes only the
            // component, so nothing else in the intent reaches it.
            if (item == null || item.user == null || Process.myUserHandle().equals(item.user)) {
                intent.setSourceBounds(bounds);
                startActivity(intent);
            } else {
                ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE))
                        .startMainActivity(intent.getComponent(), item.user, bounds, null);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // Both a missing activity and a refused start return false here and log nothing.
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (item != null) {
            // Logged only after a launch that did not throw.
            getUserEventDispatcher().logAppLaunch(v, intent, item.user);
        }
        return true;
    }

    /**
     * The badge on the item's icon: 0 for none, the app's unread count for its component, or below
     * 0 a dot, also for an app with notifications shown. A folder has a dot while one of its apps
     * has a badge. None shows while the notification dots setting is off.
     */
    public int getBadge(ItemInfo item) {
        // The setting check comes first, so folders and apps alike show nothing while dots are
        // off.
        if (!mIconBadging) {
            return 0;
        }
        if (item instanceof FolderInfo) {
            // A folder gives -1 as soon as one app inside has any badge; counts are not summed.
            // Apps with badges 3 and 0 give the folder -1.
            for (ShortcutInfo app : ((FolderInfo) item).contents) {
                if (getBadge(app) != 0) {
                    return -1;
                }
            }
            return 0;
        }
        final ComponentName component = item.getTargetComponent();
        if (component == null) {
            return 0;
        }
        final Integer unread = mUnreadCounts.get(component);
        // A stored count wins over notifications, and a stored 0 falls through. A count of 5
        // returns 5; a count of 0 returns -1 with a notification shown and 0 without.
        if (unread != null && unread != 0) {
            return unread;
        }
        return NotificationListener.hasNotifications(component.getPackageName(), item.user) ? -1 : 0;
    }

    /**
     * The icons shown draw their badges again.
     */
    private void updateIconBadges() {
        // Starts at the decor view so icons in every pane of the window repaint.
        invalidateIcons(getWindow().getDecorView());
    }

    /**
     * Recursive walk: a BubbleTextView ends the descent and is invalidated so its badge is drawn
     * again, while any other ViewGroup is searched through its children.
     */
    private static void invalidateIcons(View view) {
        if (view instanceof BubbleTextView) {
            view.invalidate();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                invalidateIcons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Opens the app drawer over the workspace, on the blurred wallpaper.
     */
    public void showAppsView() {
        mAppsView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the workspace, hotseat and search bar laid out while
        // the drawer covers them.
        mWorkspace.setVisibility(View.INVISIBLE);
        mHotseat.setVisibility(View.INVISIBLE);
        mSearchBar.setVisibility(View.INVISIBLE);
        // The panel blur slot goes to full while the drawer is open.
        getBackground().getBlurAlphas().getProperty(BLUR_INDEX_PANELS).setValue(1f);
    }

    /**
     * Closes the app drawer. The blur stays only under the left page.
     */
    public void showWorkspace() {
        mAppsView.setVisibility(View.GONE);
        mWorkspace.setVisibility(View.VISIBLE);
        mHotseat.setVisibility(View.VISIBLE);
        // Repeats onCreate's check, so a setting changed while the drawer was open applies on
        // close.
        mSearchBar.setVisibility(AppSettings.get(this).getSearchBarEnable() ? View.VISIBLE : View.GONE);
        // Closing the drawer while the workspace is on the left page keeps the blur at 1; on any
        // other page it drops to 0.
        getBackground().getBlurAlphas().getProperty(BLUR_INDEX_PANELS).setValue(isOnCustomContent() ? 1f : 0f);
    }

    public boolean isAllAppsVisible() {
        return mAppsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the search pane over the home screen or the drawer, on the blurred wallpaper. It shows
     * at once, with the keyboard when the search settings ask for it.
     */
    public void showSearchView(View from, boolean animate, boolean showKeyboard) {
        if (isAllAppsVisible()) {
            // The drawer stays VISIBLE but transparent, so isAllAppsVisible still reports it and
            // hideSearchView keeps the blur.
            mAppsView.setAlpha(0f);
        }
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.onVisible();
    }

    /**
     * Closes the search pane, its query cleared. The blur stays under the drawer or the left page.
     */
    public void hideSearchView() {
        // The query is reset before hiding, so the next open starts empty.
        mSearchView.reset();
        mSearchView.setVisibility(View.GONE);
        // Blur stays at 1 while the drawer is open or the left page shows, and drops to 0
        // otherwise.
        getBackground().getBlurAlphas().getProperty(BLUR_INDEX_PANELS)
                .setValue(isAllAppsVisible() || isOnCustomContent() ? 1f : 0f);
    }

    public boolean isSearchViewVisible() {
        return mSearchView.getVisibility() == View.VISIBLE;
    }

    /**
     * A short vibration, when the user keeps haptic feedback on.
     */
    public void vibrateInternal() {
        // Checked on every call, so toggling the setting takes effect immediately.
        if (!AppSettings.get(this).isGestureFeedback()) {
            return;
        }
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and above use a one-shot VibrationEffect at default amplitude; older versions use
        // the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    /**
     * Slides the workspace back to its default page.
     */
    public void moveToDefault() {
        mWorkspace.moveToDefaultScreen(true);
    }

    /**
     * True while the custom content (left) page shows or the workspace moves to it.
     */
    public boolean isOnCustomContent() {
        return mWorkspace.isOnOrMovingToCustomContent();
    }

    public UserEventDispatcher getUserEventDispatcher() {
        // Created on first use and then reused; startActivitySafely reaches it after each launch
        // of a known item.
        if (mUserEventDispatcher == null) {
            mUserEventDispatcher = UserEventDispatcher.newInstance(this);
        }
        return mUserEventDispatcher;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    /**
     * The blurred wallpaper behind the panels.
     */
    public BlurBackgroundView getBackground() {
        return mBackground;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    View getSearchBar() {
        return mSearchBar;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    /**
     * The drawer's pages, shown in the Pager drawer style.
     */
    public AppsPagedView getDrawerPageView() {
        return mDrawerPageView;
    }

    /**
     * The home menu pane.
     */
    public MenuOverviewLayout getOverviewPanel() {
        return mOverviewPanel;
    }
}
