/*
 * Mutable snapshot of one app run: device, app, battery, memory and locale details, plus the two
 * ids that tie it to its directory on disk and to the logging service. Fields are public and
 * non-final, so upload code can set serverId on this very object after registration.
 * Uploader.registerSession posts it as JSON, with field names as keys.
 */
package log.sdk.core.model;

import java.util.Date;

/**
 * One run of the app. localId (the start time in millis) names its directory on disk; serverId
 * stays 0 until the logging service has registered it.
 */
public class SessionInfo {
    public DeviceInfo device;
    /**
     * Holds an AppInfo: the app's identity, name and version.
     */
    public AppInfo timing;
    public float battery;
    public long totalMemory;
    public Date date;
    public String osVersion;
    public String language;
    public String timezone;
    public long usedMemory;
    public long availableMemory;
    public int orientation;
    public String platform;
    public long localId;
    /**
     * UploadEventsTask treats any value at or below 0 as unregistered and replaces it with the id
     * the service returns.
     */
    public long serverId;
    public String deviceId;

    public SessionInfo(DeviceInfo device, AppInfo timing, float battery, long totalMemory, Date date,
                       String osVersion, String language, String timezone, long usedMemory,
                       long availableMemory, int orientation, String platform, long localId, long serverId,
                       String deviceId) {
        this.device = device;
        this.timing = timing;
        this.battery = battery;
        this.totalMemory = totalMemory;
        this.date = date;
        this.osVersion = osVersion;
        this.language = language;
        this.timezone = timezone;
        this.usedMemory = usedMemory;
        this.availableMemory = availableMemory;
        this.orientation = orientation;
        this.platform = platform;
        this.localId = localId;
        this.serverId = serverId;
        this.deviceId = deviceId;
    }
}
