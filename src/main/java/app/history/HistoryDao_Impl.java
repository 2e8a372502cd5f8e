/*
 * Persists HistoryEntity rows in the History table through Room statement adapters. The
 * constructor builds an insertion adapter and an update adapter on the shared database. Each
 * adapter pairs a SQL string with a bind method that maps the entity's ten fields to positional
 * parameters in a fixed order. update runs the update adapter inside a transaction.
 */
package app.history;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HistoryDao_Impl implements HistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HistoryEntity> __insertionAdapterOfHistoryEntity;

  public final EntityDeletionOrUpdateAdapter<HistoryEntity> __updateAdapterOfHistoryEntity;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite generates the key. For example, id 0 gets a
        // new rowid and id 7 is stored as 7. With OR ABORT, a key conflict fails the statement.
        return "INSERT OR ABORT INTO `History`(`id`,`displayName`,`phone`,`callDate`,`duration`,`phoneType`,`recordFile`,`downloaded`,`chargedAmount`,`country`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        // Each nullable text column is bound as SQL NULL when its field is null, and as text
        // otherwise.
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.phone == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phone);
        }
        stmt.bindLong(4, value.callDate);
        stmt.bindLong(5, value.duration);
        if (value.phoneType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.phoneType);
        }
        if (value.recordFile == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.recordFile);
        }
        final int _tmp;
        // SQLite has no boolean type, so downloaded is stored as 1 or 0.
        _tmp = value.downloaded ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.chargedAmount);
        if (value.country == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.country);
        }
      }
    };
    this.__updateAdapterOfHistoryEntity = new EntityDeletionOrUpdateAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list starts with id and the WHERE clause matches id. Both come from the same
        // field, so the row keeps its key.
        return "UPDATE OR ABORT `History` SET `id` = ?,`displayName` = ?,`phone` = ?,`callDate` = ?,`duration` = ?,`phoneType` = ?,`recordFile` = ?,`downloaded` = ?,`chargedAmount` = ?,`country` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        stmt.bindLong(1, value.id);
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.phone == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phone);
        }
        stmt.bindLong(4, value.callDate);
        stmt.bindLong(5, value.duration);
        if (value.phoneType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.phoneType);
        }
        if (value.recordFile == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.recordFile);
        }
        final int _tmp;
        _tmp = value.downloaded ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.chargedAmount);
        if (value.country == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.country);
        }
        // Parameter 11 feeds the WHERE clause and must be the same value as parameter 1.
        stmt.bindLong(11, value.id);
      }
    };
  }

  /**
   * Runs the shared update statement for obj inside a transaction.
   */
  @Override
  public void update(final HistoryEntity obj) {
    __db.beginTransaction();
    try {
      // handle acquires the shared statement, binds obj, runs it and releases the statement. The
      // affected-row count is discarded: an id that matches no row changes nothing and raises
      // nothing.
      __updateAdapterOfHistoryEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }
}
