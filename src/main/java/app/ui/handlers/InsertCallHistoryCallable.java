package app.ui.handlers;

import android.content.Context;

import java.util.concurrent.Callable;

import net.raltavo.andorid.voicechanger.activities.CallActivity;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import app.history.HistoryDaoImpl;
import app.history.HistoryEntity;

/**
 * Builds a history row from the activity's current call, inserts it and returns the entity with
 * the id the insert produced.
 */
public class InsertCallHistoryCallable implements Callable {
    public final CallActivity activity;
    public final Context context;

    public InsertCallHistoryCallable(CallActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        HistoryEntity h = new HistoryEntity();
        h.displayName = activity.displayName;
        // The start time is stamped here and also stored on the activity, so the saved row and the
        // running call share one value.
        activity.callStartTime = System.currentTimeMillis();
        h.callDate = activity.callStartTime;
        h.phone = activity.phoneNumber;
        h.phoneType = activity.phoneType;
        HistoryDaoImpl dao = (HistoryDaoImpl) AppDatabase.getInstance(context).historyDao();
        dao.database.b();
        long id;
        try {
            b.v.c_2 adapter = dao.insertionAdapter;
            b.x.a.f.e_2 stmt = adapter.a();
            try {
                adapter.e(stmt, h);
                id = stmt.c.executeInsert();
            } catch (Throwable t) {
                // On failure the statement goes back to the adapter and the exception is rethrown,
                // so id is never read unset.
                adapter.d(stmt);
                throw t;
            }
            // Release the shared insert statement
            if (stmt == adapter.c) {
                adapter.a.set(false);
            }
            dao.database.g();
        } finally {
            // Runs whether the insert succeeded or threw. g() is reached only when both the insert
            // and the release completed.
            dao.database.e();
        }
        h.id = id;
        System.out.println("h.id == " + h.id);

        return h;
    }
}
