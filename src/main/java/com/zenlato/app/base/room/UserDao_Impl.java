/*
 * Keeps followed user ids in the FollowUserId table through Room. The constructor builds two
 * adapters, and each binds an entity's userId as a long: one inserts with INSERT OR REPLACE, and
 * the other deletes the row with that id. Both insert overloads and the remove method run their
 * adapter call in a transaction of their own. The query reads every stored userId back into new
 * FollowUserId objects. Every method runs on the calling thread and rejects calls made inside a
 * suspending transaction.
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

import com.zenlato.app.base.bean.FollowUserId;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<FollowUserId> __insertionAdapterOfFollowUserId;

    public final EntityDeletionOrUpdateAdapter<FollowUserId> __deletionAdapterOfFollowUserId;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFollowUserId = new EntityInsertionAdapter<FollowUserId>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `FollowUserId` (`userId`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowUserId value) {
                stmt.bindLong(1, value.getUserId());
            }
        };
        this.__deletionAdapterOfFollowUserId = new EntityDeletionOrUpdateAdapter<FollowUserId>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FollowUserId` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowUserId value) {
                stmt.bindLong(1, value.getUserId());
            }
        };
    }

    @Override
    public void insertFollowUserId(final List<FollowUserId> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction. If any row throws, endTransaction runs
            // without setTransactionSuccessful, so none of the list's rows are kept.
            __insertionAdapterOfFollowUserId.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertFollowUserId(final FollowUserId id) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserting an id that conflicts with a stored row on a unique or primary key replaces
            // that row rather than failing.
            __insertionAdapterOfFollowUserId.insert(id);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeFollowUser(final FollowUserId id) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Removing an id that is not stored matches no row and leaves the table unchanged
            // without throwing.
            __deletionAdapterOfFollowUserId.handle(id);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<FollowUserId> queryAllFollowUsers() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
        // table yields an empty list, not null.
        final String _sql = "select `FollowUserId`.`userId` AS `userId` from FollowUserId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            // The list is presized from the cursor's row count, so adding every row never has to
            // grow it.
            final List<FollowUserId> _result = new ArrayList<FollowUserId>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FollowUserId _item;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item = new FollowUserId(_tmpUserId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the statement means the pooled query object goes
            // back to the pool only after its cursor is done.
            _cursor.close();
            _statement.release();
        }
    }
}
