/*
 * Identifies an app component for one user and serves as a map key, so equals and hashCode both
 * cover the component and the user. The hash is computed once in each constructor, which holds
 * only because both fields are final. toString writes the user's hash code after "#", and the
 * string constructor looks that number up among the current profiles.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.compat.UserManagerCompat;

import java.util.Arrays;

/**
 * A component together with the user it belongs to. The string form,
 * "package/class#userId", is what the launcher stores in its preferences; the (Context, String)
 * constructor reads it back.
 */
public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandle user;

    private final int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
        // Arrays.hashCode accepts null entries, so a key whose user is null still gets a hash.
        mHashCode = Arrays.hashCode(new Object[]{componentName, user});
    }

    /**
     * Reads the string form. Without a "#" part the key is for the current user. A user id that
     * is not among the current profiles (a removed work profile) gives a null user, which
     * matches no app.
     */
    public ComponentKey(Context context, String componentKeyStr) {
        // The part before the first "#" is the flattened component, and the part after it must be
        // a decimal integer or parseInt throws NumberFormatException. Example: "pkg/.Main#10"
        // gives component "pkg/.Main" and user id 10.
        final int userDelimiterIndex = componentKeyStr.indexOf("#");
        if (userDelimiterIndex != -1) {
            final int userId = Integer.parseInt(componentKeyStr.substring(userDelimiterIndex + 1));
            UserHandle found = null;
            // The loop does not stop at a match, so if several profiles match, the last one wins.
            for (UserHandle profile : UserManagerCompat.getInstance(context).getUserProfiles()) {
                if (profile.hashCode() == userId) {
                    found = profile;
                }
            }
            componentName = ComponentName.unflattenFromString(componentKeyStr.substring(0, userDelimiterIndex));
            user = found;
        } else {
            componentName = ComponentName.unflattenFromString(componentKeyStr);
            user = Process.myUserHandle();
        }
        mHashCode = Arrays.hashCode(new Object[]{componentName, user});
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        final ComponentKey other = (ComponentKey) o;
        // The user comparison is written out so that two null users count as equal.
        return other.componentName.equals(componentName)
                && (user == null ? other.user == null : user.equals(other.user));
    }

    /**
     * "package/class#userId". A UserHandle's hash code is its user id.
     */
    @Override
    public String toString() {
        final String component = componentName.flattenToString();
        // A null user writes no "#" part, so reading that string back gives the current user, not
        // null.
        return user == null ? component : component + "#" + user.hashCode();
    }
}
