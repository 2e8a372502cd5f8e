package log.sdk.core.device;

import java.util.Map;

/**
 * Keeps the device data (key-values set through LogEngine.logKeyValue) that is sent with the
 * device info.
 */
public interface IdProvider<T> {
    void put(String key, T value);

    Map<String, T> values();
}
