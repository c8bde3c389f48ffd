/*
 * Holds the launcher's user preferences as one shared instance and exposes each one as a typed
 * getter and setter over the key/value helpers of AppSettingsBase. Keys are either string resource
 * ids or literal strings, and each getter supplies the default used when nothing is stored yet.
 * The first call to init or get(Context) builds the instance and also starts LockSetting and
 * SearchSettings. Gesture preferences store LauncherAction ids that LauncherAction.onAction later
 * dispatches. Changing the icon pack also resets ThemeSettings, stamps the theme-change time and
 * updates the DatabaseHandler.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.welrovan.smart.android.beta.provider.DatabaseHandler;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;

public class AppSettings extends AppSettingsBase {

    /**
     * The single shared instance; it stays null until init or get(Context) runs, so get() returns
     * null before then.
     */
    private static AppSettings _instance;

    public boolean showPredictionApps() {
        return getBool(R.string.pref_key__show_prediction_app, true);
    }

    public boolean hideHiddenAppInSearch() {
        return getBool("hide_hidden_app_in_search", true);
    }

    public void setHiddenAppInSearch(boolean value) {
        setBool("hide_hidden_app_in_search", value);
    }

    /**
     * Private so that instances come only from init or get(Context); LockSetting and
     * SearchSettings are set up once, on first creation.
     */
    private AppSettings(Context context) {
        super(context);
        LockSetting.init(context);
        SearchSettings.get(context);
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument and
     * return the existing instance.
     */
    public static AppSettings init(Context c) {
        if (_instance == null) _instance = new AppSettings(c);
        return _instance;
    }

    /**
     * Does not create anything, so callers must be sure init or get(Context) has already run, or
     * they get null.
     */
    public static AppSettings get() {
        return _instance;
    }

    /**
     * Same lazy creation as init; the instance is not guarded by any lock.
     */
    public static AppSettings get(Context context) {
        if (_instance == null) _instance = new AppSettings(context);
        return _instance;
    }

    public static final String ICON_SIZE = "pref_icon_size";
    public static final String ICON_TEXT_SIZE = "pref_icon_text_size";

    /**
     * Milliseconds since the epoch of the last icon pack change, or 0 when none has been recorded.
     */
    public long getLastThemeChange() {
        return getLong("last_theme_change", 0);
    }

    public void setLastThemeChange() {
        setLong("last_theme_change", System.currentTimeMillis());
    }

    /**
     * Returns -1 when no column count has been stored.
     */
    public int getDesktopColumnCount() {
        return getInt(R.string.pref_key__desktop_columns, -1);
    }

    public int getDesktopRowCount() {
        return getInt(R.string.pref_key__desktop_rows, -1);
    }

    public void setDesktopColumnCount(int value) {
        setInt(R.string.pref_key__desktop_columns, value);
    }

    public void setDesktopRowCount(int value) {
        setInt(R.string.pref_key__desktop_rows, value);
    }

    public int getDesktopStyle() {
        return getInt(R.string.pref_key__desktop_style, 0);
    }

    public void setDesktopStyle(int style) {
        setInt(R.string.pref_key__desktop_style, style);
    }

    public void setPagerSortOrder(int value) {
        setInt(R.string.pref_key__pager_order, value);
    }

    public int getPagerSortOrder() {
        return getInt(R.string.pref_key__pager_order, 0);
    }

    public void setPagerRememberPosition(boolean value) {
        setBool(R.string.pref_key__drawer_remember_position, value);
    }

    public boolean getPagerRememberPosition() {
        return getBool(R.string.pref_key__drawer_remember_position, false);
    }

    public boolean isDesktopShowLabel() {
        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    public boolean isDesktopTwoLineLabel() {
        return getBool(R.string.pref_key__desktop_two_line_label, true);
    }

    public boolean isDrawerTwoLineLabel() {
        return getBool(R.string.pref_key__drawer_two_line_label, false);
    }

    public void setDrawerTwoLineLabel(boolean value) {
        setBool(R.string.pref_key__drawer_two_line_label, value);
    }

    public boolean isDesktopWeatherInfo() {

        return getBool(R.string.pref_key__desktop_show_weather, true);
    }

    public void setDesktopWeatherInfo(boolean value) {
        setBool(R.string.pref_key__desktop_show_weather, value);
    }

    public boolean isDesktopWidgetInfo() {

        return getBool(R.string.pref_key__desktop_show_widget, true);
    }

    public void setDesktopWidgetInfo(boolean value) {
        setBool(R.string.pref_key__desktop_show_widget, value);
    }

    public void setDesktopShowLabel(boolean value) {

        setBool(R.string.pref_key__desktop_show_label, value);
    }

    public void setDesktopTwoLineLabel(boolean value) {
        setBool(R.string.pref_key__desktop_two_line_label, value);
    }

    /**
     * Reads the same key as isDesktopShowLabel, so the folder label and desktop label settings
     * always hold the same value.
     */
    public boolean isDesktopFolderShowLabel() {

        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    /**
     * Writes the key shared with setDesktopShowLabel, so it changes both settings at once.
     */
    public void setDesktopShowFolderLabel(boolean value) {
        setBool(R.string.pref_key__desktop_show_label, value);
    }

    public boolean getSearchBarEnable() {
        return getBool(R.string.pref_key__search_bar_enable, true);
    }

    /**
     * Ignores stored preferences and always reports the time as enabled.
     */
    public boolean isSearchBarTimeEnabled() {
        return true;
    }

    /**
     * The caller supplies the fallback page id, which is returned until a home id has been saved.
     */
    public long getDesktopHomeId(long defaultPage) {
        return getLong(R.string.pref_key__desktop_home_id, defaultPage);
    }

    public void setDesktopHomeId(long id) {
        setLong(R.string.pref_key__desktop_home_id, id);
    }

    public String getDesktopEffect() {
        return getString(R.string.pref_key__desktop_transition, "carousel");
    }

    public void setDesktopEffect(String value) {
        setString(R.string.pref_key__desktop_transition, value);
    }

    /**
     * Returns an empty string when no recovery pattern is stored.
     */
    public String getRecoveryPattern() {
        return getString("pref_pattern", "");
    }

    public void setRecoveryPattern(String pattern) {
        setString("pref_pattern", pattern);
    }

    public void setRecoveryPasscodeDigit(int digits) {
        setInt("pref_passcode_digit", digits);
    }

    /**
     * Number of digits in the recovery passcode, 4 when never set; it also picks which stored
     * passcode getRecoveryPasscode() reads.
     */
    public int getRecoveryPasscodeDigit() {
        return getInt("pref_passcode_digit", 4);
    }

    /**
     * Each passcode length has its own key; with 4 digits the key is "pref_passcode_4", and after
     * switching to 6 digits "pref_passcode_6" is read instead, so the earlier 4-digit code stays
     * stored but unused.
     */
    public String getRecoveryPasscode() {
        return getString("pref_passcode_" + getRecoveryPasscodeDigit(), "");
    }

    public String getRecoveryPasscode(int number) {
        return getString("pref_passcode_" + number, "");
    }

    /**
     * Stores under the key for the given length, not the current digit setting, so callers must
     * pass the length that matches the passcode.
     */
    public void setRecoveryPasscode(String passcode, int number) {
        setString("pref_passcode_" + number, passcode);
    }

    public int getDesktopFolderColor() {
        return getInt(R.string.pref_key__desktop_folder_color, Color.WHITE);
    }

    /**
     * Folders have no label color of their own; they use the drawer label color.
     */
    public int getFolderLabelColor() {
        return getDrawerLabelColor();
    }

    public int getDrawerColumnCount() {
        return getInt(R.string.pref_key__drawer_columns, -1);
    }

    public int getDrawerRowCount() {
        return getInt(R.string.pref_key__drawer_rows, -1);
    }

    public void setDrawerColumnCount(int value) {
        setInt(R.string.pref_key__drawer_columns, value);
    }

    public void setDrawerRowCount(int value) {
        setInt(R.string.pref_key__drawer_rows, value);
    }

    /**
     * Fixed value, not read from preferences.
     */
    public int getVerticalDrawerHorizontalMargin() {
        return 8;
    }

    public int getVerticalDrawerVerticalMargin() {
        return 16;
    }


    public int getDrawerStyle() {
        // Stored as the DrawerType int value; Pager (1) when never set.
        return getInt(R.string.pref_key__drawer_style, DrawerType.Pager.getValue());
    }

    public void setDrawerStyle(DrawerType style) {
        setInt(R.string.pref_key__drawer_style, style.getValue());
    }

    /**
     * Maps drawer styles to the int values kept in preferences.
     */
    public enum DrawerType {
        Drawer(0),
        Pager(1);

        private final int mValue;

        DrawerType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any value other than 1 maps to Drawer; for example 0, 7 or -1 all give Drawer.
         */
        public static DrawerType getModeForValue(int value) {
            return value == 1 ? Pager : Drawer;
        }
    }

    public boolean isDrawerShowIndicator() {
        return getBool(R.string.pref_key__drawer_show_position_indicator, true);
    }

    public boolean isDesktopShowIndicator() {
        return getBool(R.string.pref_key__desktop_show_position_indicator, true);
    }

    public void setDesktopShowIndicator(boolean value) {
        setBool(R.string.pref_key__desktop_show_position_indicator, value);
    }

    public boolean isDrawerShowLabel() {
        return getBool(R.string.pref_key__drawer_show_label, true);
    }

    public void setDrawerShowLabel(boolean value) {
        setBool(R.string.pref_key__drawer_show_label, value);
    }

    public int getDrawerBackgroundColor() {
        return getInt(R.string.pref_key__drawer_background_color, 0);
    }

    /**
     * Drops the stored alpha and returns the opaque color; for example a stored 0x80FF0000 gives
     * 0xFFFF0000, while getDrawerCardColorAlpha returns the 0x80 (128) separately.
     */
    public int getDrawerCardColor() {
        int color = getInt(R.string.pref_key__drawer_card_color, Color.WHITE);
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns the opaque inverse of the card color, so text on the card contrasts with it; a
     * stored 0xFF102030 gives 0xFFEFDFCF. Its default is black, unlike getDrawerCardColor's white,
     * so with nothing stored it returns white.
     */
    public int getDrawerWidgetCardColor() {
        int color = getInt(R.string.pref_key__drawer_card_color, Color.BLACK);
        return Color.argb(255, 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    public int getDrawerCardColorAlpha() {
        return Color.alpha(getInt(R.string.pref_key__drawer_card_color, Color.WHITE));
    }

    public int getDrawerLabelColor() {
        return getInt(R.string.pref_key__drawer_label_color, Color.DKGRAY);
    }

    public boolean isGestureFeedback() {
        return getBool(R.string.pref_key__gesture_feedback, true);
    }

    public void setGestureFeedback(boolean value) {
        setBool(R.string.pref_key__gesture_feedback, value);
    }

    /**
     * Gesture values are LauncherAction ids; this one defaults to ACTION_SHOWMENU.
     */
    public int getGestureDoubleTap() {
        return getInt(R.string.pref_key__gesture_double_tap, LauncherAction.ACTION_SHOWMENU);
    }

    public int getGestureHomeAction() {
        return getInt(R.string.pref_key__gesture_home_action, LauncherAction.ACTION_NONE);
    }

    public void setGestureHomeAction(int action) {
        setInt(R.string.pref_key__gesture_home_action, action);
    }

    public int getGestureSwipeUp() {
        return getInt(R.string.pref_key__gesture_swipe_up, LauncherAction.ACTION_SHOWAPPS);
    }

    public int getGestureSwipeUp2() {
        return getInt(R.string.pref_key__gesture_swipe_up2, LauncherAction.ACTION_NONE);
    }

    public int getGestureSwipeDown() {
        // The default depends on the OS version: on Lollipop and later a swipe down opens
        // notifications, on older versions it opens search.
        return getInt(R.string.pref_key__gesture_swipe_down, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                LauncherAction.ACTION_NOTIFICATION : LauncherAction.ACTION_OPEN_SEARCH);

    }

    public int getGestureSwipeDown2() {
        // On Lollipop and later the default opens the quick settings panel, on older versions the
        // notification panel.
        return getInt(R.string.pref_key__gesture_swipe_down2,
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        LauncherAction.ACTION_NOTIFICATION_SWITCH : LauncherAction.ACTION_NOTIFICATION)
        );
    }

    public int getGesturePinch() {
        return getInt(R.string.pref_key__gesture_pinch, LauncherAction.ACTION_NONE);
    }

    public int getGestureUnpinch() {
        return getInt(R.string.pref_key__gesture_unpinch, LauncherAction.ACTION_NONE);
    }

    public void setGestureDoubleTap(int action) {
        setInt(R.string.pref_key__gesture_double_tap, action);
    }

    public void setGestureSwipeUp(int action) {
        setInt(R.string.pref_key__gesture_swipe_up, action);
    }

    public void setGestureSwipeUp2(int action) {
        setInt(R.string.pref_key__gesture_swipe_up2, action);
    }

    public void setGestureSwipeDown(int action) {
        setInt(R.string.pref_key__gesture_swipe_down, action);
    }

    public void setGestureSwipeDown2(int action) {
        setInt(R.string.pref_key__gesture_swipe_down2, action);
    }

    public void setGesturePinch(int action) {
        setInt(R.string.pref_key__gesture_pinch, action);
    }

    public void setGestureUnpinch(int action) {
        setInt(R.string.pref_key__gesture_unpinch, action);
    }

    public String getPagerScreenTransition() {
        return getString(R.string.pref_key__drawer_transition, "cube-out");
    }

    public void setPagerScreenTransition(String effect) {
        setString(R.string.pref_key__drawer_transition, effect);
    }

    public String getIconPack() {
        // The default value is the launcher's own package name.
        return getString(R.string.pref_key__icon_pack, "com.welrovan.smart.android.beta");
    }

    public void setIconPack(String value) {
        Log.e("setIconPack:", value);
        // The comparison must run before the new value is written, because it reads the current
        // pack; theme settings are reset only when the pack really changes and ThemeSettings has
        // been created.
        if (!getIconPack().equals(value)) {
            if (ThemeSettings.get() != null)
                ThemeSettings.get().resetSettings();
        }
        // The change time is stamped on every call, even when the same pack is set again.
        setLastThemeChange();
        setString(R.string.pref_key__icon_pack, value);
        // Keeps the database's current package in step with the stored preference.
        DatabaseHandler.getInstance(_context).setCurrentPackage(value);
    }

    public ArrayList<String> getHiddenAppsList() {
        return getStringList(R.string.pref_key__hidden_apps);
    }

    public void setHiddenAppsList(ArrayList<String> value) {
        setStringList(R.string.pref_key__hidden_apps, value);
    }

    public void setSeachBarEnabled(boolean value) {
        setBool(R.string.pref_key__search_bar_enable, value);
    }

    public boolean isAppFirstLaunch() {
        return getBool(R.string.pref_key__first_start, true);
    }

    public void setAppFirstLaunch(boolean value) {
        setBool(R.string.pref_key__first_start, value);
    }

    public boolean isShowLeftPage() {
        return getBool(R.string.pref_key__show_left_page, true);
    }

    public void setShowLeftPage(boolean value) {
        setBool(R.string.pref_key__show_left_page, value);
    }

    public boolean is24Time(Context context) {
        // With no stored value the default follows the system 24-hour setting for the given
        // context, so it changes if the user changes the system setting.
        return getBool(R.string.pref_key__clock_is24, DateFormat.is24HourFormat(context));
    }

    public void set24Time(boolean v) {
        setBool(R.string.pref_key__clock_is24, v);
    }

    public void setIconSizeModifier(float modifier) {
        setFloat(ICON_SIZE, modifier);
    }

    /**
     * Scale factor for icon size, 1 meaning unscaled.
     */
    public float getIconSizeModifier() {
        return getFloat(ICON_SIZE, 1f);
    }

    public float getIconTextSizeModifier() {
        return getFloat(ICON_TEXT_SIZE, 1f);
    }

    public void setIconTextSizeModifier(float modifier) {
        setFloat(ICON_TEXT_SIZE, modifier);
    }

    public void setDesktopBooster(boolean value) {
        setBool(R.string.pref_key__desktop_show_booster, value);
    }

    /**
     * Reads the same key that setDesktopBooster writes; true when never set.
     */
    public boolean canAddBooster() {
        return getBool(R.string.pref_key__desktop_show_booster, true);
    }

    public void setLockDesktop(boolean value) {
        setBool(R.string.pref_key__desktop_lock, value);
    }

    public boolean isDesktopLocked() {
        return getBool(R.string.pref_key__desktop_lock, false);
    }


    public boolean addIconToHomeScreen() {
        return getBool("pref_add_icon_to_home", true);
    }

    public void setAddIconToHomeScreen(boolean value) {
        setBool("pref_add_icon_to_home", value);
    }

    public boolean usePhysicsArrowAnimation() {
        return getBool("pref_physical_animation", true);
    }

    public void setUsePhysicsArrowAnimation(boolean value) {
        setBool("pref_physical_animation", value);
    }

    public boolean isTransparentNavigationOnAddDrawer() {
        return getBool("pref_transparent_navigation_bar", true);
    }

    public void setTransparentNavigationOnAddDrawer(boolean value) {
        setBool("pref_transparent_navigation_bar", value);
    }

    public boolean useTwoLineLabels() {
        return getBool("pref_use_two_line_labels", false);
    }

    public void setTwoLineLabels(boolean value) {
        setBool("pref_use_two_line_labels", value);
    }

    public void setAnalytics(boolean isChecked) {
        setBool("pref_key__send_analytics", isChecked);
    }

    public boolean getAnalytics() {
        return getBool("pref_key__send_analytics", true);
    }

    public void setCrash(boolean isChecked) {
        setBool("pref_key__send_crash", isChecked);
    }

    public boolean getCrash() {
        return getBool("pref_key__send_crash", true);
    }
}
