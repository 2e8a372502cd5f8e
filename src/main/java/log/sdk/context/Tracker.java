package log.sdk.context;

/**
 * Process-wide tracking state handed to the lifecycle callbacks; it keeps no state.
 */
public class Tracker {
}
