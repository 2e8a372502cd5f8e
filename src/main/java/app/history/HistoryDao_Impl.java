package app.history;

import java.util.concurrent.atomic.AtomicBoolean;

import b.v.b_2;
import b.v.c_2;

/**
 * Binds HistoryEntity fields to the History table. Parameter indices must follow the column order
 * in each SQL string.
 */
public final class HistoryDao_Impl implements HistoryDaoMarker {
  public final b.v.e_2 __db;

  public final c_2 __insertionAdapterOfHistoryEntity;

  public final b_2 __updateAdapterOfHistoryEntity;

  public HistoryDao_Impl(b.v.e_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new c_2(__db) {
      @Override
      public String c() {
        // nullif binds an id of 0 as NULL rather than 0. OR ABORT makes a failed insert of a
        // duplicate key raise an error instead of replacing.
        return "INSERT OR ABORT INTO `History`(`id`,`displayName`,`phone`,`callDate`,`duration`,`phoneType`,`recordFile`,`downloaded`,`chargedAmount`,`country`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void e(b.x.a.f.e_2 stmt, Object obj) {
        HistoryEntity value = (HistoryEntity) obj;
        stmt.b.bindLong(1, value.id);
        if (value.displayName == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.displayName);
        }
        if (value.phone == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.phone);
        }
        stmt.b.bindLong(4, value.callDate);
        stmt.b.bindLong(5, value.duration);
        if (value.phoneType == null) {
          stmt.b.bindNull(6);
        } else {
          stmt.b.bindString(6, value.phoneType);
        }
        if (value.recordFile == null) {
          stmt.b.bindNull(7);
        } else {
          stmt.b.bindString(7, value.recordFile);
        }
        final int _tmp;
        // The boolean is stored as an integer: true is 1, false is 0.
        _tmp = value.downloaded ? 1 : 0;
        stmt.b.bindLong(8, _tmp);
        stmt.b.bindLong(9, value.chargedAmount);
        if (value.country == null) {
          stmt.b.bindNull(10);
        } else {
          stmt.b.bindString(10, value.country);
        }
      }
    };
    new AtomicBoolean(false);
    this.__updateAdapterOfHistoryEntity = new b_2(__db) {
      @Override
      public String c() {
        // The id is bound twice: once as the new value and once in WHERE. The row is therefore
        // matched by the entity's current id.
        return "UPDATE OR ABORT `History` SET `id` = ?,`displayName` = ?,`phone` = ?,`callDate` = ?,`duration` = ?,`phoneType` = ?,`recordFile` = ?,`downloaded` = ?,`chargedAmount` = ?,`country` = ? WHERE `id` = ?";
      }

      @Override
      public void e(b.x.a.f.e_2 stmt, Object obj) {
        HistoryEntity value = (HistoryEntity) obj;
        stmt.b.bindLong(1, value.id);
        if (value.displayName == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.displayName);
        }
        if (value.phone == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.phone);
        }
        stmt.b.bindLong(4, value.callDate);
        stmt.b.bindLong(5, value.duration);
        if (value.phoneType == null) {
          stmt.b.bindNull(6);
        } else {
          stmt.b.bindString(6, value.phoneType);
        }
        if (value.recordFile == null) {
          stmt.b.bindNull(7);
        } else {
          stmt.b.bindString(7, value.recordFile);
        }
        final int _tmp;
        _tmp = value.downloaded ? 1 : 0;
        stmt.b.bindLong(8, _tmp);
        stmt.b.bindLong(9, value.chargedAmount);
        if (value.country == null) {
          stmt.b.bindNull(10);
        } else {
          stmt.b.bindString(10, value.country);
        }
        // Must be bound last, matching the trailing WHERE placeholder.
        stmt.b.bindLong(11, value.id);
      }
    };
  }

  /**
   * Runs the shared update statement for obj between __db.b and __db.e.
   */
  public void update(final HistoryEntity obj) {
    __db.b();
    try {
      b_2 adapter = __updateAdapterOfHistoryEntity;
      b.x.a.f.e_2 stmt = adapter.a();
      try {
        adapter.e(stmt, obj);
        // The affected-row count is discarded. An id that matches no row changes nothing and
        // raises nothing.
        stmt.c.executeUpdateDelete();
      } catch (Throwable t) {
        // The statement goes back through adapter.d before the error is rethrown to the caller.
        adapter.d(stmt);
        throw t;
      }
      // Release the shared statement once the update succeeded
      if (stmt == adapter.c) {
        adapter.a.set(false);
      }
      // Reached only when the update did not throw.
      __db.g();
    } finally {
      // Runs whether or not __db.g was reached.
      __db.e();
    }
  }
}
