package log.sdk.core.buffer.sink;

import log.sdk.core.buffer.JsonDecoder;
import log.sdk.core.model.LogEntry;

/**
 * Reads log entries back from the lines SinkWriter wrote.
 */
public class SinkBuffer extends JsonDecoder<LogEntry> {
    public SinkBuffer() {
        super(LogEntry.class);
    }
}
