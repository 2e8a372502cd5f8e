/*
 * Reports how many stored sessions of earlier runs are on disk by asking the LogPipeline behind
 * the storage for its session list.
 */
package log.sdk.core.work.tasks.status;

import app.sync.TaskResult;
import log.sdk.core.storage.LogStorage;
import log.sdk.pipeline.LogPipeline;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Counts the stored sessions of earlier runs still waiting on disk.
 */
public class StatusTask implements Callable<TaskResult<Integer>> {
    public final LogStorage storage;

    public StatusTask(LogStorage storage) {
        this.storage = storage;
    }

    @Override
    public TaskResult<Integer> call() {
        try {
            // The storage must be a LogPipeline whose session has been started, since sessions()
            // compares each directory with it; a read failure gives a count of 0 with the
            // IOException as the error.
            return new TaskResult<>(((LogPipeline) storage).sessions().size());
        } catch (IOException e) {
            return new TaskResult<>(0, e);
        }
    }
}
