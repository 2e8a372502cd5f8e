package app.sync.tasks;

import log.sdk.core.storage.LogStorage;
import log.sdk.pipeline.LogPipeline;

import java.util.concurrent.Callable;

/**
 * Returns the current pending log count from {@link LogPipeline}.
 */
public class PendingCountTask implements Callable {

    public final LogStorage mStorage;

    public PendingCountTask(LogStorage storage) {
        mStorage = storage;
    }

    @Override
    public Object call() {
        // mStorage must be a LogPipeline; the count is read when the task runs, not when it is
        // built.
        return ((LogPipeline) mStorage).logPipe.count();
    }
}
