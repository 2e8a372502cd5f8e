package log.sdk.core.error;

/**
 * A failure not worth printing; the data it concerns is kept for a later run.
 */
public class IgnorableException extends LogException {
    public IgnorableException(String message) {
        super(message);
    }
}
