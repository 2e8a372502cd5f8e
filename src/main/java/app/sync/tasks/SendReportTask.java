package app.sync.tasks;

import log.sdk.core.model.LogEntry;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.util.LogTruncator;
import log.sdk.pipeline.LogPipeline;

import java.util.concurrent.Callable;

/**
 * Adds a log entry to the log pipe of {@link LogPipeline}.
 *
 * <p>Entries whose text is longer than 64512 bytes are replaced by a copy with
 * truncated text before they are added.
 */
public class SendReportTask implements Callable {

    public final LogStorage mLogStorage;
    public final LogEntry mEntry;

    public SendReportTask(LogStorage logStorage, LogEntry report) {
        mLogStorage = logStorage;
        mEntry   = report;
    }

    @Override
    public Object call() {
        LogEntry entry = mEntry;

        // The limit counts encoded bytes of the text, not characters, so multi-byte text is
        // truncated at fewer than 64512 characters.
        if (entry.text.getBytes().length > LogTruncator.MAX_BYTES) {
            String truncatedText = LogTruncator.truncate(entry.text);
            // A new entry is built so the stored mEntry keeps its full text; every other field is
            // carried over and the last argument is passed as null.
            entry = new LogEntry(
                    entry.lineNumber,
                    entry.level,
                    entry.timeMillis,
                    entry.date,
                    entry.tag,
                    entry.methodName,
                    entry.className,
                    truncatedText,
                    entry.threadName,
                    entry.threadId,
                    null);
        }

        // mLogStorage must be a LogPipeline, or this cast throws ClassCastException; the result of
        // add is returned unchanged.
        return ((LogPipeline) mLogStorage).logPipe.add(entry);
    }
}
