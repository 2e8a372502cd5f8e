package log.sdk.core.buffer;

import log.sdk.core.model.SessionInfo;

/**
 * Reads sessions back from the lines SessionEncoder wrote.
 */
public class SessionDecoder extends JsonDecoder<SessionInfo> {
    public SessionDecoder() {
        super(SessionInfo.class);
    }
}
