/*
 * Implements SourceDao on a RoomDatabase. The constructor prepares an insert adapter and a
 * reusable delete statement once, and each method binds its url argument to a statement and runs
 * it. ThemesDatabase_Impl.sourceDao creates one instance and reuses it.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data access for the `sources` table, written in the style of Room's generated code. Every
 * write runs in its own transaction, and every read closes its cursor and returns its pooled
 * statement in a finally block.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SourceDao_Impl implements SourceDao {
    // Every statement and transaction of this DAO goes through this database.
    private final RoomDatabase __db;

    // INSERT OR REPLACE: a stored row with the same url is replaced.
    private final EntityInsertionAdapter __insertionAdapterOfSource;

    // Compiled once and shared between calls. Each call takes it with acquire and hands it back
    // with release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteOfUrl;

    public SourceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSource = new EntityInsertionAdapter<Source>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sources`(`url`,`time`,`deleted`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Source value) {
                // A null url binds NULL, and the NOT NULL primary key of the table then makes the
                // insert fail.
                if (value.getUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrl());
                }
                stmt.bindLong(2, value.getTime());
                // The boolean is stored as 1 or 0.
                final int _tmp;
                _tmp = value.isDeleted() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        this.__preparedStmtOfDeleteOfUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM sources WHERE url = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertSource(Source source) {
        // The insert runs in its own transaction, so the row is either fully written or not at
        // all.
        __db.beginTransaction();
        try {
            __insertionAdapterOfSource.insert(source);
            // Without this mark, endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // A source that is not stored reads as 0, so any listed time is newer.
    @Override
    public long getSourceTime(String url) {
        final String _sql = "SELECT time FROM sources WHERE url = ?";
        // Takes a pooled query with one argument slot. It is handed back in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQL never matches url = NULL, so a null url reads as 0.
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            // Only the first row is read. Because url is the primary key, at most one row can
            // exist.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteOfUrl(String url) {
        // The statement is released in the finally block after endTransaction, so it returns to
        // the share even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfUrl.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (url == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, url);
            }
            // The count of removed rows is discarded, so deleting a url that is not stored is not
            // an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOfUrl.release(_stmt);
        }
    }
}
