/*
 * Wraps the system UserManager in one lazily created, process-wide instance built from the
 * application context, and lists the user profiles whose apps the launcher shows.
 */
package com.android.launcher3.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

/**
 * The user profiles the launcher shows apps for (the owner and, for example, a work profile).
 */
public class UserManagerCompat {

    private static UserManagerCompat sInstance;

    private final UserManager mUserManager;

    /**
     * Synchronized on the class so that two first callers cannot build two instances.
     */
    public static UserManagerCompat getInstance(Context context) {
        synchronized (UserManagerCompat.class) {
            if (sInstance == null) {
                sInstance = new UserManagerCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * The current user and its managed profiles.
     */
    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }
}
