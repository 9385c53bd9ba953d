/*
 * Room-style implementation of the AppItem DAO that runs each declared query against the database
 * it is given. Writes run inside a transaction that commits only if the statement finishes without
 * throwing. Reads map each cursor row to an AppItem through its constructor and setters. The
 * insert adapter and the delete statement are built once in the constructor and reused, while
 * query statements are taken from a pool and released after use. The icon is never read or
 * written, so returned items have no icon until one is set.
 */
package com.veldelor.animatedicons;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppItemAppItemDao_Impl implements AppItem.AppItemDao {
  /**
   * The database whose transactions and queries every method here goes through.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once per DAO; bind fills the four placeholders of its INSERT statement for each item
   * inserted.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppItem;

  /**
   * Shared statement: each deleteAll call acquires it and must release it so later calls can reuse
   * the compiled SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppItemAppItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppItem = new EntityInsertionAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row with the same packageName before inserting, which
        // gives the REPLACE conflict strategy declared on the interface.
        return "INSERT OR REPLACE INTO `AppItem`(`packageName`,`appName`,`animation`,`mAppWidgetId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppItem value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        // Bind indexes are 1-based and follow the column order in the INSERT; the int fields are
        // bound as longs.
        stmt.bindLong(3, value.getAnimation());
        stmt.bindLong(4, value.getMAppWidgetId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AppItem";
        return _query;
      }
    };
  }

  @Override
  public void insert(AppItem appItem) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppItem.insert(appItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AppItem> getAllAppItems() {
    final String _sql = "SELECT * from AppItem";
    // Zero bind arguments; the pooled query object is released in the finally block together with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfAnimation = _cursor.getColumnIndexOrThrow("animation");
      final int _cursorIndexOfMAppWidgetId = _cursor.getColumnIndexOrThrow("mAppWidgetId");
      // Sized by the row count; an empty table yields an empty list, never null.
      final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        // The package name goes through the constructor and the other columns through setters,
        // overwriting field defaults such as the initial animation.
        final AppItem _item = new AppItem(_tmpPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final int _tmpAnimation;
        _tmpAnimation = _cursor.getInt(_cursorIndexOfAnimation);
        _item.setAnimation(_tmpAnimation);
        final int _tmpMAppWidgetId;
        _tmpMAppWidgetId = _cursor.getInt(_cursorIndexOfMAppWidgetId);
        _item.setMAppWidgetId(_tmpMAppWidgetId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppItem fetchAppItemByPackage(String packageName) {
    final String _sql = "SELECT * FROM AppItem WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Binding null makes the condition packageName = NULL, which matches no row in SQL, so a null
    // argument returns null.
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfAnimation = _cursor.getColumnIndexOrThrow("animation");
      final int _cursorIndexOfMAppWidgetId = _cursor.getColumnIndexOrThrow("mAppWidgetId");
      final AppItem _result;
      // packageName is the primary key, so at most one row can match; with none, the method
      // returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result = new AppItem(_tmpPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final int _tmpAnimation;
        _tmpAnimation = _cursor.getInt(_cursorIndexOfAnimation);
        _result.setAnimation(_tmpAnimation);
        final int _tmpMAppWidgetId;
        _tmpMAppWidgetId = _cursor.getInt(_cursorIndexOfMAppWidgetId);
        _result.setMAppWidgetId(_tmpMAppWidgetId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppItem fetchAppItemById(int mAppWidgetId) {
    final String _sql = "SELECT * FROM AppItem WHERE mAppWidgetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int id is widened to a long for binding.
    _statement.bindLong(1, mAppWidgetId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfAnimation = _cursor.getColumnIndexOrThrow("animation");
      final int _cursorIndexOfMAppWidgetId = _cursor.getColumnIndexOrThrow("mAppWidgetId");
      final AppItem _result;
      // Only the first row is read; any further rows sharing this widget id are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result = new AppItem(_tmpPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final int _tmpAnimation;
        _tmpAnimation = _cursor.getInt(_cursorIndexOfAnimation);
        _result.setAnimation(_tmpAnimation);
        final int _tmpMAppWidgetId;
        _tmpMAppWidgetId = _cursor.getInt(_cursorIndexOfMAppWidgetId);
        _result.setMAppWidgetId(_tmpMAppWidgetId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when reading a
      // column fails.
      _cursor.close();
      _statement.release();
    }
  }
}
