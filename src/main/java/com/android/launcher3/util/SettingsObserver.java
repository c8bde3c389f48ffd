/*
 * Callers implement onSettingChanged, call register with a key and any other keys to watch, and
 * later call unregister. Secure registers the same observer for every URI, so a change to any
 * watched key reads only the first key again.
 */
package com.android.launcher3.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches system settings and reports the first key as a flag (unset or any value but 0 is on),
 * once at register and again whenever one of the keys changes.
 */
public interface SettingsObserver {

    void register(String settingKey, String... dependentSettings);

    void unregister();

    void onSettingChanged(boolean keySettingEnabled);

    /**
     * Watches keys of Settings.Secure.
     */
    abstract class Secure extends ContentObserver implements SettingsObserver {

        private final ContentResolver mResolver;
        private String mKeySetting;

        public Secure(ContentResolver resolver) {
            // The main-looper handler makes change callbacks, and so onSettingChanged, run on the
            // main thread.
            super(new Handler(Looper.getMainLooper()));
            mResolver = resolver;
        }

        @Override
        public void register(String settingKey, String... dependentSettings) {
            // The key must be stored before the onChange call below, because onChange reads it.
            mKeySetting = settingKey;
            mResolver.registerContentObserver(Settings.Secure.getUriFor(settingKey), false, this);
            for (String setting : dependentSettings) {
                mResolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, this);
            }
            // Reports the current value at once, so the caller does not have to wait for the first
            // change.
            onChange(true);
        }

        @Override
        public void unregister() {
            // One call removes every registration, since each key was registered with this same
            // observer.
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            onSettingChanged(Settings.Secure.getInt(mResolver, mKeySetting, 1) != 0);
        }
    }
}
