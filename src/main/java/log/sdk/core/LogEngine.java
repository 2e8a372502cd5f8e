/*
 * Turns caller messages, key-value changes and memory warnings into LogEntry objects and wraps
 * each in a SendReportTask. Tasks pass through enqueue: while ready is false they wait in
 * pendingTasks, and once it is true the backlog is submitted ahead of each new task to
 * throttledExecutor. The constructor gathers device, battery, storage and locale data into
 * sessionInfo and runs InitTask on scheduler. Device-info, stored-log and quota tasks go to the
 * separate single-thread executor, so their order is not tied to the log path.
 */
package log.sdk.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import log.common.UuidEncoder;
import log.sdk.context.ContextStore;
import log.sdk.context.DeviceContext;
import log.sdk.context.ThrottledExecutor;
import log.sdk.context.UrlConfig;
import log.sdk.core.device.IdProvider;
import log.sdk.core.info.provider.DeviceInfoProvider;
import log.sdk.core.model.AppIdentity;
import log.sdk.core.model.AppInfo;
import log.sdk.core.model.DeviceInfo;
import log.sdk.core.model.KeyValue;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.RemoteConfig;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.net.Uploader;
import app.sync.retry.RetryScheduler;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.work.tasks.DeviceInfoTask;
import app.sync.TaskResult;
import log.sdk.core.work.tasks.keyvalue.KeyValueTask;
import app.sync.tasks.PendingCountTask;
import app.sync.tasks.PruneOldLogsTask;
import app.sync.tasks.SendReportTask;
import log.sdk.core.work.tasks.status.StatusTask;
import log.sdk.core.work.tasks.upload.StoredLogTask;
import log.sdk.print.LogPrinter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Manages the client side of logging: builds log entries, queues them for storage,
 * and holds the current session together with the contexts that provide
 * device information.
 * */
public class LogEngine {
    /**
     * String.split takes a regular expression, so the dot must be escaped to split on a literal
     * dot.
     */
    private static final String PACKAGE_TOKEN = "\\.";

    /**
     * Keys into the small map that buildEntry fills with caller details.
     */
    private static final int FUNCTION_CTX = 0;
    private static final int FILE_CTX = 1;
    private static final int LINE_CTX = 2;
    /**
     * Line number recorded when no caller frame can be found.
     */
    private static final int INVALID_LINE = 0;

    public LogPrinter printer;
    public volatile RemoteConfig configState;
    public volatile boolean ready;
    public long maxFileBytes = 5242880L;
    public final String appKey;
    public final LogStorage storage;
    public final IdProvider<String> idProvider;
    public final ContextStore contextStore;
    public final DeviceInfoProvider deviceInfo;
    public final Uploader uploader;
    public final UrlConfig endpoints;
    // Pool of tasks and flush events to process storage state
    public final ScheduledExecutorService scheduler;
    public final ThrottledExecutor throttledExecutor;
    public final ExecutorService executor;
    public final RetryScheduler queueTracker;
    /**
     * Copy-on-write lets flushPending iterate a snapshot while other threads add or remove without
     * a ConcurrentModificationException.
     */
    public final List<Callable<?>> pendingTasks;
    /**
     * First two package segments, e.g. "log.sdk" for the package "log.sdk.core"; buildEntry uses
     * it to skip the SDK's own stack frames.
     */
    public final String packageRoot;
    public SessionInfo sessionInfo;

