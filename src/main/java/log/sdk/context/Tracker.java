package log.sdk.context;

/**
 * Process-wide marker handed to the lifecycle callbacks; it keeps no state.
 */
public class Tracker {
}
