package log.sdk.core.model;

/**
 * An issue kept in a session's issue pipe; stamped with the server session id and the app before
 * it is sent.
 */
public class Event {
    public long sessionId;
    public AppIdentity app;
}
