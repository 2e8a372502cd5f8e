package log.sdk.core.buffer.file;

import log.sdk.core.buffer.JsonEncoder;
import log.sdk.core.model.SessionInfo;

/**
 * Writes sessions as JSON lines.
 */
public class FileWriter extends JsonEncoder<SessionInfo> {
    public FileWriter(FileBuffer reader) {
        super(reader);
    }
}
