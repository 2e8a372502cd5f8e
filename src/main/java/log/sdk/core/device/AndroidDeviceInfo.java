/*
 * Stores device key-values as strings in a private preferences file named log.device_data, one
 * preference per key.
 */
package log.sdk.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Device data kept in the app's shared preferences, so it lasts across runs.
 */
public class AndroidDeviceInfo implements IdProvider<String> {
    public final SharedPreferences preferences;

    public AndroidDeviceInfo(Context context) {
        preferences = context.getSharedPreferences("log.device_data", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String value) {
        // apply writes in the background; a later put with the same key replaces the value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> values() {
        // The copy lets callers change the map without touching preferences; the cast holds while
        // only put writes this file.
        return new HashMap<>((Map<String, String>) preferences.getAll());
    }
}
