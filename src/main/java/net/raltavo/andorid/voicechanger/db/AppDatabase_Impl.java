/*
 * Implements AppDatabase for Room. It builds the open helper that creates the History and
 * HistoryDetail tables at schema version 1, turns foreign keys on whenever the database opens, and
 * lazily creates a single DAO of each kind. Each HistoryDetail row points at its History row
 * through historyId, so deleting or renumbering a History row cascades to its details. The
 * invalidation tracker watches both tables, so observers hear about changes to either one.
 */
package net.raltavo.andorid.voicechanger.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.history.HistoryDao;
import app.history.HistoryDao_Impl;
import app.history.HistoryDetailDao;
import app.history.HistoryDetailDao_Impl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked first check in historyDao sees a fully set reference written by
   * another thread.
   */
  public volatile HistoryDao historyDao;

  public volatile HistoryDetailDao historyDetailDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The two hash strings passed after the delegate are
    // checked against the hash stored in room_master_table when an existing database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `History` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT, `phone` TEXT, `callDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `phoneType` TEXT, `recordFile` TEXT, `downloaded` INTEGER NOT NULL, `chargedAmount` INTEGER NOT NULL, `country` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryDetail` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `logMillis` INTEGER NOT NULL, `historyId` INTEGER NOT NULL, FOREIGN KEY(`historyId`) REFERENCES `History`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes historyId so cascades and lookups of one call's details do not scan the whole
        // table.
        _db.execSQL("CREATE  INDEX `historyId_index` ON `HistoryDetail` (`historyId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d25db196982b7f22890717ae071ca0ee\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `History`");
        _db.execSQL("DROP TABLE IF EXISTS `HistoryDetail`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up, because the tracker runs against
        // it.
        mDatabase = _db;
        // Foreign keys are off by default in SQLite; the cascade on HistoryDetail needs them on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
      }
    }, "d25db196982b7f22890717ae071ca0ee", "91fbae571ac0e6fb8f7504b2e2d790f8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Both deletes run in one transaction; endTransaction in finally rolls back if either delete
    // throws.
    beginTransaction();
    try {
      // Deferred, so the order of the deletes does not trip the foreign key.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `History`");
      _db.execSQL("DELETE FROM `HistoryDetail`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Lists both tables so a write to either one notifies observers.
    return new InvalidationTracker(this, "History", "HistoryDetail");
  }

  /**
   * Returns the cached DAO without locking once it exists. Otherwise it checks again under the
   * lock, so two threads racing on the first call still share one HistoryDao_Impl.
   */
  @Override
  public HistoryDao historyDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDao_Impl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public HistoryDetailDao historyDetailDao() {
    if (historyDetailDao != null) {
      return historyDetailDao;
    } else {
      synchronized(this) {
        if(historyDetailDao == null) {
          historyDetailDao = new HistoryDetailDao_Impl(this);
        }
        return historyDetailDao;
      }
    }
  }
}
