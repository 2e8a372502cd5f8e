package log.sdk.core.buffer;

import log.sdk.core.model.LogEntry;

/**
 * Reads log entries back from the lines LogEntryEncoder wrote.
 */
public class LogEntryDecoder extends JsonDecoder<LogEntry> {
    public LogEntryDecoder() {
        super(LogEntry.class);
    }
}
