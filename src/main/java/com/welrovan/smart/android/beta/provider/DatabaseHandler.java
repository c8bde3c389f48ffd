/*
 * Wraps a single SQLite file for the app, reached through a lazily created singleton. Its one
 * table holds at most one row, keyed by _id 1, with the package name of the applied theme;
 * setCurrentPackage overwrites that row.
 */
package com.welrovan.smart.android.beta.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database. It records the theme package currently applied.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "launcher_data.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CURRENT = "current_theme";
    private static final String KEY_PACKAGE = "package";

    private static DatabaseHandler sInstance;

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context, so the long-lived singleton doesn't keep the caller's
            // activity alive.
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CURRENT + " (_id INTEGER PRIMARY KEY, " + KEY_PACKAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and the stored package rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT);
        onCreate(db);
    }

    /**
     * Keeps a single row holding the applied theme package.
     */
    public void setCurrentPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put(KEY_PACKAGE, packageName);
        // With CONFLICT_REPLACE, a later call finds _id 1 taken and replaces that row, so the
        // table never grows past one row. getWritableDatabase runs onCreate on first use.
        getWritableDatabase().insertWithOnConflict(TABLE_CURRENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
