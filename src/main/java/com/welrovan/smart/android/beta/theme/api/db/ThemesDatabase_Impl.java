/*
 * createOpenHelper wires a RoomOpenHelper delegate. Its callbacks create or drop the tables,
 * notify the registered callbacks, and compare the schema on disk with the expected one each time
 * the database opens. createInvalidationTracker names the two observed tables, clearAllTables
 * empties both, and themesDao and sourceDao each create one DAO lazily. The identity hash passed
 * to RoomOpenHelper must equal the one stored in room_master_table, or Room refuses to open an
 * existing file.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link ThemesDatabase}, written in the style of Room's generated
 * code. Room.databaseBuilder finds this class by name. It creates, opens and validates the schema
 * (version 1: tables `themes` and `sources`) and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemesDatabase_Impl extends ThemesDatabase {
    // volatile, so the unlocked first check in themesDao sees only a fully constructed DAO.
    private volatile ThemesDao _themesDao;

    private volatile SourceDao _sourceDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The delegate carries schema version 1, which must equal the version in @Database for
        // RoomOpenHelper to decide whether a migration is needed.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // The column order matches the insert statements of the DAOs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `themes` (`package_name` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT, `thumb` TEXT, `downloads` INTEGER NOT NULL, `rating` REAL NOT NULL, `ratio` REAL NOT NULL, `time` INTEGER NOT NULL, `url` TEXT, `icon` TEXT, `promo` TEXT, `source` TEXT, `tags` TEXT, `screens` TEXT, `target` TEXT, `colors` TEXT, PRIMARY KEY(`package_name`))");
                // The boolean deleted column is an INTEGER holding 1 or 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS `sources` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`url`))");
                // Room's bookkeeping table, which holds the identity hash of the schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity, which later opens compare with the hash passed to
                // RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3dc1057cba321aff0b49dd5995d0b94')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs on a destructive migration. Both tables are dropped and the callbacks are
                // told, after which Room recreates the tables through createAllTables.
                db.execSQL("DROP TABLE IF EXISTS `themes`");
                db.execSQL("DROP TABLE IF EXISTS `sources`");
                // The callback list is read once into a local, and that local is both checked and
                // iterated.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs only when the database file is first created, after createAllTables.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The open database is set before the invalidation tracker is initialised on it
                // and before the callbacks run, so both find a usable database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Drops full-text sync triggers before a migration. Neither table is a full-text
                // table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            // Compares the tables found on disk with the ones the entities describe.
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Expects sixteen columns. Each Column gives the name, the SQL type, the NOT NULL
                // flag, the position in the primary key (0 means not part of it), the default
                // value, and the origin.
                final HashMap<String, TableInfo.Column> _columnsThemes = new HashMap<String, TableInfo.Column>(16);
                // package_name is NOT NULL and is the only primary key column, at position 1.
                _columnsThemes.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Reference fields such as name are nullable, while primitive fields such as
                // version above are NOT NULL.
                _columnsThemes.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("downloads", new TableInfo.Column("downloads", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("rating", new TableInfo.Column("rating", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("ratio", new TableInfo.Column("ratio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("promo", new TableInfo.Column("promo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("screens", new TableInfo.Column("screens", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("target", new TableInfo.Column("target", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsThemes.put("colors", new TableInfo.Column("colors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysThemes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesThemes = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoThemes = new TableInfo("themes", _columnsThemes, _foreignKeysThemes, _indicesThemes);
                // A missing or extra column, a different type or a different nullability makes the
                // table found on disk unequal to the expected one.
                final TableInfo _existingThemes = TableInfo.read(db, "themes");
                if (!_infoThemes.equals(_existingThemes)) {
                    // Returning false makes Room fail the open with this message, which lists the
                    // expected table and the one found.
                    return new RoomOpenHelper.ValidationResult(false, "themes(com.welrovan.smart.android.beta.theme.api.db.ThemeEntity).\n"
                            + " Expected:\n" + _infoThemes + "\n"
                            + " Found:\n" + _existingThemes);
                }
                // The sources table should have three columns, with url as the only primary key
                // column.
                final HashMap<String, TableInfo.Column> _columnsSources = new HashMap<String, TableInfo.Column>(3);
                _columnsSources.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSources.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSources.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSources = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSources = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSources = new TableInfo("sources", _columnsSources, _foreignKeysSources, _indicesSources);
                final TableInfo _existingSources = TableInfo.read(db, "sources");
                if (!_infoSources.equals(_existingSources)) {
                    return new RoomOpenHelper.ValidationResult(false, "sources(com.welrovan.smart.android.beta.theme.api.db.Source).\n"
                            + " Expected:\n" + _infoSources + "\n"
                            + " Found:\n" + _existingSources);
                }
                // Both tables match, so the open goes on.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f3dc1057cba321aff0b49dd5995d0b94", "f3dc1057cba321aff0b49dd5995d0b94");
        // The helper configuration takes its context and file name from the builder's
        // configuration and uses the callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory set on the builder creates the SQLite helper, and Room uses the framework
        // helper unless another factory is set.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text shadow tables and no views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only changes to themes and sources are tracked for observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "themes","sources");
    }

    @Override
    public void clearAllTables() {
        // Rejects a call from the main thread unless the builder allowed main-thread queries,
        // which ThemesDatabase's builder does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both tables are emptied in one transaction, so either both are cleared or neither
            // is.
            _db.execSQL("DELETE FROM `themes`");
            _db.execSQL("DELETE FROM `sources`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves the WAL content into the main file before VACUUM reclaims the
            // freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Converters has only static methods, so no DAO needs a converter instance supplied to the
    // builder.
    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ThemesDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SourceDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migrations, so both the spec set and the migration list stay empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public ThemesDao themesDao() {
        // Once the DAO exists, this path returns it without taking the lock.
        if (_themesDao != null) {
            return _themesDao;
        } else {
            synchronized(this) {
                // The check is repeated under the lock, so concurrent first callers share a single
                // ThemesDao_Impl.
                if(_themesDao == null) {
                    _themesDao = new ThemesDao_Impl(this);
                }
                return _themesDao;
            }
        }
    }

    @Override
    public SourceDao sourceDao() {
        if (_sourceDao != null) {
            return _sourceDao;
        } else {
            synchronized(this) {
                // This follows the same double check as themesDao, so there is only one
                // SourceDao_Impl per database.
                if(_sourceDao == null) {
                    _sourceDao = new SourceDao_Impl(this);
                }
                return _sourceDao;
            }
        }
    }
}
