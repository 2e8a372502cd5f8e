package log.sdk.core.storage;

import log.sdk.core.error.LogException;

/**
 * Stored session data could not be read or written.
 */
public class StorageException extends LogException {
    public StorageException(Throwable cause) {
        super(cause);
    }
}
