/*
 * Holds the SDK's process-wide objects in static fields and wires them together. init builds the
 * storage pipeline, API client, device contexts, LogEngine, SyncService and Tracker, but only when
 * the key is non-empty, no scheduler exists yet and the call runs in the app's main process.
 * flush, startScheduler and registerLifecycle all check isInitialized first and do nothing while
 * engine is null, so they have an effect only after a successful init. The engine and the sync
 * service each run their work on their own single-thread scheduled executors.
 */
package log.sdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import log.sdk.context.ContextStore;
import log.sdk.context.DeviceContext;
import log.sdk.context.Tracker;
import log.sdk.context.UrlConfig;
import log.sdk.context.metrics.DeviceMetrics;
import log.sdk.core.FlushTask;
import log.sdk.core.LogEngine;
import log.sdk.core.buffer.IssueDecoder;
import log.sdk.core.buffer.IssueEncoder;
import log.sdk.core.buffer.LogEntryDecoder;
import log.sdk.core.buffer.LogEntryEncoder;
import log.sdk.core.buffer.SessionDecoder;
import log.sdk.core.buffer.SessionEncoder;
import log.sdk.core.device.AndroidDeviceInfo;
import log.sdk.core.net.Uploader;
import log.sdk.core.net.api.ApiClient;
import log.sdk.core.sync.SyncHolder;
import log.sdk.core.sync.SyncScheduledTask;
import log.sdk.core.sync.SyncService;
import log.sdk.core.sync.SyncTask;
import log.sdk.core.sync.SyncWorker;
import log.sdk.lifecycle.LifecycleCallbacks;
import log.sdk.pipeline.LogPipeline;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LogManager {
    public static Tracker tracker;
    public static SyncHolder scheduler;
    public static LogEngine engine;

    /**
     * Read only when registerLifecycle builds its callbacks, so a later change after registration
     * does not reach them.
     */
    public static boolean enabled;
    /**
     * Set to true by isInitialized the first time it finds no engine; nothing shown here resets
     * it.
     */
    public static boolean initAttempted;
    /** The logging service's URL, a setting: the system property "voicechanger.logs" or the given default. */
    public static String serviceUrl = System.getProperty("voicechanger.logs", "https://api.bugfender.com/");

    public static void flush() {
        if (isInitialized()) {
            LogEngine logEngine = engine;
            // The FlushTask runs on the engine's single-thread scheduler, so it follows any
            // InitTask queued there earlier.
            logEngine.scheduler.submit(new FlushTask(logEngine));
        }
    }

    public static void startScheduler() {
        if (isInitialized()) {
            // The cast relies on init having stored a SyncService in scheduler.
            SyncService service = (SyncService) scheduler;
            SyncTask syncTask = new SyncTask(service);
            SyncWorker worker = new SyncWorker(service.engine);
            worker.callback = syncTask;
            // The worker runs once right away, and its Future is kept on the service; the call
            // below then adds a recurring run of the same worker.
            service.future = service.executor.submit(worker);
            // First run after one minute, then every five minutes
            service.executor.scheduleWithFixedDelay(new SyncScheduledTask(service, worker), 1L, 5L, TimeUnit.MINUTES);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void registerLifecycle(Application application) {
        if (isInitialized()) {
            // Each call registers another callbacks object, so calling twice delivers lifecycle
            // events twice.
            application.registerActivityLifecycleCallbacks(
                new LifecycleCallbacks(engine, tracker, enabled, true));
        }
    }

    /**
     * Initializes the main production components, once and only in the app's main process.
     */
    public static synchronized void init(Context app, String key, boolean enable) {
        // A null or empty key returns before any state changes, so a later call with a real key
        // can still initialize.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // scheduler is assigned last, so a non-null value means an earlier init finished;
        // synchronized keeps two threads from both building components.
        if (scheduler == null) {
            try {
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Throws a SecurityException when the receiver may not be registered
                app.registerReceiver(null, batteryFilter);
                // In a secondary process nothing is assigned, so engine stays null and every entry
                // point stays inert there.
                if (isMainProcess(app)) {
                    enabled = enable;
                    LogEntryDecoder logEntryDecoder = new LogEntryDecoder();
                    LogEntryEncoder logEntryEncoder = new LogEntryEncoder(logEntryDecoder);
                    SessionDecoder sessionDecoder = new SessionDecoder();
                    SessionEncoder sessionEncoder = new SessionEncoder(sessionDecoder);
                    IssueDecoder issueDecoder = new IssueDecoder();
                    IssueEncoder issueEncoder = new IssueEncoder(issueDecoder);
                    LogPipeline logPipeline = new LogPipeline(
                        app,
                        sessionDecoder, sessionEncoder,
                        logEntryDecoder, logEntryEncoder,
                        issueDecoder, issueEncoder
                    );
                    // The same literal is used in LogEngine.buildDeviceInfo, so the two must be
                    // changed together.
                    String sdkVersion = String.valueOf(20190919);
                    ApiClient apiClient;
                    try {
                        URL apiUrl = new URL(serviceUrl);
                        apiClient = new ApiClient(apiUrl, sdkVersion, key);
                    } catch (MalformedURLException e) {
                        // This exception is not caught by the SecurityException handler below, so
                        // an invalid serviceUrl makes init throw and leaves engine null.
                        throw new IllegalArgumentException("Illegal URL");
                    }
                    Uploader uploader = new Uploader(apiClient);
                    ContextStore contextStore = new ContextStore(app);
                    DeviceMetrics deviceMetrics = new DeviceMetrics(app);
                    SharedPreferences preferences = app.getSharedPreferences("bugfender.preferences", Context.MODE_PRIVATE);
                    DeviceContext deviceContext = new DeviceContext(app, deviceMetrics, preferences);
                    AndroidDeviceInfo idProvider = new AndroidDeviceInfo(app);
                    UrlConfig config = new UrlConfig(key, "https://dashboard.bugfender.com/intent/");
                    // The constructor already reads battery and device data and queues InitTask on
                    // the engine's scheduler.
                    engine = new LogEngine(key, logPipeline, uploader, idProvider, contextStore, deviceContext, config);
                    // 5242880 is 5 × 1024 × 1024 bytes, the same as the field's default.
                    engine.maxFileBytes = 5242880L;
                    scheduler = new SyncService(app.getPackageName(), engine, Executors.newSingleThreadScheduledExecutor());
                    tracker = new Tracker();
                }
            } catch (SecurityException e) {
                // Without the needed permissions the SDK stays uninitialized
            }
        }
    }

    /**
     * The main process runs under the package name itself, so its name is looked up by the current
     * pid; returns false when the process list is null or holds no entry for this pid.
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }

        return processName != null && context.getPackageName().equals(processName);
    }

    /**
     * True exactly when engine is non-null, which in this class only happens inside a successful
     * init.
     */
    public static boolean isInitialized() {
        boolean initialized = engine != null;
        if (!initialized && !initAttempted) {
            initAttempted = true;
        }
        return initialized;
    }
}
