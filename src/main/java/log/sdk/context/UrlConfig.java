package log.sdk.context;

/**
 * The app key with the dashboard URL that intents for this app open.
 */
public class UrlConfig {
    public final String appKey;
    public final String intentUrl;

    public UrlConfig(String appKey, String intentUrl) {
        this.appKey = appKey;
        this.intentUrl = intentUrl;
    }
}
