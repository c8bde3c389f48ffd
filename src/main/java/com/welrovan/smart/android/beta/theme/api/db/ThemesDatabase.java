/*
 * Declares the Room database of themes and sources. It hands out a single instance, built lazily
 * from the application context.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The local copy of the theme catalogue: the themes and the source lists they came from. One
 * instance per process.
 */
@Database(entities = {ThemeEntity.class, Source.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class ThemesDatabase extends RoomDatabase {

    // This is the file name inside the app's database directory. A different name would start from
    // an empty catalogue.
    private static final String DATABASE_NAME = "themes.db";

    // volatile, so the double-checked lock in getInstance publishes only a fully built instance.
    private static volatile ThemesDatabase sInstance;

    public static ThemesDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemesDatabase.class) {
                // Checking again inside the lock stops two threads that both saw null from
                // building two databases. Using the application context keeps the instance from
                // holding on to an Activity.
                if (sInstance == null) {
                    // Some sync callbacks run their queries on the main thread, so those are
                    // allowed.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), ThemesDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract ThemesDao themesDao();

    public abstract SourceDao sourceDao();
}
