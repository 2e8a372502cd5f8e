package log.sdk.core.buffer;

import log.sdk.core.model.Event;

/**
 * Reads issues back from the lines IssueEncoder wrote.
 */
public class IssueDecoder extends JsonDecoder<Event> {
    public IssueDecoder() {
        super(Event.class);
    }
}
