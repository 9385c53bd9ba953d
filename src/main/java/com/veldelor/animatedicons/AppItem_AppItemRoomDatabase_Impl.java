/*
 * Room database implementation for the single AppItem table. Room calls createOpenHelper and
 * createInvalidationTracker while setting up the database. The open-helper callback creates the
 * schema on a fresh file, checks the table's shape after a migration, and on open runs the
 * registered callbacks. Callers get data access through appItemDao, which builds one DAO on first
 * use and returns that same DAO afterwards. clearAllTables empties the table and then compacts the
 * file.
 */
package com.veldelor.animatedicons;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppItem_AppItemRoomDatabase_Impl extends AppItem.AppItemRoomDatabase {
  /**
   * Volatile so the unlocked fast path in appItemDao sees a fully constructed DAO.
   */
  private volatile AppItem.AppItemDao _appItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the version declared on the database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns mirror the entity's stored fields: the primitive ints are NOT NULL, appName
        // may be null, and the ignored icon has no column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppItem` (`packageName` TEXT NOT NULL, `appName` TEXT, `animation` INTEGER NOT NULL, `mAppWidgetId` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash, the same value passed as the first hash to
        // RoomOpenHelper below, so Room can compare schemas on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"74bd982f46bff2635c25ca0c6687ec6e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity table and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `AppItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the column's position in the primary key: 1 for packageName
        // and 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsAppItem = new HashMap<String, TableInfo.Column>(4);
        _columnsAppItem.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsAppItem.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
        _columnsAppItem.put("animation", new TableInfo.Column("animation", "INTEGER", true, 0));
        _columnsAppItem.put("mAppWidgetId", new TableInfo.Column("mAppWidgetId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppItem = new TableInfo("AppItem", _columnsAppItem, _foreignKeysAppItem, _indicesAppItem);
        final TableInfo _existingAppItem = TableInfo.read(_db, "AppItem");
        // Any difference between the expected and the actual table throws, and the message prints
        // both descriptions.
        if (! _infoAppItem.equals(_existingAppItem)) {
          throw new IllegalStateException("Migration didn't properly handle AppItem(com.veldelor.animatedicons.AppItem).\n"
                  + " Expected:\n" + _infoAppItem + "\n"
                  + " Found:\n" + _existingAppItem);
        }
      }
    }, "74bd982f46bff2635c25ca0c6687ec6e", "e5ebbb2aef8f54f019c7bfeb455152d8");
    // The file name comes from the Room builder configuration, which is word_database when built
    // through AppItem.getDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker observes the AppItem table.
    return new InvalidationTracker(this, "AppItem");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Both run after the transaction ends because VACUUM cannot run inside one, hence the
      // inTransaction check; the checkpoint and VACUUM reclaim the space left by the deleted rows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppItem.AppItemDao appItemDao() {
    // Once the DAO exists it is returned without taking the lock; the lock only guards first
    // creation.
    if (_appItemDao != null) {
      return _appItemDao;
    } else {
      synchronized(this) {
        if(_appItemDao == null) {
          _appItemDao = new AppItemAppItemDao_Impl(this);
        }
        return _appItemDao;
      }
    }
  }
}
