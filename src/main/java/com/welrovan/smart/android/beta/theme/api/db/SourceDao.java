/*
 * Room interface for storing, reading and removing source entries by their url. SourceDao_Impl
 * implements it.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Data access for the sources table.
 */
@Dao
public interface SourceDao {

    /**
     * REPLACE turns this into an upsert keyed on url.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSource(Source source);

    /**
     * The stored time in seconds, or 0 when the source is not stored.
     */
    @Query("SELECT time FROM sources WHERE url = :url")
    long getSourceTime(String url);

    /**
     * When no row has the given url, this deletes nothing and raises no error.
     */
    @Query("DELETE FROM sources WHERE url = :url")
    void deleteOfUrl(String url);
}
