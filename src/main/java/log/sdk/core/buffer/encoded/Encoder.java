package log.sdk.core.buffer.encoded;

import log.sdk.core.buffer.JsonDecoder;
import log.sdk.core.model.Event;

/**
 * Reads issues back from the lines EncodedWriter wrote.
 */
public class Encoder extends JsonDecoder<Event> {
    public Encoder() {
        super(Event.class);
    }
}
