package log.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import log.sdk.context.metrics.DeviceMetrics;
import log.sdk.core.info.provider.DeviceInfoProvider;

import java.util.UUID;

/**
 * The app and device details the engine puts into sessions and device info.
 */
public class DeviceContext implements DeviceInfoProvider {
    public final Context context;
    public final DeviceMetrics metrics;
    public final SharedPreferences preferences;

    public DeviceContext(Context context, DeviceMetrics metrics, SharedPreferences preferences) {
        this.context = context;
        this.metrics = metrics;
        this.preferences = preferences;
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The version name, or null when the package manager does not know the app. */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A random UUID made on first use and kept in the preferences. */
    public synchronized String getDeviceId() {
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
