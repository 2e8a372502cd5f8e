/*
 * Gives the app one shared Room database file, named history-database, through which the History
 * and HistoryDetail DAOs are reached.
 */
package net.raltavo.andorid.voicechanger.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.history.HistoryDao;
import app.history.HistoryDetailDao;

public abstract class AppDatabase extends RoomDatabase {
    public static AppDatabase instance = null;

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is used so the database never holds on to an Activity.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "history-database")
                    .build();

        }
        return instance;
    }

    /**
     * Room supplies the implementations of both DAO methods.
     */
    public abstract HistoryDao historyDao();
    public abstract HistoryDetailDao historyDetailDao();
}
