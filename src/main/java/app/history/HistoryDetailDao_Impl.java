package app.history;

import b.v.c_2;

/**
 * Binds HistoryDetailEntity fields to the HistoryDetail table for inserts.
 */
public final class HistoryDetailDao_Impl implements HistoryDetailDaoMarker {
  public final b.v.e_2 __db;

  public final c_2 __insertionAdapterOfHistoryDetailEntity;

  public HistoryDetailDao_Impl(b.v.e_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryDetailEntity = new c_2(__db) {
      @Override
      public String c() {
        // nullif binds an id of 0 as NULL. OR ABORT makes a duplicate key fail the insert.
        return "INSERT OR ABORT INTO `HistoryDetail`(`id`,`value`,`type`,`logMillis`,`historyId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void e(b.x.a.f.e_2 stmt, Object obj) {
        HistoryDetailEntity value = (HistoryDetailEntity) obj;
        // Indices 1 to 5 must follow the column order above.
        stmt.b.bindLong(1, value.id);
        if (value.value == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.value);
        }
        stmt.b.bindLong(3, value.type);
        stmt.b.bindLong(4, value.logMillis);
        stmt.b.bindLong(5, value.historyId);
      }
    };
  }
}
