/*
 * Runnable that LogManager.flush puts on the engine's scheduler; it attaches a LogPrinter to the
 * pipe of the engine's LogPipeline storage and does nothing once a printer exists.
 */
package log.sdk.core;

import log.sdk.core.storage.Pipe;
import log.sdk.pipeline.LogPipeline;
import log.sdk.print.LogPrinter;

/**
 * Creates the engine's log printer on first run.
 */
public class FlushTask implements Runnable {
    public final LogEngine logger;

    public FlushTask(LogEngine logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        if (logger.printer == null) {
            // The cast requires storage to be a LogPipeline, as LogManager.init sets it.
            Pipe<String> pipe = ((LogPipeline) logger.storage).pipe;
            logger.printer = new LogPrinter(pipe);
        }
    }
}
