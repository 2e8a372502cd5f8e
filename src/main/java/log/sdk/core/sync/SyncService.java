package log.sdk.core.sync;

import log.sdk.core.LogEngine;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs the sync worker of the app's package on its own single-thread executor.
 */
public class SyncService implements SyncHolder {
    public final String packageName;
    public final LogEngine engine;
    public final ScheduledExecutorService executor;
    /** The worker's latest run: the first one, or the one its backoff scheduled. */
    public volatile Future<?> future;

    public SyncService(String packageName, LogEngine engine, ScheduledExecutorService executor) {
        this.packageName = packageName;
        this.engine = engine;
        this.executor = executor;
    }
}
