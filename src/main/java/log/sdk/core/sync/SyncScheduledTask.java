package log.sdk.core.sync;

import java.util.concurrent.Future;

/**
 * The periodic tick: runs the worker unless a run its backoff scheduled is still waiting.
 */
public class SyncScheduledTask implements Runnable {
    public final SyncService service;
    public final SyncWorker worker;

    public SyncScheduledTask(SyncService service, SyncWorker worker) {
        this.service = service;
        this.worker = worker;
    }

    @Override
    public void run() {
        Future<?> pending = service.future;
        if (pending == null || pending.isDone()) {
            worker.run();
        }
    }
}
