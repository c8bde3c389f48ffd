package com.welrovan.smart.android.beta.lock;

/**
 * Device-admin component of the app. Its only policy is force-lock (res/xml/device_admin.xml),
 * which the lock gesture needs for DevicePolicyManager.lockNow(); LauncherAction checks and
 * removes it through this class's ComponentName.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
