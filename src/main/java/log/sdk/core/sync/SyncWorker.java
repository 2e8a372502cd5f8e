package log.sdk.core.sync;

import app.sync.TaskResult;
import app.sync.retry.RetryScheduler;
import log.sdk.core.LogEngine;
import log.sdk.core.error.LogException;
import log.sdk.core.transport.error.TransientException;

import java.util.concurrent.ExecutionException;

/**
 * One sync run: fetches the service's config, then uploads (RetryScheduler.BackoffRetryTask.doWork).
 * Its retries go through callback.
 */
public class SyncWorker extends RetryScheduler.BackoffRetryTask {
    public final LogEngine engine;
    public SyncTask callback;

    public SyncWorker(LogEngine engine) {
        this.engine = engine;
    }

    /** Does nothing until InitTask has made the engine ready. */
    @Override
    public void doWork() throws TransientException, InterruptedException, ExecutionException {
        if (!engine.ready) {
            return;
        }
        try {
            engine.configState = engine.uploader.fetchConfig();
        } catch (TransientException e) {
            throw e;
        } catch (LogException e) {
            e.printStackTrace();
        }
        super.doWork();
    }

    /** A step that failed with a TransientException ends the run there, and the backoff takes over. */
    public void checkResult(TaskResult<?> result) throws TransientException {
        if (result.error instanceof TransientException) {
            throw (TransientException) result.error;
        }
    }

    @Override
    public void scheduleRetry(long millis) {
        callback.schedule(this, millis);
    }
}
