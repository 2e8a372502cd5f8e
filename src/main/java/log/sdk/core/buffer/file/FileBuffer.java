package log.sdk.core.buffer.file;

import log.sdk.core.buffer.JsonDecoder;
import log.sdk.core.model.SessionInfo;

/**
 * Reads sessions back from the lines FileWriter wrote.
 */
public class FileBuffer extends JsonDecoder<SessionInfo> {
    public FileBuffer() {
        super(SessionInfo.class);
    }
}
