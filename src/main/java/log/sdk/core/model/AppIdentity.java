package log.sdk.core.model;

/**
 * The app as the logging service knows it: by its key.
 */
public class AppIdentity {
    public final String key;

    public AppIdentity(String key) {
        this.key = key;
    }
}
