/*
 * Drives the logging library through App start-up under Robolectric and checks what reaches the
 * log server: lifecycle entries, sync retries with back-off, expired-session cleanup, issues not
 * being resent, text truncation and the cap on the backlog kept before the engine is ready. Every
 * test begins in startApp, which clears LogManager's static fields, points serviceUrl at the
 * server, sets the device maker and reruns the application's onCreate, then waits for the engine's
 * first tasks and first sync. The helpers reach into the engine's executors: drain waits for
 * queued writes, sync runs one SyncWorker by hand, and tearDown stops every executor before the
 * server.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import log.sdk.LogManager;
import log.sdk.core.LogEngine;
import log.sdk.core.model.Event;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.sync.SyncService;
import log.sdk.core.sync.SyncTask;
import log.sdk.core.sync.SyncWorker;
import log.sdk.pipeline.LogPipeline;
import log.util.FileUtils;
import net.raltavo.andorid.voicechanger.App;
import stubs.server.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The bundled logging library as App starts it on a Huawei device, against the LogServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogLibraryTest {
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        server = LogServer.start(0);
        // startApp reads server.url() into LogManager.serviceUrl, so the server has to be running
        // first.
        startApp("HUAWEI");
    }

    @After
    public void tearDown() {
        // The executors go down before the server, so no sync task is still posting to it when it
        // stops.
        stopEngine();
        server.stop();
    }

    /** App.onCreate again on a device of this maker, with LogManager's static state cleared. */
    private void startApp(String maker) throws Exception {
        // The previous engine's threads are stopped before its references are dropped; otherwise
        // they would keep running beside the new engine.
        stopEngine();
        // Clearing these statics, initAttempted included, lets App.onCreate set LogManager up
        // again as if the process were new.
        LogManager.engine = null;
        LogManager.scheduler = null;
        LogManager.tracker = null;
        LogManager.initAttempted = false;
        LogManager.serviceUrl = server.url();
        ShadowBuild.setManufacturer(maker);
        RuntimeEnvironment.getApplication().onCreate();
        // A null engine means this maker leaves the library off, so there are no tasks or sync run
        // to wait for.
        if (LogManager.engine != null) {
            LogManager.engine.scheduler.submit(() -> null).get(); // InitTask and FlushTask ran
            service().future.get(); // the first sync run
        }
    }

    private void stopEngine() {
        if (LogManager.engine != null) {
            LogManager.engine.scheduler.shutdownNow();
            LogManager.engine.executor.shutdownNow();
            LogManager.engine.throttledExecutor.executor.shutdownNow();
            service().executor.shutdownNow();
        }
    }

    /**
     * Start-up stores a SyncService in LogManager.scheduler; the cast throws if it holds anything
     * else.
     */
    private static SyncService service() {
        return (SyncService) LogManager.scheduler;
    }

    private static LogPipeline pipeline() {
        return (LogPipeline) LogManager.engine.storage;
    }

    /** Waits until the entries enqueued so far are in the log pipe. */
    private static void drain() throws Exception {
        // get() blocks until the empty task, queued behind the writes already enqueued, has run.
        LogManager.engine.throttledExecutor.executor.submit(() -> null).get();
    }

    /** One sync run, set up as LogManager.startScheduler sets up its worker. */
    private static SyncWorker sync() {
        // Built the way LogManager builds its scheduled worker, with a SyncTask callback, so this
        // hand run reschedules service().future just as a scheduled run would.
        SyncWorker worker = new SyncWorker(LogManager.engine);
        worker.callback = new SyncTask(service());
        // Runs on the test thread, so the server has received everything before this returns.
        worker.run();
        return worker;
    }

    private List<String> uploadedTexts() {
        List<String> texts = new ArrayList<>();
        // Collects the text field of every entry in every body posted to "logs", in the order the
        // bodies arrived.
        for (JsonObject body : server.received("logs")) {
            for (JsonElement entry : body.getAsJsonArray("logs")) {
                texts.add(entry.getAsJsonObject().get("text").getAsString());
            }
        }
        return texts;
    }

    @Test
    public void appStartLogsActivityLifecycleAndSyncUploadsIt() throws Exception {
        assertTrue(LogManager.engine.ready);
        assertNotNull(LogManager.engine.printer);
        // An empty Activity taken through setup to resumed makes the library log one entry for
        // each of three lifecycle callbacks.
        Robolectric.buildActivity(Activity.class).setup();
        drain();
        assertEquals(3, pipeline().logPipe.count()); // onCreate, onStart, onResume

        // One sync registers the session, which gets server id 1, uploads the three entries,
        // empties the pipe and also posts to "device".
        sync();
        assertEquals(1, server.received("session").size());
        assertEquals(1, pipeline().currentSession().serverId);
        assertTrue(uploadedTexts().containsAll(
            Arrays.asList("Activity Activity onCreate", "Activity Activity onStart", "Activity Activity onResume")));
        assertEquals(0, pipeline().logPipe.count());
        assertFalse(server.received("device").isEmpty());
    }

    @Test
    public void otherMakerLeavesLibraryOff() throws Exception {
        // Any maker other than the one setUp uses leaves the engine null.
        startApp("Google");
        assertNull(LogManager.engine);
    }

    @Test
    public void transientUploadFailureBacksOffThenSuccessResets() throws Exception {
        LogManager.engine.logMessage("t", "kept for retry");
        drain();
        // Only the next "logs" upload fails, so this run counts one failure and moves the next run
        // further out.
        server.failNext("logs");
        SyncWorker worker = sync();
        assertEquals(1, worker.failureCount);
        // The rescheduled future's remaining delay gives the retry time; the lower bound of 23
        // allows for time already passed since it was set.
        long delay = ((ScheduledFuture<?>) service().future).getDelay(TimeUnit.SECONDS);
        assertTrue("retry in " + delay + " s", delay >= 23 && delay < 48); // 24 s plus jitter in [0, 24)
        assertFalse(uploadedTexts().contains("kept for retry"));

        // Running the same worker again succeeds: failureCount drops back to 0, the next run is at
        // most 12 s away, and the kept entry is finally sent.
        worker.run();
        assertEquals(0, worker.failureCount);
        assertTrue(((ScheduledFuture<?>) service().future).getDelay(TimeUnit.SECONDS) <= 12);
        assertTrue(uploadedTexts().contains("kept for retry"));
    }

    @Test
    public void sessionThirtyDaysOldIsDeletedWithoutUpload() throws Exception {
        LogManager.engine.logMessage("t", "from an old run");
        drain();
        LogPipeline old = pipeline();
        SessionInfo session = old.currentSession();
        // Back-dating the saved session by 30 days and writing it to sessionFile makes the next
        // start treat that session as expired.
        session.date = new Date(new Date().getTime() - TimeUnit.DAYS.toMillis(30));
        FileUtils.save(old.sessionFile, old.sessionSerializer.serialize(session));
        // Taken before the restart, since afterwards pipeline() returns the new engine's pipeline.
        File directory = old.sessionDirectory(session);

        startApp("HUAWEI");
        // Handling the stored sessions deletes the expired directory and uploads nothing from it,
        // while the new session's directory stays.
        LogEngine.submitStoredLogs(LogManager.engine).get();
        assertFalse(directory.exists());
        assertTrue(pipeline().sessionDirectory(pipeline().currentSession()).exists());
        assertFalse(uploadedTexts().contains("from an old run"));
    }

    @Test
    public void issuesOfASessionKeptForRetryAreSentOnce() throws Exception {
        // Puts an issue into the current session so the next start finds it with the session's
        // logs.
        pipeline().issuePipe.add(new Event());
        LogManager.engine.logMessage("t", "from the last run");
        drain();
        server.logsEnabled = false; // the start's sync leaves the last run's session alone
        startApp("HUAWEI");
        // The restart's own sync has already run, so this failure hits the logs upload inside
        // submitStoredLogs.
        server.failNext("logs");
        LogEngine.submitStoredLogs(LogManager.engine).get(); // sends the issue, then the logs fail
        assertEquals(1, server.received("issue").size());
        assertFalse(uploadedTexts().contains("from the last run"));

        // The retry uploads the logs while the "issue" count stays at 1, so the issue sent on the
        // first try is not sent again.
        LogEngine.submitStoredLogs(LogManager.engine).get();
        assertTrue(uploadedTexts().contains("from the last run"));
        assertEquals(1, server.received("issue").size());
    }

    @Test
    public void textOver64512BytesIsTruncated() throws Exception {
        // 'x' takes one byte in UTF-8, so 70000 of them run past the limit and the stored entry,
        // the last in the pipe, comes out at 64512 characters.
        char[] text = new char[70000];
        Arrays.fill(text, 'x');
        LogManager.engine.logMessage("t", new String(text));
        drain();
        List<LogEntry> stored = pipeline().logPipe.readAll().items;
        assertEquals(64512, stored.get(stored.size() - 1).text.length());
    }

    @Test
    public void backlogBeforeReadyIsDroppedAtIts501stTask() {
        LogEngine engine = LogManager.engine;
        // With ready false, logMessage parks its tasks in pendingTasks instead of running them.
        engine.ready = false;
        for (int i = 0; i < 500; i++) {
            engine.logMessage("t", "waiting " + i);
        }
        assertEquals(500, engine.pendingTasks.size());
        // The 501st call empties the whole queue instead of dropping only the oldest task.
        engine.logMessage("t", "the 501st");
        assertEquals(0, engine.pendingTasks.size());
    }
}
