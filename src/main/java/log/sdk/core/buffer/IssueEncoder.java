package log.sdk.core.buffer;

import log.sdk.core.model.Event;

/**
 * Writes issues as JSON lines.
 */
public class IssueEncoder extends JsonEncoder<Event> {
    public IssueEncoder(IssueDecoder decoder) {
        super(decoder);
    }
}
