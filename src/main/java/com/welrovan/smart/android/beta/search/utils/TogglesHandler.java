/*
 * Thin wrapper over system services and Settings.System for the quick-settings toggles. Each
 * getter reads the live system state on every call, with nothing cached. Each setter swallows the
 * exceptions the system raises for a refused change. It is built on the application context, so
 * one instance can serve any screen.
 */
package com.welrovan.smart.android.beta.search.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches the system toggles of the quick-settings panel: Wi-Fi, Bluetooth,
 * auto-rotation and the ringer mode. A change the system refuses (missing permission, or an
 * API that newer Android versions ignore for apps) is dropped, so the toggle's getter keeps
 * telling the real state.
 */
public class TogglesHandler {
    private final Context mContext;

    public TogglesHandler(Context context) {
        // Keeping the application context lets the handler outlive the screen that created it.
        mContext = context.getApplicationContext();
    }

    public boolean getWifiState() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service reads as off.
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * Apps targeting API 29 or later can't switch Wi-Fi; the call then returns false.
     */
    @SuppressWarnings("deprecation")
    public void setWifiState(boolean enabled) {
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // The boolean result is ignored, so after a refused change getWifiState still reports
            // the unchanged state.
            if (wifi != null) wifi.setWifiEnabled(enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public boolean getBluetoothState() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter, or a permission error, reads as off.
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Apps targeting API 33 or later can't switch Bluetooth; enable/disable then return false.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void setBluetoothState(boolean enabled) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return;
            // enable and disable only start an asynchronous change, so getBluetoothState called
            // right afterwards may still report the old state.
            if (enabled) adapter.enable();
            else adapter.disable();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean getAutorotationState() {
        // Any value other than 1 counts as off, including a missing setting, which reads as 0.
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Needs the write-settings permission.
     */
    public void setAutorotationState(boolean enabled) {
        try {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * One of AudioManager.RINGER_MODE_SILENT, RINGER_MODE_VIBRATE, RINGER_MODE_NORMAL.
     */
    public int getSoundMode() {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service the mode reads as normal.
        return audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
    }

    /**
     * Switching into or out of silent needs Do Not Disturb access from API 24.
     */
    public void setSoundMode(int mode) {
        try {
            AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The mode is passed on unchecked and is expected to be one of the values getSoundMode
            // returns.
            if (audio != null) audio.setRingerMode(mode);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
