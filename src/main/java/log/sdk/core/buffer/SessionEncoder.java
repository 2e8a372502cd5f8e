package log.sdk.core.buffer;

import log.sdk.core.model.SessionInfo;

/**
 * Writes sessions as JSON lines.
 */
public class SessionEncoder extends JsonEncoder<SessionInfo> {
    public SessionEncoder(SessionDecoder decoder) {
        super(decoder);
    }
}
