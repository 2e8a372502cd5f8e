package app.ui.handlers;

import android.content.Context;

import java.util.concurrent.Callable;

import net.raltavo.andorid.voicechanger.activities.CallActivity;
import net.raltavo.andorid.voicechanger.db.AppDatabase;
import app.history.HistoryDao_Impl;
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
        HistoryDao_Impl dao = (HistoryDao_Impl) AppDatabase.getInstance(context).historyDao();
        dao.__db.beginTransaction();
        long id;
        try {
            // insertAndReturnId acquires the shared insert statement, binds h, runs it and releases
            // the statement, also when the insert throws; the exception is rethrown, so id is never
            // read unset.
            id = dao.__insertionAdapterOfHistoryEntity.insertAndReturnId(h);
            dao.__db.setTransactionSuccessful();
        } finally {
            // Runs whether the insert succeeded or threw. setTransactionSuccessful is reached only
            // when the insert completed.
            dao.__db.endTransaction();
        }
        h.id = id;
        System.out.println("h.id == " + h.id);

        return h;
    }
}
