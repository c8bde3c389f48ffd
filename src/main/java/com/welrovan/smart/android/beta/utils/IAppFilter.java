/*
 * Callback contract deciding whether an app component should be shown for a given user profile.
 */
package com.welrovan.smart.android.beta.utils;

import android.content.ComponentName;
import android.os.UserHandle;

public interface IAppFilter {
    boolean shouldShowApp(final ComponentName app, final UserHandle user);
}
