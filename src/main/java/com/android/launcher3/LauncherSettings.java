/*
 * Names the launcher database's tables, columns and constant values, and the URIs that reach them
 * through LauncherProvider. It also wraps the provider's call method for screen ids.
 */
package com.android.launcher3;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher database's contract (LauncherProvider): the desktop's items, the order of the
 * desktop screens, and the provider's methods. The last path segment of a URI names its table.
 */
public class LauncherSettings {

    public static final String AUTHORITY = "com.welrovan.smart.android.beta.settings";

    /**
     * The items on the desktop and in its folders, one row each.
     */
    public static final class Favorites {

        public static final String TABLE_NAME = "favorites";
        /**
         * The last segment equals TABLE_NAME, which LauncherProvider uses as the table to query.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        /**
         * The intent the item starts, as Intent.toUri(0) writes it.
         */
        public static final String INTENT = "intent";
        /**
         * CONTAINER_DESKTOP for an item on the desktop. Otherwise it is the _id of the folder row
         * holding the item, which is how LauncherModel's loader places it.
         */
        public static final String CONTAINER = "container";
        /**
         * A WorkspaceScreens _ID.
         */
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        /**
         * The serial number of the item's user.
         */
        public static final String PROFILE_ID = "profileId";

        public static final int CONTAINER_DESKTOP = -100;

        public static final int ITEM_TYPE_APPLICATION = 0;
        /**
         * LauncherModel's loader treats ITEM_TYPE_FOLDER as a folder and every other value as an
         * app shortcut.
         */
        public static final int ITEM_TYPE_FOLDER = 2;
    }

    /**
     * The desktop screens by their ids, in the order shown.
     */
    public static final class WorkspaceScreens {

        public static final String TABLE_NAME = "workspaceScreens";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String SCREEN_RANK = "screenRank";
    }

    /**
     * The provider's methods.
     */
    public static final class Settings {

        /**
         * Its last segment names no table: call uses only the method name.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

        /**
         * Hands out a screen id that no screen has yet.
         */
        public static final String METHOD_NEW_SCREEN_ID = "generate_new_screen_id";

        /**
         * The key of a method's result.
         */
        public static final String EXTRA_VALUE = "value";

        /**
         * Sends no argument and no extras. For METHOD_NEW_SCREEN_ID the id is in the result under
         * EXTRA_VALUE; for other methods the provider returns null.
         */
        public static Bundle call(ContentResolver cr, String method) {
            return cr.call(CONTENT_URI, method, null, null);
        }
    }
}
