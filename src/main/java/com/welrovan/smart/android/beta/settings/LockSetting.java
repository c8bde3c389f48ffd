/*
 * Holds the lock-screen preferences in the "_pref_screenlock" store through one shared instance,
 * which init must create before get returns anything but null. Each getter and its setter share a
 * key and a default, and the lock-screen flag is also tied to the draw permission that
 * PermisssionUtils.canDrawLock checks.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.os.Build;

import com.welrovan.smart.android.beta.utils.PermisssionUtils;

public class LockSetting extends AppSettingsBase {
    private static LockSetting _instance;

    public static LockSetting get() {
        return _instance;
    }

    /**
     * Only the first call builds the instance, so later calls keep the first Context and ignore
     * their own.
     */
    public static void init(Context c) {
        if (_instance == null)
            _instance = new LockSetting(c);
    }

    private LockSetting(Context c) {
        super(c, "_pref_screenlock");
    }

    public boolean isVibrationEnabled() {
        return getBool("_pref_vibration", true);
    }

    /**
     * Any mode above 0 counts as a secure lock, so the default 0 and any negative value mean none.
     */
    public boolean isSecLockEnabled() {
        return (getInt("_pref_seclock_mode", 0) > 0);
    }

    /**
     * Without the draw permission this returns false and also stores false, so granting the
     * permission later leaves the flag off until setLockScreenEnable(true) runs. With the
     * permission and no stored value, the default is true only below API 21 (Lollipop).
     */
    public boolean isLockScreenEnable() {
        if (!PermisssionUtils.canDrawLock(_context)) {
            setBool("_pref_lockscreen_enabled", false);
            return false;
        }
        return getBool("_pref_lockscreen_enabled", (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP));
    }

    public void setLockScreenEnable(boolean val) {
        // Turning the flag on is dropped while the permission is missing, but turning it off is
        // always stored.
        if (val && !PermisssionUtils.canDrawLock(_context)) {
            return;
        }
        setBool("_pref_lockscreen_enabled", val);
    }

    public void setVibrationEnabled(boolean val) {
        setBool("_pref_vibration", val);

    }

    public void setLockMode(int val) {
        setInt("_pref_seclock_mode", val);
    }

    public int getLockMode() {
        return getInt("_pref_seclock_mode", 0);
    }

    public boolean isRandomKeyboardEnabled() {
        return getBool("_pref_random_keyboard_enabled", false);
    }

    public void setRandomKeyboardEnabled(boolean enable) {
        setBool("_pref_random_keyboard_enabled", enable);
    }

    public boolean isPatternHidden() {
        return getBool("_pref_pattern_hidden", false);
    }

    public void setPatternHidden(boolean hide) {
        setBool("_pref_pattern_hidden", hide);
    }

    public void setNotificationEnabled(boolean enable) {
        setBool("_pref_notification_enabled", enable);
    }

    public boolean isNotificationEnabled() {
        return getBool("_pref_notification_enabled", false);
    }

    public void setNotificationOnGoingEnabled(boolean enable) {
        setBool("_pref_notification_ongoing_enabled", enable);
    }

    public boolean isNotificationOnGoingEnabled() {
        return getBool("_pref_notification_ongoing_enabled", false);
    }
}
