package log.sdk.core.buffer.sink;

import log.sdk.core.buffer.JsonEncoder;
import log.sdk.core.model.LogEntry;

/**
 * Writes log entries as JSON lines.
 */
public class SinkWriter extends JsonEncoder<LogEntry> {
    public SinkWriter(SinkBuffer reader) {
        super(reader);
    }
}
