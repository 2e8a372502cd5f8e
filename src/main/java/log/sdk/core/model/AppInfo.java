package log.sdk.core.model;

/**
 * The app a session belongs to: its identity, name and version.
 */
public class AppInfo {
    public final AppIdentity app;
    public final String appName;
    public final String appVersion;

    public AppInfo(AppIdentity app, String appName, String appVersion) {
        this.app = app;
        this.appName = appName;
        this.appVersion = appVersion;
    }
}
