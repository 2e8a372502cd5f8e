package log.sdk.core.net;

import com.google.gson.JsonObject;

import log.sdk.core.error.LogException;
import log.sdk.core.model.DeviceInfo;
import log.sdk.core.model.Event;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.RemoteConfig;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.net.api.ApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the library sends to the logging service. Every call throws TransientException when the
 * service cannot be reached or fails (5xx), LogException when it refuses the request.
 */
public class Uploader {
    public final ApiClient client;

    public Uploader(ApiClient client) {
        this.client = client;
    }

    public RemoteConfig fetchConfig() throws LogException {
        return client.post("api/config", Collections.emptyMap(), RemoteConfig.class);
    }

    /** Returns the id the service gave the session. */
    public long registerSession(SessionInfo session) throws LogException {
        return client.post("api/session", session, JsonObject.class).get("id").getAsLong();
    }

    public void sendLogs(long sessionId, List<LogEntry> logs) throws LogException {
        client.post("api/logs", body(sessionId, "logs", logs), JsonObject.class);
    }

    public void sendIssue(Event issue) throws LogException {
        client.post("api/issue", issue, JsonObject.class);
    }

    public void sendAttachment(long sessionId, String attachment) throws LogException {
        client.post("api/attachment", body(sessionId, "attachment", attachment), JsonObject.class);
    }

    /** The device info with its device data (key-values). */
    public void sendDeviceData(DeviceInfo device) throws LogException {
        client.post("api/device", device, JsonObject.class);
    }

    private static Map<String, Object> body(long sessionId, String key, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put("sessionId", sessionId);
        body.put(key, value);
        return body;
    }
}
