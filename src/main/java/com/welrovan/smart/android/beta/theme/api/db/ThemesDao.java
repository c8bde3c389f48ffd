/*
 * Room interface for the themes table. It offers inserts under three conflict policies, deletion
 * by source list, and reads that filter by tag, name or package. The tag filters match the JSON
 * text that Converters writes into the tags column.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Data access for the themes table. Every list comes newest first, and themes of the same time
 * with fewer downloads first.
 */
@Dao
public interface ThemesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTheme(ThemeEntity entity);

    /**
     * IGNORE keeps any row already stored with the same package_name and adds only new packages.
     * insertOrUpdateThemes overwrites those rows instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertThemes(List<ThemeEntity> entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateThemes(List<ThemeEntity> entities);

    /**
     * Matches the row by package_name. An entity that has no stored row changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    void updateTheme(ThemeEntity entity);

    /**
     * Returns the number of themes removed.
     */
    @Query("DELETE FROM themes WHERE source=:source")
    int deleteOfSource(String source);

    @Query("SELECT * from themes ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getAllThemes();

    /**
     * queryTag is a GLOB pattern for a quoted tag, queryLike a LIKE pattern for the package or the
     * name; the caller supplies the wildcards.
     */
    @Query("SELECT * from themes WHERE tags GLOB UPPER(:queryTag) OR package_name LIKE :queryLike OR name LIKE :queryLike ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchTheme(String queryTag, String queryLike);

    @Query("SELECT * from themes WHERE name = :name ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchThemeByName(String name);

    /**
     * GLOB is case-sensitive, and this pattern is used exactly as given, without being uppercased.
     */
    @Query("SELECT * from themes WHERE tags GLOB :tag ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTagThemes(String tag);

    /**
     * This fixed pattern and the three below it have no quotes, so they match the text anywhere in
     * the array, including inside a longer tag.
     */
    @Query("SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNotificationsThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getPromoThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTopThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNewThemes();

    /**
     * Null when no theme has that package.
     */
    @Query("SELECT * from themes where package_name=:packageName")
    ThemeEntity getThemeByPackage(String packageName);

    /**
     * The stored tags text of every theme, one JSON array per row.
     */
    @Query("SELECT tags from themes")
    List<String> getTags();

    /**
     * Returns the names in table order without sorting. A theme with a NULL name gives a null
     * item.
     */
    @Query("SELECT name from themes")
    List<String> getThemeNames();
}
