/*
 * Implements ThemesDao over a Room database with one table, themes, whose sixteen columns map
 * one-to-one onto ThemeEntity properties. The constructor builds every write statement once: a
 * replace-on-conflict insert, an ignore-on-conflict insert, an ignore-on-conflict update keyed by
 * package_name, and one shared delete. Each write method wraps its statement in its own database
 * transaction. Each read acquires a pooled RoomSQLiteQuery, binds its arguments, copies each
 * Cursor row into a new ThemeEntity, and closes the cursor and releases the query in a finally
 * block. The four list-valued properties are turned into strings by Converters.saveList when
 * written and rebuilt by Converters.restoreList when read, so those two must agree on one format.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the database handle and the pre-built write statements in final fields and holds no other
 * state between calls, so each DAO call only binds values and executes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemesDao_Impl implements ThemesDao {
    // Database that every adapter, shared statement and read query below is bound to; it supplies
    // the transactions used by the write methods and runs the read queries.
    private final RoomDatabase __db;

    // Replace-on-conflict inserter, used by insertTheme and insertOrUpdateThemes, so an incoming
    // entity overwrites a stored row it collides with.
    private final EntityInsertionAdapter __insertionAdapterOfThemeEntity;

    // Ignore-on-conflict inserter with the same column binding, used only by insertThemes, so an
    // incoming entity that collides with a stored row is dropped and the stored row is kept.
    private final EntityInsertionAdapter __insertionAdapterOfThemeEntity_1;

    // Updater that matches rows by package_name; used only by updateTheme.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfThemeEntity;

    // Delete statement reused by deleteOfSource, which acquires it and releases it on every call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteOfSource;

    // Builds the three entity adapters and the delete statement once, against the given database,
    // so later calls reuse them instead of building SQL again.
    public ThemesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Inserter with REPLACE semantics. The column list in createQuery fixes the placeholder
        // positions that bind must fill, 1 through 16, in the same order.
        this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
            @Override
            public String createQuery() {
                // When the new row collides with an existing one on a unique key, SQLite's REPLACE
                // deletes the old row and inserts the new one. Every column then takes the
                // incoming values: re-inserting package_name "x" with version 3 over a stored
                // version 2 leaves one row, with version 3.
                return "INSERT OR REPLACE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
                // A null String property is bound as SQL NULL through bindNull, because bindString
                // does not accept null. The same branch is repeated for every nullable String
                // column below.
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                // version has no null check and is bound directly as a long, so this column always
                // receives a number.
                stmt.bindLong(2, value.getVersion());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumb());
                }
                // downloads and, two lines later, time are bound directly as longs, like version.
                // Both columns drive the ORDER BY used by the list queries.
                stmt.bindLong(5, value.getDownloads());
                // rating and ratio are bound as double values with no null branch.
                stmt.bindDouble(6, value.getRating());
                stmt.bindDouble(7, value.getRatio());
                stmt.bindLong(8, value.getTime());
                if (value.getUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUrl());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIcon());
                }
                if (value.getPromo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPromo());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSource());
                }
                final String _tmp;
                // A list cannot be bound directly, so Converters.saveList flattens tags into one
                // string; whenever the converter yields null, the column gets SQL NULL instead.
                _tmp = Converters.saveList(value.getTags());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                final String _tmp_1;
                // Screens go to placeholder 14 through the same converter. Moving these blocks
                // without changing the column order in createQuery would store each list in
                // another list's column.
                _tmp_1 = Converters.saveList(value.getScreens());
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_1);
                }
                final String _tmp_2;
                // Target list goes to placeholder 15, with the same null handling as tags.
                _tmp_2 = Converters.saveList(value.getTarget());
                if (_tmp_2 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_2);
                }
                final String _tmp_3;
                // Colors list fills the last placeholder, 16, which matches the last column in the
                // INSERT column list.
                _tmp_3 = Converters.saveList(value.getColors());
                if (_tmp_3 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_3);
                }
            }
        };
        // Inserter with IGNORE semantics. Its binding is position-for-position the same as the
        // replace inserter's; only the conflict clause in the SQL differs.
        this.__insertionAdapterOfThemeEntity_1 = new EntityInsertionAdapter<ThemeEntity>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that would break a constraint and raises no error. In a
                // batch the other rows are still written: inserting x and y when x already exists
                // adds only y and leaves the stored x unchanged.
                return "INSERT OR IGNORE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
                // Any column added to the table must be added here, in the replace inserter and in
                // the update adapter, at matching positions in both the SQL and bind. Otherwise
                // the statements and the table fall out of step.
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                // As in the replace inserter, version is bound directly with no null branch.
                stmt.bindLong(2, value.getVersion());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumb());
                }
                stmt.bindLong(5, value.getDownloads());
                // rating and ratio use the same double binding as in the replace inserter.
                stmt.bindDouble(6, value.getRating());
                stmt.bindDouble(7, value.getRatio());
                stmt.bindLong(8, value.getTime());
                if (value.getUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUrl());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIcon());
                }
                if (value.getPromo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPromo());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSource());
                }
                final String _tmp;
                // Tags use the same converter and null rule as the replace inserter, so rows
                // written by either inserter store their lists in the same format.
                _tmp = Converters.saveList(value.getTags());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Converters.saveList(value.getScreens());
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Converters.saveList(value.getTarget());
                if (_tmp_2 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_2);
                }
                final String _tmp_3;
                // Colors fill placeholder 16, again the last position in this adapter's column
                // list.
                _tmp_3 = Converters.saveList(value.getColors());
                if (_tmp_3 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_3);
                }
            }
        };
        // Updater that rewrites all sixteen columns of the row whose package_name equals the
        // entity's package_name.
        this.__updateAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR IGNORE leaves the row as it was, instead of failing, when the new
                // values would break a constraint. The statement has 17 placeholders: 16 SET
                // values, then the WHERE key.
                return "UPDATE OR IGNORE `themes` SET `package_name` = ?,`version` = ?,`name` = ?,`thumb` = ?,`downloads` = ?,`rating` = ?,`ratio` = ?,`time` = ?,`url` = ?,`icon` = ?,`promo` = ?,`source` = ?,`tags` = ?,`screens` = ?,`target` = ?,`colors` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
                // Placeholder 1 sets package_name to the same value that placeholder 17 matches in
                // WHERE, so an update never changes a row's key.
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                stmt.bindLong(2, value.getVersion());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumb());
                }
                stmt.bindLong(5, value.getDownloads());
                // rating and ratio are rewritten on each update like every other column; there is
                // no partial update, so any property left unset on the entity overwrites the
                // stored value.
                stmt.bindDouble(6, value.getRating());
                stmt.bindDouble(7, value.getRatio());
                stmt.bindLong(8, value.getTime());
                if (value.getUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUrl());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIcon());
                }
                if (value.getPromo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPromo());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSource());
                }
                final String _tmp;
                // The list columns are serialized exactly as on insert, so a row read back,
                // changed and written again keeps the same storage format.
                _tmp = Converters.saveList(value.getTags());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = Converters.saveList(value.getScreens());
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = Converters.saveList(value.getTarget());
                if (_tmp_2 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = Converters.saveList(value.getColors());
                if (_tmp_3 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_3);
                }
                // Placeholder 17 is the WHERE key. A null packageName binds NULL, and because
                // package_name = NULL is never true in SQL, no row is updated.
                if (value.getPackageName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPackageName());
                }
            }
        };
        // Delete statement with one placeholder, filled on each call to deleteOfSource.
        this.__preparedStmtOfDeleteOfSource = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose source equals the argument by plain equality, with no
                // wildcards.
                final String _query = "DELETE FROM themes WHERE source=?";
                return _query;
            }
        };
    }

    // Writes one entity through the replace inserter inside its own transaction.
    @Override
    public void insertTheme(ThemeEntity entity) {
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is never reached, so endTransaction rolls
            // the write back and the exception goes on to the caller.
            __insertionAdapterOfThemeEntity.insert(entity);
            // Marking the transaction successful must come after the write and before
            // endTransaction; without it the transaction is rolled back when it ends.
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction in finally ends the transaction on every path, and it commits only if
            // the transaction was marked successful.
            __db.endTransaction();
        }
    }

    // Inserts a batch through the ignore inserter in one transaction, so conflicting rows are
    // skipped and the rest are committed together. If any insert throws, the whole batch is rolled
    // back. An empty list commits an empty transaction and changes nothing.
    @Override
    public void insertThemes(List<ThemeEntity> entities) {
        __db.beginTransaction();
        try {
            // The ignore inserter is used here, not the replace inserter, so a stored theme with
            // the same key is never overwritten by this method.
            __insertionAdapterOfThemeEntity_1.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Same batch shape as insertThemes but through the replace inserter. Each incoming entity
    // overwrites the stored row it collides with, and when two entities in the list collide with
    // each other the later one wins.
    @Override
    public void insertOrUpdateThemes(List<ThemeEntity> entities) {
        __db.beginTransaction();
        try {
            // This call differs from insertThemes only in the adapter it uses; the transaction
            // handling around it is the same.
            __insertionAdapterOfThemeEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites the stored row that matches the entity's package_name, inside a transaction. When
    // no row matches, nothing changes and no error is raised.
    @Override
    public void updateTheme(ThemeEntity entity) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows affected, but updateTheme returns nothing, so
            // callers cannot tell whether a row matched.
            __updateAdapterOfThemeEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes every row with the given source and returns how many were removed: 2 when two stored
    // themes share that source, 0 when none do.
    @Override
    public int deleteOfSource(String source) {
        // The shared statement is acquired before the transaction begins and released last in
        // finally, after endTransaction, so it is handed back for reuse even when execution
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfSource.acquire();
        __db.beginTransaction();
        try {
            // The statement has a single placeholder, so index 1 is the only position bound.
            int _argIndex = 1;
            // A null source binds SQL NULL; source = NULL never matches, so the call deletes
            // nothing and returns 0.
            if (source == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, source);
            }
            // executeUpdateDelete returns the number of rows this statement removed, and that
            // count becomes the method's result.
            final int _result = _stmt.executeUpdateDelete();
            // The result is computed before the transaction is marked successful; if execution
            // throws, endTransaction rolls the delete back and nothing is returned.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Release follows endTransaction, so the statement is handed back only after the
            // transaction has ended.
            __preparedStmtOfDeleteOfSource.release(_stmt);
        }
    }

    // Returns every stored theme, largest time first, and for equal time fewer downloads first.
    // Rows (time 9, downloads 1), (time 5, downloads 10) and (time 5, downloads 3) come back as
    // 9/1, then 5/3, then 5/10. An empty table gives an empty list, not null.
    @Override
    public List<ThemeEntity> getAllThemes() {
        final String _sql = "SELECT * from themes ORDER BY time DESC, downloads ASC";
        // The second argument to acquire is the number of bind arguments, zero here. The pooled
        // query object must be released after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The read runs with no explicit transaction, unlike the write methods above.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once per query, not once per row.
            // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks a named
            // column, so a table without any of these sixteen columns fails here, before any row
            // is read.
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            // getCount only sets the list's starting capacity; the list can still grow past it.
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            // A fresh cursor is positioned before the first row, so moveToNext visits each row
            // exactly once and the loop body never runs on an empty result.
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                // getString returns null for a NULL column, so the String properties of the entity
                // can come back null, matching the null binding on write.
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                // The numeric columns are read with getLong and getDouble, the same types their
                // values were bound with on write.
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                // restoreList rebuilds the tags list from its stored string. It receives null when
                // the column is NULL, so its own handling of null decides what setTags gets.
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                // Screens, target and colors are restored the same way; each must use the same
                // converter as the write side, or lists will not round-trip.
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                // Rows are added in cursor order, which is the ORDER BY order, so the returned
                // list keeps the time and downloads ordering.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws, so
            // neither is left open.
            _cursor.close();
            _statement.release();
        }
    }

    // Search in which a row matches when its stored tags string matches the upper-cased GLOB
    // pattern in queryTag, or when package_name or name matches the LIKE pattern in queryLike. No
    // wildcards are added here, so callers supply them, such as "*dark*" and "%dark%".
    @Override
    public List<ThemeEntity> searchTheme(String queryTag, String queryLike) {
        // GLOB is case-sensitive and UPPER(?) upper-cases the pattern, so "*dark*" becomes
        // "*DARK*" and matches only upper-case text in the tags string. SQLite's LIKE ignores case
        // for ASCII letters by default, so "%Dark%" matches a name containing "dark". The three
        // tests are joined by OR.
        final String _sql = "SELECT * from themes WHERE tags GLOB UPPER(?) OR package_name LIKE ? OR name LIKE ? ORDER BY time DESC, downloads ASC";
        // Three placeholders: the tag pattern, then the same queryLike value twice, once for
        // package_name and once for name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null queryTag binds NULL; GLOB against NULL is never true, so only the LIKE tests can
        // match.
        if (queryTag == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, queryTag);
        }
        // queryLike is bound at position 2 and again at 3 because the SQL tests it against two
        // columns. When it is null, both LIKE tests fail and only the tag test can match.
        _argIndex = 2;
        if (queryLike == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, queryLike);
        }
        _argIndex = 3;
        if (queryLike == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, queryLike);
        }
        // The query runs only after all three positions are bound; an unbound position would be
        // treated as NULL.
        final Cursor _cursor = __db.query(_statement);
        try {
            // The column lookup and row copy below follow the same sequence as getAllThemes, so a
            // column added to ThemeEntity needs the same change in each such block.
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            // The result list is never null; no matches gives an empty list.
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                // Tags are restored into a list for the entity even though the match was made
                // against the stored string form.
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                // The loop ends once moveToNext returns false after the last matching row.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs in finally here too, closing the cursor and releasing the query on
            // every path.
            _cursor.close();
            _statement.release();
        }
    }

    // Exact match on name with no wildcards. Several themes may share a name, so a list is
    // returned in the usual time and downloads order. A null name binds NULL, matches nothing, and
    // gives an empty list.
    @Override
    public List<ThemeEntity> searchThemeByName(String name) {
        final String _sql = "SELECT * from themes WHERE name = ? ORDER BY time DESC, downloads ASC";
        // One bind argument is reserved in the pooled query object, for the name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        // The cursor holds only rows whose name equals the argument, so the copy below runs once
        // per such row.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            // Each matching row becomes a new ThemeEntity, built the same way as in the other list
            // queries.
            while (_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                // Each row's lists are rebuilt through Converters.restoreList, as in the other
                // queries.
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released before control returns to the caller, on
            // both normal and exceptional exit.
            _cursor.close();
            _statement.release();
        }
    }

    // Filters by a raw GLOB pattern from the caller, with nothing added: "NEW" matches only a tags
    // string equal to "NEW", while "*NEW*" matches any tags string that contains it. GLOB is
    // case-sensitive, and *, ? and [ in the argument act as pattern syntax.
    @Override
    public List<ThemeEntity> getTagThemes(String tag) {
        final String _sql = "SELECT * from themes WHERE tags GLOB ? ORDER BY time DESC, downloads ASC";
        // Unlike searchTheme, the pattern is not upper-cased, so the caller's text must match the
        // stored case.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null tag binds NULL, and GLOB against NULL is never true, so the result is an empty
        // list.
        if (tag == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tag);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            // Capacity comes from the number of matching rows; no matches gives an empty list.
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                // The returned entity's tags list is the restored form of the same string the GLOB
                // was tested against.
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Same finally cleanup as the other list queries: close the cursor, then release the
            // pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    // Fixed filter with no bound arguments: returns every row whose tags string contains RECOM
    // anywhere, in the usual order.
    @Override
    public List<ThemeEntity> getNotificationsThemes() {
        // The pattern is a substring test on the whole serialized tags string, so RECOM inside a
        // longer tag also matches, and the test is case-sensitive.
        final String _sql = "SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // No bind calls come before the query, because the pattern is part of the SQL text.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                // Rows are appended in ORDER BY order.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Fixed filter that returns rows whose tags string contains PROMO, by the same substring GLOB
    // rule as the RECOM query.
    @Override
    public List<ThemeEntity> getPromoThemes() {
        // The match is on the tags column, not the separate promo column; the promo value is only
        // copied onto the entity.
        final String _sql = "SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                // The promo column plays no part in the filter here; it is only copied like every
                // other column.
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Fixed filter that returns rows whose tags string contains TOP anywhere, newest time first.
    @Override
    public List<ThemeEntity> getTopThemes() {
        // Because the test is a substring match, text such as STOP or TOPIC in the tags string
        // also matches.
        final String _sql = "SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                // Every matching row is copied in full; there is no limit on how many rows are
                // returned.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Fixed filter that returns rows whose tags string contains NEW, ordered by the time column's
    // value, not by when rows were inserted.
    @Override
    public List<ThemeEntity> getNewThemes() {
        // The filter reads only the tags column; the time column plays no part in choosing rows,
        // only in ordering them.
        final String _sql = "SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ThemeEntity _item;
                _item = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _item.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _item.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _item.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _item.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                _tmpTags = Converters.restoreList(_tmp);
                _item.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _item.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _item.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _item.setColors(_tmpColors);
                // Each entity is added after all sixteen properties have been set.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing happens in finally even when a converter call above throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up one theme by exact package_name and returns null when no row matches. The query has
    // no ORDER BY, so if more than one row matched, which one comes first is not fixed.
    @Override
    public ThemeEntity getThemeByPackage(String packageName) {
        final String _sql = "SELECT * from themes where package_name=?";
        // One bind argument for the package name.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null packageName binds NULL, matches no row, and makes the method return null.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
            final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
            final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
            final ThemeEntity _result;
            // moveToFirst returns false on an empty cursor, which leads to the null branch instead
            // of building an entity; any further rows are not read.
            if(_cursor.moveToFirst()) {
                // The entity is built straight into _result, not added to a list, because at most
                // one row is used.
                _result = new ThemeEntity();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.setPackageName(_tmpPackageName);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _result.setVersion(_tmpVersion);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _result.setThumb(_tmpThumb);
                final long _tmpDownloads;
                _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
                _result.setDownloads(_tmpDownloads);
                final double _tmpRating;
                _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                _result.setRating(_tmpRating);
                final double _tmpRatio;
                _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
                _result.setRatio(_tmpRatio);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _result.setUrl(_tmpUrl);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _result.setIcon(_tmpIcon);
                final String _tmpPromo;
                _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
                _result.setPromo(_tmpPromo);
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _result.setSource(_tmpSource);
                final List<String> _tmpTags;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTags);
                // Lists are restored the same way as in the list queries, so a single theme read
                // here matches the same theme read through getAllThemes.
                _tmpTags = Converters.restoreList(_tmp);
                _result.setTags(_tmpTags);
                final List<String> _tmpScreens;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
                _tmpScreens = Converters.restoreList(_tmp_1);
                _result.setScreens(_tmpScreens);
                final List<String> _tmpTarget;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
                _tmpTarget = Converters.restoreList(_tmp_2);
                _result.setTarget(_tmpTarget);
                final List<String> _tmpColors;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfColors);
                _tmpColors = Converters.restoreList(_tmp_3);
                _result.setColors(_tmpColors);
            } else {
                // Absence is signalled by null, not by an empty entity, so callers must check
                // before use.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released before the single entity or null is
            // returned.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the raw stored tags strings, one per row with no ORDER BY, without passing them
    // through Converters.restoreList. A row whose tags column is NULL adds a null entry.
    @Override
    public List<String> getTags() {
        final String _sql = "SELECT tags from themes";
        // No bind arguments; the query reads one column from every row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Only one column is selected, so index 0 is always tags and no lookup by name is
                // needed.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Lists the name column of every row, with no ORDER BY and with duplicates kept; rows with a
    // NULL name add null entries.
    @Override
    public List<String> getThemeNames() {
        final String _sql = "SELECT name from themes";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Index 0 is the only column in this result, the name.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Same cleanup as every read: close the cursor, then release the pooled query.
            _cursor.close();
            _statement.release();
        }
    }
}
