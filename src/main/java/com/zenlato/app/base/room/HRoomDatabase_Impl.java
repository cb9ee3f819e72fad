/*
 * Creates, drops and clears the tables, registers them for change tracking, and builds each DAO on
 * first request. Room calls createOpenHelper on first use. The version 10 delegate creates every
 * table in a new file and drops them all when Room rebuilds after a version change. TABLES drives
 * the drop, clear and tracking steps, so it must name exactly the tables that CREATE makes.
 */
package com.zenlato.app.base.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The database implementation Room's compiler would generate for {@link HRoomDatabase}: the schema
 * of its eleven entities at version 10, and the hand-kept DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HRoomDatabase_Impl extends HRoomDatabase {
    // Each name here must match a CREATE TABLE statement below; otherwise a drop, a clear or a
    // change notification misses that table or fails on it.
    private static final String[] TABLES = {"FollowUserId", "VideoId", "TopClassify", "MiddleClassify",
            "LowClassify", "SearchKey", "PushDelivery", "PushVideoComment", "PushVideoPraise",
            "PushVideoShare", "User"};

    // The statements run in this order inside createAllTables. The unique index on SearchKey.key
    // makes a second row with the same keyword a constraint conflict. The composite keys allow
    // repeated values in one column, for example the same vodId twice in PushVideoPraise when the
    // createTime differs.
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `FollowUserId` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))",
            "CREATE TABLE IF NOT EXISTS `VideoId` (`vodId` INTEGER NOT NULL, PRIMARY KEY(`vodId`))",
            "CREATE TABLE IF NOT EXISTS `TopClassify` (`id` INTEGER NOT NULL, `level` INTEGER NOT NULL, `name` TEXT NOT NULL, `checked` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `MiddleClassify` (`id` INTEGER NOT NULL, `level` INTEGER NOT NULL, `name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `LowClassify` (`id` INTEGER NOT NULL, `level` INTEGER NOT NULL, `parentId` INTEGER NOT NULL, `name` TEXT NOT NULL, `img` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `SearchKey` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchKey_key` ON `SearchKey` (`key`)",
            "CREATE TABLE IF NOT EXISTS `PushDelivery` (`refId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `img` TEXT NOT NULL, `see` INTEGER NOT NULL, PRIMARY KEY(`refId`))",
            "CREATE TABLE IF NOT EXISTS `PushVideoComment` (`refId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `createTime` TEXT NOT NULL, `commentId` INTEGER NOT NULL, `vodId` INTEGER NOT NULL, `vodImg` TEXT NOT NULL, `content` TEXT NOT NULL, `see` INTEGER NOT NULL, PRIMARY KEY(`commentId`))",
            "CREATE TABLE IF NOT EXISTS `PushVideoPraise` (`type` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `createTime` TEXT NOT NULL, `vodId` INTEGER NOT NULL, `vodImg` TEXT NOT NULL, `see` INTEGER NOT NULL, PRIMARY KEY(`vodId`, `createTime`))",
            "CREATE TABLE IF NOT EXISTS `PushVideoShare` (`type` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `createTime` TEXT NOT NULL, `vodId` INTEGER NOT NULL, `vodImg` TEXT NOT NULL, `content` TEXT NOT NULL, `see` INTEGER NOT NULL, PRIMARY KEY(`vodId`, `createTime`))",
            "CREATE TABLE IF NOT EXISTS `User` (`nickname` TEXT NOT NULL, `userId` INTEGER NOT NULL, `userImg` TEXT NOT NULL, `refId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `refId`))"
    };

    // Volatile, so a DAO built by one thread is fully visible to threads that read the field
    // outside the lock.
    private volatile UserDao _userDao;
    private volatile VideoDao _videoDao;
    private volatile ClassifyDao _classifyDao;
    private volatile SearchDao _searchDao;
    private volatile PushDao _pushDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Room compares version 10 with the version stored in the file. With the destructive
        // fallback in RoomClient, a mismatch drops every table and creates it again.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String sql : CREATE) {
                    _db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the invalidation tracker is set up, and the
                // tracker works on it. Builder callbacks see the database only after both steps.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(_db);
                    }
                }
            }
        }, "hroom-10", "hroom-10");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so every name in TABLES is observed directly.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Clearing blocks on disk I/O, so it is refused on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All tables are emptied in one transaction, so a failure partway leaves every row in
            // place.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, whether it succeeded or not. The WAL checkpoint and
            // VACUUM shrink the file, and VACUUM runs only when no outer transaction is still
            // open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao getUserDao() {
        // The lock is taken only while the field is still null, so later calls return the cached
        // DAO without locking. The other getters follow the same pattern.
        if (_userDao == null) {
            synchronized (this) {
                if (_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
            }
        }
        return _userDao;
    }

    @Override
    public VideoDao getVideoDao() {
        if (_videoDao == null) {
            synchronized (this) {
                if (_videoDao == null) {
                    _videoDao = new VideoDao_Impl(this);
                }
            }
        }
        return _videoDao;
    }

    @Override
    public ClassifyDao getClassifyDao() {
        if (_classifyDao == null) {
            synchronized (this) {
                if (_classifyDao == null) {
                    _classifyDao = new ClassifyDao_Impl(this);
                }
            }
        }
        return _classifyDao;
    }

    @Override
    public SearchDao getSearchDao() {
        if (_searchDao == null) {
            synchronized (this) {
                if (_searchDao == null) {
                    _searchDao = new SearchDao_Impl(this);
                }
            }
        }
        return _searchDao;
    }

    @Override
    public PushDao getPushDao() {
        if (_pushDao == null) {
            synchronized (this) {
                if (_pushDao == null) {
                    _pushDao = new PushDao_Impl(this);
                }
            }
        }
        return _pushDao;
    }
}
