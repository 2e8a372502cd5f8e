package log.sdk.core.transport.error;

import log.sdk.core.error.LogException;

/**
 * The logging service could not be reached or answered 5xx; the same request may succeed later.
 */
public class TransientException extends LogException {
    public TransientException(String message) {
        super(message);
    }

    public TransientException(Throwable cause) {
        super(cause);
    }
}
