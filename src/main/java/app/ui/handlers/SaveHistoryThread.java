/*
 * Marks the detail screen's history entry as downloaded and writes it back through the history DAO
 * on its own thread, keeping the database call off the UI thread.
 */
package app.ui.handlers;

import net.raltavo.andorid.voicechanger.activities.HistoryDetailActivity;
import net.raltavo.andorid.voicechanger.db.AppDatabase;

public class SaveHistoryThread extends Thread {

    public final HistoryDetailActivity.RecordingDownloader owner;

    public SaveHistoryThread(HistoryDetailActivity.RecordingDownloader recordingDownloader) {
        this.owner = recordingDownloader;
    }

    @Override
    public void run() {
        owner.activity.history.downloaded = true;
        AppDatabase.getInstance(owner.activity.context).historyDao().update(owner.activity.history);
    }
}
