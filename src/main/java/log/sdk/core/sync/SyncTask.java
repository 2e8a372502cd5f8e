package log.sdk.core.sync;

import java.util.concurrent.TimeUnit;

/**
 * The worker's callback: schedules its next run on the service's executor.
 */
public class SyncTask {
    public final SyncService service;

    public SyncTask(SyncService service) {
        this.service = service;
    }

    public void schedule(SyncWorker worker, long delayMillis) {
        service.future = service.executor.schedule(worker, delayMillis, TimeUnit.MILLISECONDS);
    }
}
