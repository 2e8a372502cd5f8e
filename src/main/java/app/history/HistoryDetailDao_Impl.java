/*
 * Writes HistoryDetailEntity rows to the HistoryDetail table through a Room insertion adapter that
 * binds five fields per row. insert runs the whole list in one transaction, so the rows are
 * committed together or not at all.
 */
package app.history;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class HistoryDetailDao_Impl implements HistoryDetailDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HistoryDetailEntity> __insertionAdapterOfHistoryDetailEntity;

  public HistoryDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryDetailEntity = new EntityInsertionAdapter<HistoryDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, which lets SQLite assign the key.
        return "INSERT OR ABORT INTO `HistoryDetail`(`id`,`value`,`type`,`logMillis`,`historyId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryDetailEntity value) {
        stmt.bindLong(1, value.id);
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        stmt.bindLong(3, value.type);
        stmt.bindLong(4, value.logMillis);
        stmt.bindLong(5, value.historyId);
      }
    };
  }

  /**
   * Inserts all rows in one transaction.
   */
  @Override
  public void insert(final List<HistoryDetailEntity> details) {
    __db.beginTransaction();
    try {
      // If any row fails under OR ABORT, the exception skips setTransactionSuccessful, and
      // endTransaction rolls back the rows written before it.
      __insertionAdapterOfHistoryDetailEntity.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
