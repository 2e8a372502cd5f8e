package log.sdk.core.buffer;

import log.sdk.core.model.LogEntry;

/**
 * Writes log entries as JSON lines.
 */
public class LogEntryEncoder extends JsonEncoder<LogEntry> {
    public LogEntryEncoder(LogEntryDecoder decoder) {
        super(decoder);
    }
}
