/*
 * Implements ClassifyDao on a RoomDatabase for three linked category tables: MiddleClassify rows
 * point to a TopClassify id, and LowClassify rows point to a MiddleClassify id, both through
 * parentId. The constructor builds one insert adapter and one delete adapter per table, and each
 * insert or delete method wraps a single adapter call in its own transaction. The plain list
 * queries map cursor rows straight to entities. The two relation queries work in three steps: they
 * collect parent ids into a LongSparseArray, hand it to a fetch helper that fills each parent's
 * child list with a parentId IN (...) query, and then pair each parent with its list. The shared
 * __db handle and the single converter instance are the only state.
 */
package com.zenlato.app.base.room;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlato.app.base.bean.store.LowClassify;
import com.zenlato.app.base.bean.store.MiddleClassify;
import com.zenlato.app.base.bean.store.MiddleWithLowClassifyList;
import com.zenlato.app.base.bean.store.TopClassify;
import com.zenlato.app.base.bean.store.TopWithMiddleClassifyList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassifyDao_Impl implements ClassifyDao {
  // Database handle that every adapter and query runs against, and whose
  // beginTransaction/endTransaction calls bracket each write and each relation query.
  public final RoomDatabase __db;

  // Insert adapters compile their statement from createQuery and call bind once per entity,
  // binding columns in the order their SQL lists them.
  public final EntityInsertionAdapter<TopClassify> __insertionAdapterOfTopClassify;

  public final EntityInsertionAdapter<MiddleClassify> __insertionAdapterOfMiddleClassify;

  public final EntityInsertionAdapter<LowClassify> __insertionAdapterOfLowClassify;

  // Delete adapters match on id alone, so the other fields of an entity passed in play no part in
  // which row is removed.
  public final EntityDeletionOrUpdateAdapter<TopClassify> __deletionAdapterOfTopClassify;

  public final EntityDeletionOrUpdateAdapter<MiddleClassify> __deletionAdapterOfMiddleClassify;

  public final EntityDeletionOrUpdateAdapter<LowClassify> __deletionAdapterOfLowClassify;

  // One converter instance is shared by the TopClassify insert path and both TopClassify read
  // paths, so the stored form of checked stays consistent between writes and reads.
  public final RoomTypeConverter __roomTypeConverter = new RoomTypeConverter();

  public ClassifyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopClassify = new EntityInsertionAdapter<TopClassify>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an id that already exists overwrites that row rather than
        // failing.
        return "INSERT OR REPLACE INTO `TopClassify` (`id`,`level`,`name`,`checked`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopClassify value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        // A null name is bound as SQL NULL through bindNull, keeping the column nullable from the
        // entity side.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // checked is stored as whatever int convertBooleanToInt returns, so reads must go back
        // through convertIntToBoolean to get the same flag.
        _tmp = __roomTypeConverter.convertBooleanToInt(value.getChecked());
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfMiddleClassify = new EntityInsertionAdapter<MiddleClassify>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MiddleClassify` (`id`,`level`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MiddleClassify value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // parentId holds the id of the owning TopClassify; the top-level relation query groups
        // middle rows on exactly this column.
        stmt.bindLong(4, value.getParentId());
      }
    };
    this.__insertionAdapterOfLowClassify = new EntityInsertionAdapter<LowClassify>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LowClassify` (`id`,`level`,`parentId`,`name`,`img`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LowClassify value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        // parentId here holds a MiddleClassify id, the key that the middle-level relation query
        // groups low rows on.
        stmt.bindLong(3, value.getParentId());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // img, like name, may be null and is then stored as NULL.
        if (value.getImg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImg());
        }
      }
    };
    this.__deletionAdapterOfTopClassify = new EntityDeletionOrUpdateAdapter<TopClassify>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TopClassify` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopClassify value) {
        // Only the id is bound, matching the single placeholder in the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfMiddleClassify = new EntityDeletionOrUpdateAdapter<MiddleClassify>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MiddleClassify` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MiddleClassify value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfLowClassify = new EntityDeletionOrUpdateAdapter<LowClassify>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LowClassify` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LowClassify value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertTopClassify(final TopClassify top) {
    // Library check that this blocking call is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful is reached; if insert throws, that
    // call is skipped and endTransaction in the finally block rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopClassify.insert(top);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMiddleClassify(final MiddleClassify top) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMiddleClassify.insert(top);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLowClassify(final LowClassify top) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLowClassify.insert(top);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTopClassify(final List<TopClassify> queryTopClassifyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once for each list element inside this one transaction, so
      // either every matching row is removed or, on an exception, none are; an id with no row
      // simply deletes nothing.
      __deletionAdapterOfTopClassify.handleMultiple(queryTopClassifyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMiddleClassify(final List<MiddleClassify> queryTopWithMiddleClassifyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same pattern as deleteTopClassify, using the MiddleClassify delete adapter.
      __deletionAdapterOfMiddleClassify.handleMultiple(queryTopWithMiddleClassifyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLowClassify(final List<LowClassify> queryMiddleWithLowClassifyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same pattern again for LowClassify rows, matched by id only.
      __deletionAdapterOfLowClassify.handleMultiple(queryMiddleWithLowClassifyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TopWithMiddleClassifyList> queryTopWithMiddleClassifyList() {
    // Selects the same columns as queryTopClassifyList; what differs is the per-row child list
    // attached below.
    final String _sql = "select `TopClassify`.`id` AS `id`, `TopClassify`.`level` AS `level`, `TopClassify`.`name` AS `name`, `TopClassify`.`checked` AS `checked` from TopClassify";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The transaction spans the parent query and the child fetch, so both read the same database
    // state.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
        // Maps each top id to the list that will receive its middle rows; every key must exist
        // before the fetch helper runs, because the helper only fills lists already in the map.
        final LongSparseArray<ArrayList<MiddleClassify>> _collectionMiddleClassify = new LongSparseArray<ArrayList<MiddleClassify>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // A repeated id reuses the list made the first time, so each distinct id gets exactly
          // one list.
          ArrayList<MiddleClassify> _tmpMiddleClassifyCollection = _collectionMiddleClassify.get(_tmpKey);
          if (_tmpMiddleClassifyCollection == null) {
            _tmpMiddleClassifyCollection = new ArrayList<MiddleClassify>();
            _collectionMiddleClassify.put(_tmpKey, _tmpMiddleClassifyCollection);
          }
        }
        // Rewinds to before the first row so the second pass sees every row again.
        _cursor.moveToPosition(-1);
        // Fills the lists held in _collectionMiddleClassify in place; the map itself keeps the
        // same list objects.
        __fetchRelationshipMiddleClassifyAscomHeheAppBaseBeanStoreMiddleClassify(_collectionMiddleClassify);
        final List<TopWithMiddleClassifyList> _result = new ArrayList<TopWithMiddleClassifyList>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TopClassify _item;
          // The parent is left null only when all four columns are null; even then a wrapper is
          // still added with that row's list.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfChecked)) {
            _item = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = __roomTypeConverter.convertIntToBoolean(_tmp);
            _item = new TopClassify(_tmpId,_tmpLevel,_tmpName,_tmpChecked);
          }
          ArrayList<MiddleClassify> _tmpCollectionMiddleClassify = null;
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          // Every id was put into the map in the first pass, so this lookup normally finds the
          // list the fetch filled; the fallback below keeps the wrapper's list non-null in any
          // case.
          _tmpCollectionMiddleClassify = _collectionMiddleClassify.get(_tmpKey_1);
          if (_tmpCollectionMiddleClassify == null) {
            _tmpCollectionMiddleClassify = new ArrayList<MiddleClassify>();
          }
          final TopWithMiddleClassifyList _item_1 = new TopWithMiddleClassifyList(_item,_tmpCollectionMiddleClassify);
          _result.add(_item_1);
        }
        // Marked successful only after every wrapper has been built; if anything throws first,
        // endTransaction ends the transaction without success.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the statement released before the outer finally ends the
        // transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MiddleWithLowClassifyList> queryMiddleWithLowClassifyList() {
    // Mirrors queryTopWithMiddleClassifyList one level down: middle rows are the parents, and
    // LowClassify rows whose parentId matches a middle id become their children.
    final String _sql = "select `MiddleClassify`.`id` AS `id`, `MiddleClassify`.`level` AS `level`, `MiddleClassify`.`name` AS `name`, `MiddleClassify`.`parentId` AS `parentId` from MiddleClassify";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // As above, one transaction covers both the middle query and the low-level fetch.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
        // Keyed by middle id; each value collects the LowClassify rows pointing at that id.
        final LongSparseArray<ArrayList<LowClassify>> _collectionLowClassify = new LongSparseArray<ArrayList<LowClassify>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<LowClassify> _tmpLowClassifyCollection = _collectionLowClassify.get(_tmpKey);
          if (_tmpLowClassifyCollection == null) {
            _tmpLowClassifyCollection = new ArrayList<LowClassify>();
            _collectionLowClassify.put(_tmpKey, _tmpLowClassifyCollection);
          }
        }
        // Rewind so the wrapper-building pass starts again from the first row.
        _cursor.moveToPosition(-1);
        // Fills the lists in _collectionLowClassify in place, in chunks of at most 999 ids.
        __fetchRelationshipLowClassifyAscomHeheAppBaseBeanStoreLowClassify(_collectionLowClassify);
        final List<MiddleWithLowClassifyList> _result = new ArrayList<MiddleWithLowClassifyList>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MiddleClassify _item;
          // parentId takes the place of checked in the all-null test that decides whether the
          // parent is left null.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfParentId)) {
            _item = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item = new MiddleClassify(_tmpId,_tmpLevel,_tmpName,_tmpParentId);
          }
          ArrayList<LowClassify> _tmpCollectionLowClassify = null;
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          // Same lookup as in the top-level query: the first pass already created a list for every
          // id, and the fallback only guarantees a non-null list.
          _tmpCollectionLowClassify = _collectionLowClassify.get(_tmpKey_1);
          if (_tmpCollectionLowClassify == null) {
            _tmpCollectionLowClassify = new ArrayList<LowClassify>();
          }
          final MiddleWithLowClassifyList _item_1 = new MiddleWithLowClassifyList(_item,_tmpCollectionLowClassify);
          _result.add(_item_1);
        }
        // Commit is reached only after the full result list is built.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TopClassify> queryTopClassifyList() {
    // No transaction and no child lookup here: each row becomes exactly one TopClassify.
    final String _sql = "select `TopClassify`.`id` AS `id`, `TopClassify`.`level` AS `level`, `TopClassify`.`name` AS `name`, `TopClassify`.`checked` AS `checked` from TopClassify";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Unlike the relation queries, this passes false and runs outside an explicit transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
      // getCount sizes the list up front; an empty table yields an empty list, never null.
      final List<TopClassify> _result = new ArrayList<TopClassify>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopClassify _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChecked);
        // Reads checked back through the same converter that wrote it.
        _tmpChecked = __roomTypeConverter.convertIntToBoolean(_tmp);
        _item = new TopClassify(_tmpId,_tmpLevel,_tmpName,_tmpChecked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MiddleClassify> queryMiddleClassifyList() {
    // Flat read of MiddleClassify with parentId left as a plain number; no TopClassify is
    // resolved.
    final String _sql = "select `MiddleClassify`.`id` AS `id`, `MiddleClassify`.`level` AS `level`, `MiddleClassify`.`name` AS `name`, `MiddleClassify`.`parentId` AS `parentId` from MiddleClassify";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      // An empty table gives an empty list.
      final List<MiddleClassify> _result = new ArrayList<MiddleClassify>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MiddleClassify _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        // Constructor argument order is id, level, name, parentId, matching the entity's own
        // column order rather than the SELECT alias order.
        _item = new MiddleClassify(_tmpId,_tmpLevel,_tmpName,_tmpParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LowClassify> queryLowClassifyList() {
    // The table name is in lowercase after FROM; SQLite matches table names without regard to
    // case, so this still reads LowClassify.
    final String _sql = "select `LowClassify`.`id` AS `id`, `LowClassify`.`level` AS `level`, `LowClassify`.`parentId` AS `parentId`, `LowClassify`.`name` AS `name`, `LowClassify`.`img` AS `img` from lowclassify";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      // Result list is pre-sized to the cursor's row count.
      final List<LowClassify> _result = new ArrayList<LowClassify>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LowClassify _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        // LowClassify takes parentId before name, unlike MiddleClassify, in line with its own
        // column order in the insert SQL.
        _item = new LowClassify(_tmpId,_tmpLevel,_tmpParentId,_tmpName,_tmpImg);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills each list in _map with the MiddleClassify rows whose parentId equals that list's key,
  // binding at most 999 keys per query and recursing to split larger maps; an empty map returns at
  // once without a query.
  public final void __fetchRelationshipMiddleClassifyAscomHeheAppBaseBeanStoreMiddleClassify(
      final LongSparseArray<ArrayList<MiddleClassify>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Above 999 keys the map is cut into chunks, and the method calls itself on each chunk so that
    // no single IN list binds more than 999 values. For 2500 keys, the calls get 999, then 999,
    // then 502 keys.
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<MiddleClassify>> _tmpInnerMap = new LongSparseArray<ArrayList<MiddleClassify>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk stores references to the same list objects as _map, so rows added during the
        // recursive call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipMiddleClassifyAscomHeheAppBaseBeanStoreMiddleClassify(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<MiddleClassify>>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial chunk; when the size is an exact multiple of 999, _tmpIndex is 0
      // here and no empty call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipMiddleClassifyAscomHeheAppBaseBeanStoreMiddleClassify(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`level`,`name`,`parentId` FROM `MiddleClassify` WHERE `parentId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, comma-separated; for three keys the clause becomes IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Argument count equals the key count, since the IN list holds the only placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indices start at 1; keys are bound in keyAt order, which LongSparseArray keeps
    // ascending.
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs within the caller's transaction; this helper opens none of its own.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing, so a missing column falls back to 0 or null
      // below; if parentId itself is missing, the method returns and every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parentId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose parentId has no list in the map are skipped; several rows sharing one
        // parentId are all added to that list, in cursor order.
        final ArrayList<MiddleClassify> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final MiddleClassify _item_1;
          final long _tmpId;
          // Each field checks its own index, so one absent column defaults only that field.
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final int _tmpLevel;
          if (_cursorIndexOfLevel == -1) {
            _tmpLevel = 0;
          } else {
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final long _tmpParentId;
          if (_cursorIndexOfParentId == -1) {
            _tmpParentId = 0;
          } else {
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
          }
          _item_1 = new MiddleClassify(_tmpId,_tmpLevel,_tmpName,_tmpParentId);
          // The row is appended to the list object shared with the caller's map, which is how the
          // relation query later sees it.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Same chunked fill as the middle-level helper, one level down: each list in _map receives the
  // LowClassify rows whose parentId equals its key.
  public final void __fetchRelationshipLowClassifyAscomHeheAppBaseBeanStoreLowClassify(
      final LongSparseArray<ArrayList<LowClassify>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // The same 999-key split applies; for example, 1000 keys produce one call with 999 keys and
    // one with a single key.
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<LowClassify>> _tmpInnerMap = new LongSparseArray<ArrayList<LowClassify>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // As above, the chunk shares list objects with _map, so results reach the caller without
        // copying back.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipLowClassifyAscomHeheAppBaseBeanStoreLowClassify(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<LowClassify>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipLowClassifyAscomHeheAppBaseBeanStoreLowClassify(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`level`,`parentId`,`name`,`img` FROM `LowClassify` WHERE `parentId` IN (");
    final int _inputSize = _map.size();
    // One placeholder per middle id in this chunk.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound from index 1 upward in ascending key order.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // A cursor without parentId cannot be matched to any list, so the method returns with the
      // lists untouched.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "parentId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndex(_cursor, "img");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Low rows pointing at an id outside this chunk are not returned by the IN query, and any
        // that do not match a list are ignored here.
        final ArrayList<LowClassify> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final LowClassify _item_1;
          final long _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final int _tmpLevel;
          if (_cursorIndexOfLevel == -1) {
            _tmpLevel = 0;
          } else {
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
          }
          final long _tmpParentId;
          if (_cursorIndexOfParentId == -1) {
            _tmpParentId = 0;
          } else {
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpImg;
          // img, like name, defaults to null when its column is absent; numeric fields default to
          // 0.
          if (_cursorIndexOfImg == -1) {
            _tmpImg = null;
          } else {
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
          }
          _item_1 = new LowClassify(_tmpId,_tmpLevel,_tmpParentId,_tmpName,_tmpImg);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
