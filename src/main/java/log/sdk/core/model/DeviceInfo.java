/*
 * Plain data carrier for one device and app description, posted as the body by
 * Uploader.sendDeviceData, so Gson turns each field name into a JSON key. Every field except
 * deviceData is fixed at construction; deviceData stays mutable so the key-values can be set on an
 * already built object.
 */
package log.sdk.core.model;

import java.util.Map;

/**
 * The device as sent to the logging service; deviceData (the key-values) is filled in by
 * DeviceInfoTask just before sending.
 */
public class DeviceInfo {
    public final String deviceId;
    public final String deviceName;
    public final String model;
    public final String osVersion;
    public final String appName;
    public final String appVersion;
    public final String language;
    public final String timezone;
    public final String platform;
    public final String appToken;
    public final String sdkVersion;
    public final long totalBytes;
    public final long freeBytes;
    public final boolean testLab;
    /**
     * Not final, unlike the rest; when it is null, Gson's default settings leave it out of the
     * JSON.
     */
    public Map<String, String> deviceData;

    public DeviceInfo(String deviceId, String deviceName, String model, String osVersion, String appName,
                      String appVersion, String language, String timezone, String platform, String appToken,
                      String sdkVersion, long totalBytes, long freeBytes, boolean testLab,
                      Map<String, String> deviceData) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.model = model;
        this.osVersion = osVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.language = language;
        this.timezone = timezone;
        this.platform = platform;
        this.appToken = appToken;
        this.sdkVersion = sdkVersion;
        this.totalBytes = totalBytes;
        this.freeBytes = freeBytes;
        this.testLab = testLab;
        this.deviceData = deviceData;
    }
}
