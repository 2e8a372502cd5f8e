/*
 * Reads the device's memory through ActivityManager, wrapped in a Stats object built once in the
 * constructor. Total memory is captured at construction, while available memory is queried anew on
 * each call, so used memory is the fixed total minus the current free amount.
 */
package log.sdk.context.metrics;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory figures, from ActivityManager.
 */
public class DeviceMetrics {
    public final Stats stats;

    public DeviceMetrics(Context context) {
        stats = new Stats((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    }

    public static class Stats {
        public final ActivityManager activityManager;
        /** Total memory in bytes, read once. */
        public final long total;

        public Stats(ActivityManager activityManager) {
            this.activityManager = activityManager;
            total = memoryInfo().totalMem;
        }

        /** Available memory in bytes, read on each call. */
        public long getAvailable() {
            return memoryInfo().availMem;
        }

        public long getUsed() {
            // Example: a total of 4,000,000,000 and 1,500,000,000 available gives 2,500,000,000
            // used.
            return total - getAvailable();
        }

        private ActivityManager.MemoryInfo memoryInfo() {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return info;
        }
    }
}
