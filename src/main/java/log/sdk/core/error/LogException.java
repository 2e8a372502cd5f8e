package log.sdk.core.error;

/**
 * A failure of the logging library: storage or the logging service.
 */
public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }

    public LogException(Throwable cause) {
        super(cause);
    }
}
