package log.sdk.core.buffer.encoded;

import log.sdk.core.buffer.JsonEncoder;
import log.sdk.core.model.Event;

/**
 * Writes issues as JSON lines.
 */
public class EncodedWriter extends JsonEncoder<Event> {
    public EncodedWriter(Encoder reader) {
        super(reader);
    }
}
