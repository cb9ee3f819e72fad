/*
 * Writes and reads five SQLite tables through Room: PushVideoComment, PushVideoPraise,
 * PushVideoShare, PushDelivery and User. The constructor builds one insertion adapter per table
 * and an update adapter for PushVideoComment. Each write method wraps a single adapter call in its
 * own transaction. Three of the queries return LiveData that reruns a read whenever User or the
 * item's table changes. That read scans the item rows once to collect keys, loads the matching
 * User rows through the shared relation fetcher, then rescans and pairs each item with its user
 * list. The delivery query reads one table, and every path maps the boolean see flag to an integer
 * column through one shared converter.
 */
package com.zenlato.app.base.room;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlato.app.base.bean.message.PushDelivery;
import com.zenlato.app.base.bean.message.PushVideoComment;
import com.zenlato.app.base.bean.message.PushVideoCommentWithUser;
import com.zenlato.app.base.bean.message.PushVideoPraise;
import com.zenlato.app.base.bean.message.PushVideoPraiseWithUser;
import com.zenlato.app.base.bean.message.PushVideoShare;
import com.zenlato.app.base.bean.message.PushVideoShareWithUser;
import com.zenlato.app.base.bean.message.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PushDao_Impl implements PushDao {
  // The database every adapter, write method and query runs against; each transaction in this
  // class is begun and ended on it.
  public final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so a row that conflicts with an existing row's key replaces it instead
  // of raising a constraint error.
  public final EntityInsertionAdapter<PushVideoComment> __insertionAdapterOfPushVideoComment;

  // Shared by all three user-insert methods, so comment, praise and share users all land in the
  // same User table.
  public final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  public final EntityInsertionAdapter<PushVideoPraise> __insertionAdapterOfPushVideoPraise;

  public final EntityInsertionAdapter<PushVideoShare> __insertionAdapterOfPushVideoShare;

  public final EntityInsertionAdapter<PushDelivery> __insertionAdapterOfPushDelivery;

  // Rewrites every column of the PushVideoComment row whose commentId matches the entity's
  // commentId.
  public final EntityDeletionOrUpdateAdapter<PushVideoComment> __updateAdapterOfPushVideoComment;

  // A single converter instance is used by every bind and every read, so the see flag is stored
  // and restored with the same boolean-to-int mapping.
  public final RoomTypeConverter __roomTypeConverter = new RoomTypeConverter();

  public PushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushVideoComment = new EntityInsertionAdapter<PushVideoComment>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indices below: refId is 1 and see is 10, and the two
        // lists must stay in step.
        return "INSERT OR REPLACE INTO `PushVideoComment` (`refId`,`type`,`title`,`img`,`createTime`,`commentId`,`vodId`,`vodImg`,`content`,`see`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushVideoComment value) {
        // Primitive fields are bound directly, while each string field is checked and bound with
        // bindNull when absent, because binding a null string directly is rejected by the SQLite
        // statement.
        stmt.bindLong(1, value.getRefId());
        stmt.bindLong(2, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreateTime());
        }
        stmt.bindLong(6, value.getCommentId());
        stmt.bindLong(7, value.getVodId());
        if (value.getVodImg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVodImg());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        final int _tmp;
        // The boolean see flag has no native SQLite type, so it is stored as the integer the
        // converter returns.
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getSee());
        stmt.bindLong(10, _tmp);
      }
    };
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // refId is the column the relation fetcher filters on, so a user is attached to an item
        // only through the value written here.
        return "INSERT OR REPLACE INTO `User` (`nickname`,`userId`,`userImg`,`refId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getNickname() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNickname());
        }
        stmt.bindLong(2, value.getUserId());
        if (value.getUserImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserImg());
        }
        // Written as a long from getRefId; the relation fetcher later reads it back with getInt
        // into the User it builds.
        stmt.bindLong(4, value.getRefId());
      }
    };
    this.__insertionAdapterOfPushVideoPraise = new EntityInsertionAdapter<PushVideoPraise>(__db) {
      @Override
      public String createQuery() {
        // Seven columns in bind order, with see last at index 7; refId and commentId are not
        // written for this table.
        return "INSERT OR REPLACE INTO `PushVideoPraise` (`type`,`title`,`img`,`createTime`,`vodId`,`vodImg`,`see`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushVideoPraise value) {
        stmt.bindLong(1, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImg());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateTime());
        }
        stmt.bindLong(5, value.getVodId());
        if (value.getVodImg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVodImg());
        }
        final int _tmp;
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getSee());
        stmt.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfPushVideoShare = new EntityInsertionAdapter<PushVideoShare>(__db) {
      @Override
      public String createQuery() {
        // Same layout as the praise insert plus content at index 7, which pushes see to index 8.
        return "INSERT OR REPLACE INTO `PushVideoShare` (`type`,`title`,`img`,`createTime`,`vodId`,`vodImg`,`content`,`see`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushVideoShare value) {
        stmt.bindLong(1, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImg());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateTime());
        }
        stmt.bindLong(5, value.getVodId());
        if (value.getVodImg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVodImg());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        final int _tmp;
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getSee());
        stmt.bindLong(8, _tmp);
      }
    };
    this.__insertionAdapterOfPushDelivery = new EntityInsertionAdapter<PushDelivery>(__db) {
      @Override
      public String createQuery() {
        // Bound in the order refId, type, title, content, img, see, which is also the order
        // queryDelivery passes to the PushDelivery constructor.
        return "INSERT OR REPLACE INTO `PushDelivery` (`refId`,`type`,`title`,`content`,`img`,`see`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushDelivery value) {
        stmt.bindLong(1, value.getRefId());
        stmt.bindLong(2, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        if (value.getImg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImg());
        }
        final int _tmp;
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getSee());
        stmt.bindLong(6, _tmp);
      }
    };
    this.__updateAdapterOfPushVideoComment = new EntityDeletionOrUpdateAdapter<PushVideoComment>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders: the first ten set the columns and the eleventh is the WHERE key. OR
        // REPLACE lets the update overwrite another row if the new values collide with that row's
        // unique key.
        return "UPDATE OR REPLACE `PushVideoComment` SET `refId` = ?,`type` = ?,`title` = ?,`img` = ?,`createTime` = ?,`commentId` = ?,`vodId` = ?,`vodImg` = ?,`content` = ?,`see` = ? WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushVideoComment value) {
        stmt.bindLong(1, value.getRefId());
        stmt.bindLong(2, value.getType());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreateTime());
        }
        stmt.bindLong(6, value.getCommentId());
        stmt.bindLong(7, value.getVodId());
        if (value.getVodImg() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVodImg());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        final int _tmp;
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getSee());
        stmt.bindLong(10, _tmp);
        // The eleventh argument binds the same commentId used as the sixth, so the matched row
        // keeps its commentId and only its other columns change.
        stmt.bindLong(11, value.getCommentId());
      }
    };
  }

  @Override
  public void insertVideoComment(final PushVideoComment pushVideoComment) {
    // Room check that refuses this blocking write when the thread is inside a suspending
    // transaction on the same database.
    __db.assertNotSuspendingTransaction();
    // Transaction pattern shared by every write method: it is marked successful only after the
    // adapter call returns. If the call throws, endTransaction in the finally block rolls the work
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushVideoComment.insert(pushVideoComment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoCommentUser(final List<User> userList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so a failure on any element leaves none
      // of the list committed.
      __insertionAdapterOfUser.insert(userList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoPraise(final PushVideoPraise pushVideoPraise) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushVideoPraise.insert(pushVideoPraise);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoPraise(final List<PushVideoPraise> pushVideoPraise) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // List overload of the praise insert; every element goes through the same INSERT OR REPLACE
      // statement within one transaction.
      __insertionAdapterOfPushVideoPraise.insert(pushVideoPraise);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoPraiseUser(final List<User> userList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter and table as insertVideoCommentUser; only the method name differs.
      __insertionAdapterOfUser.insert(userList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoShare(final PushVideoShare pushVideoShare) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushVideoShare.insert(pushVideoShare);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoShare(final List<PushVideoShare> pushVideoShare) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushVideoShare.insert(pushVideoShare);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVideoShareUser(final List<User> userList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter and table as the comment and praise user inserts.
      __insertionAdapterOfUser.insert(userList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPushDelivery(final PushDelivery pushDelivery) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row insert; it is the only write path for PushDelivery.
      __insertionAdapterOfPushDelivery.insert(pushDelivery);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVideoComment(final List<PushVideoComment> commentList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per element. An element whose commentId matches no row
      // changes nothing, and the affected-row total it returns is discarded.
      __updateAdapterOfPushVideoComment.handleMultiple(commentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PushVideoCommentWithUser>> queryVideoCommentWithUserList() {
    // Selects only PushVideoComment columns; the users are loaded in a second query by the
    // relation fetcher and are not joined here.
    final String _sql = "select `PushVideoComment`.`refId` AS `refId`, `PushVideoComment`.`type` AS `type`, `PushVideoComment`.`title` AS `title`, `PushVideoComment`.`img` AS `img`, `PushVideoComment`.`createTime` AS `createTime`, `PushVideoComment`.`commentId` AS `commentId`, `PushVideoComment`.`vodId` AS `vodId`, `PushVideoComment`.`vodImg` AS `vodImg`, `PushVideoComment`.`content` AS `content`, `PushVideoComment`.`see` AS `see` from PushVideoComment";
    // Zero bind arguments; the statement is held for the LiveData's lifetime and released in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes both User and PushVideoComment, so inserting users or comments reruns call(). The
    // true flag runs the read in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"User","PushVideoComment"}, true, new Callable<List<PushVideoCommentWithUser>>() {
      @Override
      public List<PushVideoCommentWithUser> call() throws Exception {
        // The transaction keeps the comment scan and the user lookup on one consistent snapshot,
        // so a write between them cannot pair comments with stale users.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each getColumnIndexOrThrow throws if the selected column is missing, so renaming a
            // column in the SQL above without renaming it here fails at run time.
            final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
            final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
            final int _cursorIndexOfVodImg = CursorUtil.getColumnIndexOrThrow(_cursor, "vodImg");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfSee = CursorUtil.getColumnIndexOrThrow(_cursor, "see");
            // First pass: one empty list per distinct commentId. Duplicate commentIds share a
            // single list, so two comments with commentId 7 both receive the users whose refId is
            // 7.
            final LongSparseArray<ArrayList<User>> _collectionUserList = new LongSparseArray<ArrayList<User>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfCommentId);
              if (_collectionUserList.get(_tmpKey) == null) {
                _collectionUserList.put(_tmpKey, new ArrayList<User>());
              }
            }
            // Rewinds to before the first row; without this the second loop would find the cursor
            // already exhausted and return an empty list.
            _cursor.moveToPosition(-1);
            // Fills the lists in place with the User rows whose refId equals each commentId key.
            __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(_collectionUserList);
            final List<PushVideoCommentWithUser> _result = new ArrayList<PushVideoCommentWithUser>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PushVideoCommentWithUser _item;
              final PushVideoComment _tmpComment;
              // The comment is left null only when every selected column is null. A row with even
              // one non-null column is built, and a null numeric column then reads as 0.
              if (! (_cursor.isNull(_cursorIndexOfRefId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfImg) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfCommentId) && _cursor.isNull(_cursorIndexOfVodId) && _cursor.isNull(_cursorIndexOfVodImg) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfSee))) {
                final int _tmpRefId;
                _tmpRefId = _cursor.getInt(_cursorIndexOfRefId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpImg;
                _tmpImg = _cursor.getString(_cursorIndexOfImg);
                final String _tmpCreateTime;
                _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                final int _tmpCommentId;
                _tmpCommentId = _cursor.getInt(_cursorIndexOfCommentId);
                final long _tmpVodId;
                _tmpVodId = _cursor.getLong(_cursorIndexOfVodId);
                final String _tmpVodImg;
                _tmpVodImg = _cursor.getString(_cursorIndexOfVodImg);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final boolean _tmpSee;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSee);
                // The stored integer is turned back into the boolean see flag by the same
                // converter used when writing.
                _tmpSee = __roomTypeConverter.convertIntToBoolean(_tmp);
                _tmpComment = new PushVideoComment(_tmpRefId,_tmpType,_tmpTitle,_tmpImg,_tmpCreateTime,_tmpCommentId,_tmpVodId,_tmpVodImg,_tmpContent,_tmpSee);
              } else {
                _tmpComment = null;
              }
              // Looks up the list filled for this row's commentId. The empty-list fallback
              // guarantees the wrapper never holds a null user list.
              ArrayList<User> _tmpSysUserListCollection = _collectionUserList.get(_cursor.getLong(_cursorIndexOfCommentId));
              if (_tmpSysUserListCollection == null) {
                _tmpSysUserListCollection = new ArrayList<User>();
              }
              _item = new PushVideoCommentWithUser(_tmpComment,_tmpSysUserListCollection);
              _result.add(_item);
            }
            // Marks the read-only transaction successful so endTransaction commits rather than
            // rolls back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the acquired statement to Room's pool when the callable is finalized; call()
      // reuses the statement on every rerun until then.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<PushVideoPraiseWithUser>> queryVideoPraiseWithUserListAsync() {
    // Same two-pass shape as the comment query, but the key is vodId. A praise gets the users
    // whose User.refId equals its vodId.
    final String _sql = "select `PushVideoPraise`.`type` AS `type`, `PushVideoPraise`.`title` AS `title`, `PushVideoPraise`.`img` AS `img`, `PushVideoPraise`.`createTime` AS `createTime`, `PushVideoPraise`.`vodId` AS `vodId`, `PushVideoPraise`.`vodImg` AS `vodImg`, `PushVideoPraise`.`see` AS `see` from PushVideoPraise";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"User","PushVideoPraise"}, true, new Callable<List<PushVideoPraiseWithUser>>() {
      @Override
      public List<PushVideoPraiseWithUser> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
            final int _cursorIndexOfVodImg = CursorUtil.getColumnIndexOrThrow(_cursor, "vodImg");
            final int _cursorIndexOfSee = CursorUtil.getColumnIndexOrThrow(_cursor, "see");
            final LongSparseArray<ArrayList<User>> _collectionUserList = new LongSparseArray<ArrayList<User>>();
            while (_cursor.moveToNext()) {
              // vodId is the key of each list, so praises sharing a vodId also share one list of
              // users.
              final long _tmpKey = _cursor.getLong(_cursorIndexOfVodId);
              if (_collectionUserList.get(_tmpKey) == null) {
                _collectionUserList.put(_tmpKey, new ArrayList<User>());
              }
            }
            _cursor.moveToPosition(-1);
            // Same fetcher as the comment query, so the lookup still matches on User.refId, here
            // against vodId values.
            __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(_collectionUserList);
            final List<PushVideoPraiseWithUser> _result = new ArrayList<PushVideoPraiseWithUser>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PushVideoPraiseWithUser _item;
              final PushVideoPraise _tmpPraise;
              // Null-object rule as in the comment query, checked over this table's seven columns.
              if (! (_cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfImg) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfVodId) && _cursor.isNull(_cursorIndexOfVodImg) && _cursor.isNull(_cursorIndexOfSee))) {
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpImg;
                _tmpImg = _cursor.getString(_cursorIndexOfImg);
                final String _tmpCreateTime;
                _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                final long _tmpVodId;
                _tmpVodId = _cursor.getLong(_cursorIndexOfVodId);
                final String _tmpVodImg;
                _tmpVodImg = _cursor.getString(_cursorIndexOfVodImg);
                final boolean _tmpSee;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSee);
                _tmpSee = __roomTypeConverter.convertIntToBoolean(_tmp);
                _tmpPraise = new PushVideoPraise(_tmpType,_tmpTitle,_tmpImg,_tmpCreateTime,_tmpVodId,_tmpVodImg,_tmpSee);
              } else {
                _tmpPraise = null;
              }
              // Keyed by vodId to match the first pass; the fallback gives a praise with no
              // matching users an empty list.
              ArrayList<User> _tmpSysUserListCollection = _collectionUserList.get(_cursor.getLong(_cursorIndexOfVodId));
              if (_tmpSysUserListCollection == null) {
                _tmpSysUserListCollection = new ArrayList<User>();
              }
              _item = new PushVideoPraiseWithUser(_tmpPraise,_tmpSysUserListCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<PushVideoShareWithUser>> queryVideoShareWithUserListAsync() {
    // Mirrors the praise query with the extra content column; users are matched where User.refId
    // equals the share's vodId.
    final String _sql = "select `PushVideoShare`.`type` AS `type`, `PushVideoShare`.`title` AS `title`, `PushVideoShare`.`img` AS `img`, `PushVideoShare`.`createTime` AS `createTime`, `PushVideoShare`.`vodId` AS `vodId`, `PushVideoShare`.`vodImg` AS `vodImg`, `PushVideoShare`.`content` AS `content`, `PushVideoShare`.`see` AS `see` from PushVideoShare";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"User","PushVideoShare"}, true, new Callable<List<PushVideoShareWithUser>>() {
      @Override
      public List<PushVideoShareWithUser> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
            final int _cursorIndexOfVodImg = CursorUtil.getColumnIndexOrThrow(_cursor, "vodImg");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfSee = CursorUtil.getColumnIndexOrThrow(_cursor, "see");
            final LongSparseArray<ArrayList<User>> _collectionUserList = new LongSparseArray<ArrayList<User>>();
            while (_cursor.moveToNext()) {
              // Distinct vodIds become keys; repeated vodIds reuse the list already created.
              final long _tmpKey = _cursor.getLong(_cursorIndexOfVodId);
              if (_collectionUserList.get(_tmpKey) == null) {
                _collectionUserList.put(_tmpKey, new ArrayList<User>());
              }
            }
            _cursor.moveToPosition(-1);
            // Appends the matching users to the lists collected above before the second pass reads
            // them.
            __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(_collectionUserList);
            final List<PushVideoShareWithUser> _result = new ArrayList<PushVideoShareWithUser>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PushVideoShareWithUser _item;
              final PushVideoShare _tmpShare;
              // The share is null only when all eight selected columns are null.
              if (! (_cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfImg) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfVodId) && _cursor.isNull(_cursorIndexOfVodImg) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfSee))) {
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpImg;
                _tmpImg = _cursor.getString(_cursorIndexOfImg);
                final String _tmpCreateTime;
                _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
                final long _tmpVodId;
                _tmpVodId = _cursor.getLong(_cursorIndexOfVodId);
                final String _tmpVodImg;
                _tmpVodImg = _cursor.getString(_cursorIndexOfVodImg);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final boolean _tmpSee;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSee);
                _tmpSee = __roomTypeConverter.convertIntToBoolean(_tmp);
                _tmpShare = new PushVideoShare(_tmpType,_tmpTitle,_tmpImg,_tmpCreateTime,_tmpVodId,_tmpVodImg,_tmpContent,_tmpSee);
              } else {
                _tmpShare = null;
              }
              // Same vodId lookup with an empty-list fallback as in the praise query.
              ArrayList<User> _tmpSysUserListCollection = _collectionUserList.get(_cursor.getLong(_cursorIndexOfVodId));
              if (_tmpSysUserListCollection == null) {
                _tmpSysUserListCollection = new ArrayList<User>();
              }
              _item = new PushVideoShareWithUser(_tmpShare,_tmpSysUserListCollection);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<PushDelivery>> queryDelivery() {
    final String _sql = "select `PushDelivery`.`refId` AS `refId`, `PushDelivery`.`type` AS `type`, `PushDelivery`.`title` AS `title`, `PushDelivery`.`content` AS `content`, `PushDelivery`.`img` AS `img`, `PushDelivery`.`see` AS `see` from PushDelivery";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only PushDelivery, and false means no wrapping transaction, because this read is a
    // single query with no relation step.
    return __db.getInvalidationTracker().createLiveData(new String[]{"PushDelivery"}, false, new Callable<List<PushDelivery>>() {
      @Override
      public List<PushDelivery> call() throws Exception {
        // Because there is no null-object check here, every row becomes a PushDelivery, with null
        // numeric columns read as 0.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfSee = CursorUtil.getColumnIndexOrThrow(_cursor, "see");
          final List<PushDelivery> _result = new ArrayList<PushDelivery>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PushDelivery _item;
            final int _tmpRefId;
            _tmpRefId = _cursor.getInt(_cursorIndexOfRefId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            final boolean _tmpSee;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSee);
            _tmpSee = __roomTypeConverter.convertIntToBoolean(_tmp);
            _item = new PushDelivery(_tmpRefId,_tmpType,_tmpTitle,_tmpContent,_tmpImg,_tmpSee);
            _result.add(_item);
          }
          // An empty table yields an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Takes a map from key to list and appends each User whose refId equals a key to that key's
  // list. It returns nothing: results exist only in the lists the caller already holds. It opens
  // no transaction of its own and runs inside the caller's.
  public final void __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(
      final LongSparseArray<ArrayList<User>> _map) {
    // An empty map issues no query; the IN clause would otherwise have no placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Query in batches so the IN clause stays within the bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the keys into chunks of at most the limit and recurses on each. With a limit of 999
      // and 2100 keys, the calls get 999, 999 and 102 keys. The chunks hold the same list objects
      // as _map, so the users still reach the caller's lists.
      LongSparseArray<ArrayList<User>> _tmpInnerMap = new LongSparseArray<ArrayList<User>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched at once and replaced with a fresh map, and the counter restarts
        // from zero.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<User>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk; the counter is 0 only when the key count is an exact
      // multiple of the limit.
      if (_tmpIndex > 0) {
        __fetchRelationshipUserAscomHeheAppBaseBeanMessageUser(_tmpInnerMap);
      }
      // Returns without running the single-query path below, since every key was already handled
      // by a chunk.
      return;
    }
    // Builds SELECT ... WHERE refId IN (?,?,?) with one placeholder per key; three keys give three
    // placeholders.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `nickname`,`userId`,`userImg`,`refId` FROM `User` WHERE `refId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Argument count equals the key count, since the IN list holds the only placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys 1-based in the map's key order, the same order the placeholders were
    // appended.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Uses the non-throwing lookup, which gives -1 for a missing column; without refId no user
      // can be matched to a key, so none are attached.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndex(_cursor, "nickname");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(_cursor, "userId");
      final int _cursorIndexOfUserImg = CursorUtil.getColumnIndex(_cursor, "userImg");
      final int _cursorIndexOfRefId = CursorUtil.getColumnIndex(_cursor, "refId");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose refId has no list in the map is skipped instead of creating a new entry.
        final ArrayList<User> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final User _item_1;
          final String _tmpNickname;
          // Each optional column falls back to null for strings or 0 for numbers when the cursor
          // lacks it.
          if (_cursorIndexOfNickname == -1) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          final long _tmpUserId;
          if (_cursorIndexOfUserId == -1) {
            _tmpUserId = 0;
          } else {
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
          }
          final String _tmpUserImg;
          if (_cursorIndexOfUserImg == -1) {
            _tmpUserImg = null;
          } else {
            _tmpUserImg = _cursor.getString(_cursorIndexOfUserImg);
          }
          final int _tmpRefId;
          if (_cursorIndexOfRefId == -1) {
            _tmpRefId = 0;
          } else {
            _tmpRefId = _cursor.getInt(_cursorIndexOfRefId);
          }
          // The new User is appended to the caller's list, so every item sharing this key sees it.
          _item_1 = new User(_tmpNickname,_tmpUserId,_tmpUserImg,_tmpRefId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor even when reading a row throws.
      _cursor.close();
    }
  }
}
