/*
 * Records video ids in the VideoId table through Room, so they can be added, removed, looked up
 * one at a time or listed. The constructor builds one adapter that inserts with INSERT OR REPLACE
 * and one that deletes by vodId, both binding the id as a long. Each write method wraps its
 * adapter call in its own transaction. The two reads run on the calling thread: findVideoId
 * returns one entity or null, and queryVodIdList returns every stored id.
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

import com.zenlato.app.base.bean.VideoId;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDao_Impl implements VideoDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<VideoId> __insertionAdapterOfVideoId;

    public final EntityDeletionOrUpdateAdapter<VideoId> __deletionAdapterOfVideoId;

    public VideoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoId = new EntityInsertionAdapter<VideoId>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VideoId` (`vodId`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoId value) {
                // vodId is bound with bindLong and no null branch, unlike a string column that may
                // hold null.
                stmt.bindLong(1, value.getVodId());
            }
        };
        this.__deletionAdapterOfVideoId = new EntityDeletionOrUpdateAdapter<VideoId>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VideoId` WHERE `vodId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoId value) {
                stmt.bindLong(1, value.getVodId());
            }
        };
    }

    @Override
    public void insertVideoId(final List<VideoId> id) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All ids in the list commit together. A failure on any one rolls back the whole
            // batch, because setTransactionSuccessful is never reached.
            __insertionAdapterOfVideoId.insert(id);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertVideoId(final VideoId id) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoId.insert(id);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeLikeVideoId(final VideoId videoId) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The delete matches on vodId alone. An id that is not stored removes nothing and
            // raises no error.
            __deletionAdapterOfVideoId.handle(videoId);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public VideoId findVideoId(final long vodId) {
        final String _sql = "select `VideoId`.`vodId` AS `vodId` from VideoId where vodId= ?";
        // Acquiring with an argument count of 1 reserves the one placeholder in the query. Binding
        // starts at index 1 because SQLite placeholders are 1-based.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, vodId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
            final VideoId _result;
            // Only the first row is read. For example, findVideoId(42) returns a VideoId holding
            // 42 if any row has that vodId, and null if none does.
            if (_cursor.moveToFirst()) {
                final long _tmpVodId;
                _tmpVodId = _cursor.getLong(_cursorIndexOfVodId);
                _result = new VideoId(_tmpVodId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released in finally, on both the null
            // path and the found path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VideoId> queryVodIdList() {
        // No ORDER BY is given, so the list follows SQLite's return order. An empty table gives an
        // empty list.
        final String _sql = "select `VideoId`.`vodId` AS `vodId` from VideoId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
            final List<VideoId> _result = new ArrayList<VideoId>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoId _item;
                final long _tmpVodId;
                _tmpVodId = _cursor.getLong(_cursorIndexOfVodId);
                _item = new VideoId(_tmpVodId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
