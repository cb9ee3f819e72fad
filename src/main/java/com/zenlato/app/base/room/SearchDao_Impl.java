/*
 * Stores and reads search keywords in the SearchKey table through Room. The constructor builds two
 * statement adapters on the shared database: one writes a row with INSERT OR REPLACE, and the
 * other deletes rows whose key matches. Each write method runs its adapter call in a transaction
 * of its own. The history read runs a fixed query and maps each row's key column to a new
 * SearchKey. All methods run on the calling thread and must not be called inside a suspending
 * transaction.
 */
package com.zenlato.app.base.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlato.app.base.bean.SearchKey;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDao_Impl implements SearchDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<SearchKey> __insertionAdapterOfSearchKey;

    public final EntityDeletionOrUpdateAdapter<SearchKey> __deletionAdapterOfSearchKey;

    public SearchDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchKey = new EntityInsertionAdapter<SearchKey>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SearchKey` (`key`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchKey value) {
                // A null key is bound as SQL NULL, because bindString cannot take a null value.
                if (value.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKey());
                }
            }
        };
        this.__deletionAdapterOfSearchKey = new EntityDeletionOrUpdateAdapter<SearchKey>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SearchKey` WHERE `key` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchKey value) {
                // When NULL is bound here, the WHERE clause becomes key = NULL, which is never
                // true in SQL, so a SearchKey with a null key deletes nothing.
                if (value.getKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKey());
                }
            }
        };
    }

    @Override
    public void insertSearchKey(final SearchKey key) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Under OR REPLACE, a row that conflicts with a stored row on a unique or primary key
            // constraint replaces that row instead of throwing.
            __insertionAdapterOfSearchKey.insert(key);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllSearchHistory(final List<SearchKey> searchKeyList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All deletions share this one transaction. If one throws, endTransaction runs without
            // the success mark and none of them are kept.
            __deletionAdapterOfSearchKey.handleMultiple(searchKeyList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SearchKey> querySearchHistoryListAsync() {
        // Returns at most the five rows with the highest id, highest first. For example, with
        // eight rows whose ids run from 1 to 8, the result holds rows 8, 7, 6, 5 and 4.
        final String _sql = "select * from searchKey order by id desc limit 5 offset 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final List<SearchKey> _result = new ArrayList<SearchKey>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKey _tmp;
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _tmp = new SearchKey(_tmpKey);
                _result.add(_tmp);
            }
            return _result;
        } finally {
            // These sit in finally so the cursor is closed and the pooled statement is released
            // even when the column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