    public LogEngine(
        String appKey,
        LogStorage storage,
        Uploader uploader,
        IdProvider<String> idProvider,
        ContextStore contextStore,
        DeviceInfoProvider deviceInfo,
        UrlConfig urlConfig
    ) {
        ready = false;
        this.appKey = appKey;
        this.storage = storage;
        this.idProvider = idProvider;
        this.contextStore = contextStore;
        this.deviceInfo = deviceInfo;
        this.uploader = uploader;
        this.endpoints = urlConfig;

        // One thread, so InitTask and later FlushTasks run one at a time in submission order.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // MemoryPressureHandler is the listener this executor notifies under memory pressure.
        throttledExecutor = new ThrottledExecutor(
            (ThreadPoolExecutor) Executors.newFixedThreadPool(1),
            5000,
            20,
            new MemoryPressureHandler(this));
        executor = Executors.newFixedThreadPool(1);
        queueTracker = new RetryScheduler();
        pendingTasks = new CopyOnWriteArrayList<>();
        Package pack = LogEngine.class.getPackage();
        if (pack != null) {
            String[] packages = pack.getName().split(PACKAGE_TOKEN);
            if (packages.length > 1) {
                packageRoot = packages[0] + '.' + packages[1];
            } else {
                packageRoot = packages[0];
            }
        } else {
            packageRoot = null;
        }

        final long timestampMillis = System.currentTimeMillis();
        final DeviceContext deviceContext = (DeviceContext) deviceInfo;
        final AppInfo timing = new AppInfo(new AppIdentity(appKey), deviceContext.getAppName(), deviceContext.getAppVersion());
        // Registering a null receiver only returns the sticky battery intent and registers
        // nothing.
        final Intent batteryStatus = deviceContext.context.registerReceiver(
            null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        float battery = 0;
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                // For example level 45 and scale 100 give 0.45; if either extra is missing,
                // battery stays 0.
                battery = level / (float) scale;
            }
        }
        final DeviceInfo deviceData = buildDeviceInfo();
        final long total = deviceContext.metrics.stats.total;
        final String language = Locale.getDefault().getLanguage();
        final int orientation = deviceContext.context.getResources().getConfiguration().orientation;
        final String osVersion = Build.VERSION.RELEASE;
        final long available = deviceContext.metrics.stats.getAvailable();
        final long used = deviceContext.metrics.stats.getUsed();
        // Fallback kept if reading the zone's display name throws.
        String timezone = "GMT+00:00";
        try {
            timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Throwable ignored) {
        }
        final Date startDate = new Date();
        // UUID.fromString throws IllegalArgumentException for a value that is not a UUID string,
        // which fails construction.
        final String encodedDeviceId = UuidEncoder.encode(
            UUID.fromString(deviceContext.getDeviceId()));
        sessionInfo = new SessionInfo(deviceData, timing, battery, total, startDate, osVersion, language, timezone,
            used, available, orientation, "Android", timestampMillis, 0L, encodedDeviceId);
        InitTask init = new InitTask(this, sessionInfo);
        scheduler.execute(init);
    }

    /**
     * Device data is rebuilt at call time, so it reflects the current settings and free storage.
     */
    public static Future submitDeviceInfo(LogEngine engine) {
        final DeviceInfo deviceData = engine.buildDeviceInfo();
        final DeviceInfoTask task = new DeviceInfoTask(engine.uploader, deviceData, engine.idProvider);
        return engine.executor.submit(task);
    }

    /**
     * configState is read now and may still be null; only the prune task is submitted, with the
     * stored-log task handed to it.
     */
    public static Future submitStoredLogs(LogEngine engine) {
        final StoredLogTask storedTask = new StoredLogTask(
            engine.storage,
            engine.uploader,
            engine.appKey,
            engine.deviceInfo,
            engine.configState);
        final PruneOldLogsTask clearTask = new PruneOldLogsTask(
            engine.uploader,
            engine.storage,
            engine.appKey,
            storedTask);
        return engine.executor.submit(clearTask);
    }

    /**
     * Stores a log entry with the given caller details by queueing it through {@link #enqueue(Callable)}.
     * @param lineNumber represents the line number at which the log has been applied.
     * @param functionName represents the name of the calling function for the log
     * @param fileName represents the name of the calling file for the log
     * @param level represents the level of the log.
     * @param loggerName represents the tag of the log.
     * @param message represents the main message of the log.
     * */
    public void writeLog(
        int lineNumber,
        String functionName,
        String fileName,
        LogEntry.LogLevel level,
        String loggerName,
        String message
    ) {
        // Thread details are read on the calling thread, before the work moves to another thread.
        final String threadName = Thread.currentThread().getName();
        final String threadId = String.valueOf(Thread.currentThread().getId());
        final Date timestamp = new Date();
        final LogEntry entry = new LogEntry(
            lineNumber,
            level.value,
            System.currentTimeMillis(),
            timestamp,
            loggerName,
            functionName,
            fileName,
            message,
            threadName,
            threadId,
            null);
        // Caller details come from the arguments here, whereas logMessage derives them from the
        // stack.
        final Callable<?> reportTask = new SendReportTask(storage, entry);
        enqueue(reportTask);
    }

    public <T> void logKeyValue(KeyValue<T> kv) {
        // Saving the pair runs on executor while the log line goes through enqueue, so the two are
        // not ordered against each other.
        final KeyValueTask<?> saveTask = new KeyValueTask<>(idProvider, kv);
        executor.submit(saveTask);
        final String message = "Set device data \"" + kv.key + "\"=\"" + kv.value + '"';
        final Date timestamp = new Date();
        final LogEntry entry = new LogEntry(
            0,
            0,
            timestamp.getTime(),
            timestamp,
            "bf_key_value",
            "",
            "",
            message,
            null,
            null,
            null);
        final Callable<?> sendTask = new SendReportTask(storage, entry);
        enqueue(sendTask);
    }

    public final LogEntry buildEntry(
        LogEntry.LogLevel level,
        String tag,
        String message
    ) {
        StackTraceElement fromCaller = null;
        final Map<Integer, String> context = new HashMap<>(3);
        context.put(FUNCTION_CTX, "");
        context.put(FILE_CTX, "");
        context.put(LINE_CTX, String.valueOf(INVALID_LINE));
        // The scan starts at index 4, skipping the innermost frames that belong to the stack call
        // itself and the SDK path into this method.
        final StackTraceElement[] e = Thread.currentThread().getStackTrace();
        // The first frame outside the SDK's own packages is taken as the caller
        if (packageRoot != null && e.length > 4) {
            for (int i = 4; i < e.length; ++i) {
                if (!e[i].getClassName().startsWith(packageRoot)) {
                    fromCaller = e[i];
                    break;
                }
            }
        }

        if (fromCaller != null || e.length > 6) {
            if (fromCaller == null) {
                fromCaller = e[6];
            }
            // StackTraceElement.getFileName may return null, and that null is stored as-is.
            final String fileName = fromCaller.getFileName();
            context.put(FUNCTION_CTX, fromCaller.getClassName() + "." + fromCaller.getMethodName());
            context.put(FILE_CTX, fileName);
            context.put(LINE_CTX, String.valueOf(fromCaller.getLineNumber()));
        }
        final Date timestamp = new Date(System.currentTimeMillis());
        final String threadName = Thread.currentThread().getName();
        final String threadId = String.valueOf(Thread.currentThread().getId());
        final String funcName = context.get(FUNCTION_CTX);
        final String fileName = context.get(FILE_CTX);
        // getLineNumber can be negative for unknown or native frames, and that value passes
        // through unchanged.
        final int lineNumber = Integer.valueOf(context.get(LINE_CTX));

        return new LogEntry(
            lineNumber,
            level.value,
            timestamp.getTime(),
            timestamp,
            tag,
            funcName,
            fileName,
            message,
            threadName,
            threadId,
            null);
    }

    public void logMessage(String tag, String message) {
        final LogEntry entry = buildEntry(LogEntry.LogLevel.D, tag, message);
        final Callable<?> task = new SendReportTask(storage, entry);
        enqueue(task);
    }

    /**
     * These two tasks go straight to throttledExecutor and are not held back by the ready check in
     * enqueue.
     */
    public final void registerTasks() {
        final PendingCountTask pending = new PendingCountTask(storage);
        throttledExecutor.submit(pending);
        final StatusTask retry = new StatusTask(storage);
        throttledExecutor.submit(retry);
    }

    public final DeviceInfo buildDeviceInfo() {
        final int sdkInt = Build.VERSION.SDK_INT;
        final String deviceId = ((DeviceContext) deviceInfo).getDeviceId();
        final DeviceContext deviceContext = (DeviceContext) deviceInfo;
        String deviceName;
        // The "device_name" setting moved to Settings.Global in API 17; if it is empty, the
        // manufacturer name is used.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            deviceName = Settings.Global.getString(deviceContext.context.getContentResolver(), "device_name");
        } else {
            deviceName = Settings.System.getString(deviceContext.context.getContentResolver(), "device_name");
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Build.MANUFACTURER;
        }
        final String modelName = Build.MODEL;
        final String osVersion = Build.VERSION.RELEASE;
        final String appName = deviceContext.getAppName();
        final String appVersion = deviceContext.getAppVersion();
        final String lang = Locale.getDefault().getLanguage();
        String timezone = "GMT+00:00";
        try {
            timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Throwable ignored) {
        }
        final File dataDirectory = Environment.getDataDirectory();
        final StatFs totalStats = new StatFs(dataDirectory.getPath());
        long blockSize;
        long blockCount;
        // The long getters exist from API 18; on older versions the int results are widened
        // because the variables are long, so the product does not overflow int.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = totalStats.getBlockSizeLong();
            blockCount = totalStats.getBlockCountLong();
        } else {
            blockSize = totalStats.getBlockSize();
            blockCount = totalStats.getBlockCount();
        }
        final long totalBytes = blockCount * blockSize;
        final File freeDirectory = Environment.getDataDirectory();
        final StatFs freeStats = new StatFs(freeDirectory.getPath());
        long freeBlockSize;
        long availableBlocks;
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeBlockSize = freeStats.getBlockSizeLong();
            availableBlocks = freeStats.getAvailableBlocksLong();
        } else {
            freeBlockSize = freeStats.getBlockSize();
            availableBlocks = freeStats.getAvailableBlocks();
        }
        // For example 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes.
        final long freeBytes = availableBlocks * freeBlockSize;
        final String sdkVersion = String.valueOf(20190919);
        // A missing setting yields null, which does not equal "true", so isTestLab is false.
        final boolean isTestLab = "true".equals(
            Settings.System.getString(deviceContext.context.getContentResolver(), "firebase.test.lab"));
        return new DeviceInfo(
            deviceId,
            deviceName,
            modelName,
            osVersion,
            appName,
            appVersion,
            lang,
            timezone,
            "Android",
            appKey,
            sdkVersion,
            totalBytes,
            freeBytes,
            isTestLab,
            null);
    }

    public final void enqueue(Callable<?> task) {
        if (ready) {
            // The backlog is submitted before the new task so that entries keep their arrival
            // order.
            if (pendingTasks.size() > 0) {
                flushPending();
            }
            throttledExecutor.submit(task);
        } else {
            // Tasks wait here until the engine is ready; the backlog is dropped when it grows too large
            pendingTasks.add(task);
            // For example, the 501st task added while not ready brings the size to 501 and empties
            // the whole list, that task included.
            if (pendingTasks.size() > 500) {
                pendingTasks.clear();
            }
        }
    }

    /**
     * Submits the backlog in insertion order, taking each task out as it goes: a task added
     * meanwhile stays for the next flush, and of two flushing threads only one submits a task.
     */
    public final void flushPending() {
        for (Callable<?> task : pendingTasks) {
            if (pendingTasks.remove(task)) {
                throttledExecutor.submit(task);
            }
        }
    }

    /**
     * Submits the stored-log task directly, without the prune wrapper used in submitStoredLogs,
     * and returns its Future so the caller can read the result.
     */
    public final Future<TaskResult<Integer>> submitQuotaCheck() {
        return executor.submit(new StoredLogTask(storage, uploader, appKey, deviceInfo, configState));
    }
}
