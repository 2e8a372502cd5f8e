/*
 * Listener that ThrottledExecutor calls under memory pressure: it builds a debug entry through the
 * engine's buildEntry and submits its SendReportTask directly to the executor it receives.
 */
package log.sdk.core;

import log.sdk.context.ThrottledExecutor;
import log.sdk.core.model.LogEntry;
import app.sync.tasks.SendReportTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public class MemoryPressureHandler implements ThrottledExecutor.ThrottleListener {
    public final LogEngine engine;

    public MemoryPressureHandler(LogEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onMemoryPressure(ThreadPoolExecutor executor, boolean full) {
        LogEntry entry = engine.buildEntry(
            LogEntry.LogLevel.D,
            "bf_log_memory_pressure",
            "Bugfender received a memory warning. New incoming logs will be discarded until the logs pending to be processed are reduced.");
        Callable<?> task = new SendReportTask(engine.storage, entry);
        // The task goes straight to the given executor, skipping enqueue, so the ready check and
        // the pending backlog do not delay it.
        executor.submit(task);
    }
}
