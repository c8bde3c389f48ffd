/*
 * Stores the launcher's data in one SQLite database. Each URI's last path segment names the table
 * it reads or writes. query, insert, update and delete pass their arguments straight to
 * SQLiteDatabase. call only hands out fresh screen ids, counting up from the largest stored id.
 * The nested helper creates both tables on first open and adds the first screen.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherSettings.WorkspaceScreens;

/**
 * The launcher's database: the items on the desktop and in its folders, and the order of the
 * desktop screens (see LauncherSettings). A new database holds the first screen, id 0, and
 * leaves the flag EMPTY_DATABASE_CREATED in the launcher's preferences, so the model fills the
 * desktop on its first load.
 */
public class LauncherProvider extends ContentProvider {

    /**
     * A preference key, written by DatabaseHelper.onCreate and removed by
     * LauncherModel.forceReload.
     */
    public static final String EMPTY_DATABASE_CREATED = "EMPTY_DATABASE_CREATED";

    private static final String DATABASE_NAME = "launcher.db";

    private DatabaseHelper mOpenHelper;

    /**
     * The largest screen id handed out so far; read from the database on first use.
     */
    private long mMaxScreenId = -1;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause is applied. Selection, arguments and sort order go to
        // SQLite unchanged.
        return mOpenHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = mOpenHelper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives null here. Otherwise the new
        // row id is appended to the URI.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    /**
     * METHOD_NEW_SCREEN_ID puts a new screen id in EXTRA_VALUE. An id handed out is not handed out
     * again, even before a screen order that holds it is saved.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        // Any other method name gets null.
        if (!LauncherSettings.Settings.METHOD_NEW_SCREEN_ID.equals(method)) {
            return null;
        }
        // Below zero means the largest id has not been read yet. The query runs only on the first
        // call; after that the count lives in memory, under this method's lock.
        if (mMaxScreenId < 0) {
            mMaxScreenId = DatabaseUtils.longForQuery(mOpenHelper.getReadableDatabase(),
                    "SELECT MAX(" + WorkspaceScreens._ID + ") FROM " + WorkspaceScreens.TABLE_NAME, null);
        }
        final Bundle result = new Bundle();
        // Pre-incremented, so the id is always one past the largest handed out. A new database
        // holds screen 0, so the first call returns 1 and the next returns 2.
        result.putLong(LauncherSettings.Settings.EXTRA_VALUE, ++mMaxScreenId);
        return result;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            // Version 1, so SQLiteOpenHelper calls onCreate once, for a database file that does
            // not exist yet.
            super(context, DATABASE_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns are the ones LauncherSettings.Favorites names. _id is the INTEGER
            // PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " (" + Favorites._ID + " INTEGER PRIMARY KEY, "
                    + Favorites.TITLE + " TEXT, " + Favorites.INTENT + " TEXT, " + Favorites.CONTAINER + " INTEGER, "
                    + Favorites.SCREEN + " INTEGER, " + Favorites.CELLX + " INTEGER, " + Favorites.CELLY + " INTEGER, "
                    + Favorites.SPANX + " INTEGER, " + Favorites.SPANY + " INTEGER, " + Favorites.ITEM_TYPE + " INTEGER, "
                    + Favorites.PROFILE_ID + " INTEGER)");
            db.execSQL("CREATE TABLE " + WorkspaceScreens.TABLE_NAME + " (" + WorkspaceScreens._ID + " INTEGER PRIMARY KEY, "
                    + WorkspaceScreens.SCREEN_RANK + " INTEGER)");
            // The desktop always starts with screen 0 at rank 0.
            final ContentValues firstScreen = new ContentValues();
            firstScreen.put(WorkspaceScreens._ID, 0);
            firstScreen.put(WorkspaceScreens.SCREEN_RANK, 0);
            db.insert(WorkspaceScreens.TABLE_NAME, null, firstScreen);
            // commit writes the flag before onCreate returns, rather than later in the background
            // as apply would.
            Utilities.getPrefs(mContext).edit().putBoolean(EMPTY_DATABASE_CREATED, true).commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
