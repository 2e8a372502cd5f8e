package log.sdk.core.model;

/**
 * The logging service's settings for this app, fetched on each sync run. Logs are uploaded only
 * while enabled is true.
 */
public class RemoteConfig {
    public boolean enabled;
}
