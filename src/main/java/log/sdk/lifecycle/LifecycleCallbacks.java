/*
 * Turns each activity lifecycle callback into one debug-level log entry through the engine. Every
 * override only names its event and passes it to the private log method, which does all the
 * writing, so a new callback needs just one more call to it. The tracker and enabled fields are
 * kept as given and are not read by these methods.
 */
package log.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import log.sdk.context.Tracker;
import log.sdk.core.LogEngine;
import log.sdk.core.model.LogEntry;

/**
 * Logs each activity lifecycle event through the engine (tag "bf_lifecycle") when lifecycleEvents
 * is set. enabled is LogManager's flag from init, kept as given; these callbacks log lifecycle
 * events only.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final LogEngine engine;
    public final Tracker tracker;
    public final boolean enabled;
    public final boolean lifecycleEvents;

    public LifecycleCallbacks(LogEngine engine, Tracker tracker, boolean enabled, boolean lifecycleEvents) {
        this.engine = engine;
        this.tracker = tracker;
        this.enabled = enabled;
        this.lifecycleEvents = lifecycleEvents;
    }

    /**
     * The lifecycleEvents check sits here, so one flag governs all seven callbacks; when it is
     * false nothing reaches the engine.
     */
    private void log(Activity activity, String event) {
        if (lifecycleEvents) {
            // The full class name goes in as the entry's source and the simple name into the
            // message, so resuming an activity class named MainActivity logs "Activity
            // MainActivity onResume".
            engine.writeLog(0, event, activity.getClass().getName(), LogEntry.LogLevel.D, "bf_lifecycle",
                "Activity " + activity.getClass().getSimpleName() + " " + event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onDestroy");
    }
}
