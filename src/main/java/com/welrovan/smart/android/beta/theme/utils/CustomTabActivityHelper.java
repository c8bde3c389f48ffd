/*
 * Opens a URI in a Custom Tab of the device's Custom Tabs browser, or reports that none exists.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens pages in a Custom Tab when the device has a browser that offers one.
 */
public class CustomTabActivityHelper {

    /**
     * Returns true when no Custom Tab was opened, so the caller shows the page itself.
     */
    public static boolean openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        // With a null package list, the library looks for the default browser or any installed
        // browser that supports Custom Tabs, and returns null when it finds none.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return true;
        }
        // Pins the intent to the browser that was found, so the tab opens there and no app chooser
        // is shown.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
        return false;
    }
}
