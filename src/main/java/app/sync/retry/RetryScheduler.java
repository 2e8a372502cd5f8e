package app.sync.retry;

import app.sync.TaskResult;
import log.sdk.core.work.tasks.DeviceInfoTask;
import app.sync.events.UploadEventsTask;
import app.sync.tasks.SaveEventsTask;
import log.sdk.core.LogEngine;
import log.sdk.core.sync.SyncWorker;
import log.sdk.core.transport.error.TransientException;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Timer-based sync tasks with exponential backoff.
 *
 * <p>{@link TransientException} triggers exponential backoff with random
 * jitter; all other failures call {@code printStackTrace()}.
 */
public class RetryScheduler {

    /** Base delay: 12 seconds. */
    public static final long DEFAULT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(12);

    // ==================== State ====================

    public Timer timer;

    // ==================== Nested RetryTask ====================

    /**
     * {@link TimerTask} that runs {@link #doWork} and hands any exception to
     * {@link #handleFailure}.
     */
    public static abstract class RetryTask extends TimerTask {

        /**
         * Every Exception from doWork goes to handleFailure, so none reaches the Timer thread,
         * where an uncaught exception would end the Timer.
         */
        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                handleFailure(e);
            }
        }

        public abstract void doWork() throws TransientException, InterruptedException, ExecutionException;

        public abstract void handleFailure(Exception e);
    }

    /**
     * Passes both doWork and handleFailure to the wrapped task, so its backoff state is shared
     * with this task.
     */
    public static class ForwardingRetryTask extends RetryTask {

        public final RetryTask delegate;

        public ForwardingRetryTask(RetryTask delegate) {
            this.delegate = delegate;
        }

        @Override
        public void doWork() throws TransientException, InterruptedException, ExecutionException {
            delegate.doWork();
        }

        @Override
        public void handleFailure(Exception e) {
            delegate.handleFailure(e);
        }
    }

    /**
     * {@link RetryTask} with exponential-backoff failure handling.
     *
     * <p>Delay formula: {@code baseDelaySeconds × 2^min(n, 15) + jitter}, where
     * {@code jitter ∈ [0, min(delay, 18000))}, capped at 43200 seconds plus
     * jitter.  The counter resets to 0 after the next successful run, which
     * reschedules at the base delay.
     */
    public static abstract class BackoffRetryTask extends RetryTask {

        public final Random random = new Random();
        public final long baseDelayMillis = DEFAULT_DELAY_MILLIS;
        public int failureCount = 0;

        @Override
        public void handleFailure(Exception e) {
            if (e instanceof TransientException) {
                failureCount++;

                // Integer division gives 12 seconds for the default delay.
                long baseDelaySeconds = baseDelayMillis / 1000;
                // The exponent is capped at 15. For example, 12 × 2^15 = 393216 seconds, which the
                // cap below cuts to 43200 seconds.
                int exponent = Math.min(failureCount, 15);
                long rawDelay = (long) (baseDelaySeconds * Math.pow(2, exponent));

                double jitterFraction = random.nextDouble();
                // Jitter is at most the raw delay and at most 18000 seconds. For example, after
                // the first failure the delay is 24 seconds plus jitter in [0, 24).
                long jitterRange = Math.min(rawDelay, 18000L);
                double jitter = jitterFraction * jitterRange;

                double totalSeconds = rawDelay + jitter;
                totalSeconds = Math.min(totalSeconds, 43200.0 + jitter);

                // The seconds are truncated to a whole number before being converted to
                // milliseconds.
                scheduleRetry((long) totalSeconds * 1000);
            } else {
                e.printStackTrace();
            }
        }

        @Override
        public void doWork() throws TransientException, InterruptedException, ExecutionException {
            // Only SyncWorker may run this method; any other subclass throws ClassCastException.
            SyncWorker task = (SyncWorker) this;
            LogEngine engine = task.engine;

            boolean configActive = engine.configState != null && engine.configState.enabled;
            boolean permTransferActive = engine.contextStore.isAvailable();

            // Log uploads need both an enabled config and an available context; event and device
            // uploads need only the context.
            if (permTransferActive && configActive) {
                // Send the current session's log entries, then the queued ones.
                SaveEventsTask saveTask = new SaveEventsTask(engine.storage, engine.uploader);
                // checkResult is applied to each step's result in turn, so a step after it runs
                // only if it returns normally.
                task.checkResult((TaskResult) engine.executor.submit(saveTask).get());
                task.checkResult((TaskResult) LogEngine.submitStoredLogs(engine).get());
            }

            if (permTransferActive) {
                UploadEventsTask uploadTask = new UploadEventsTask(engine.storage, engine.uploader, engine.appKey);
                task.checkResult((TaskResult) engine.executor.submit(uploadTask).get());

                TaskResult countResult = (TaskResult) engine.submitQuotaCheck().get();
                // The count result's value is read as an Integer; any other type throws
                // ClassCastException.
                if (((Integer) countResult.value).intValue() > 0) {
                    LogEngine.submitStoredLogs(engine).get();
                }
                task.checkResult(countResult);

                DeviceInfoTask deviceTask = new DeviceInfoTask(engine.uploader, engine.buildDeviceInfo(),
                        engine.idProvider);
                task.checkResult((TaskResult) engine.executor.submit(deviceTask).get());
            }

            // After a run with no failures, a task in backoff goes back to the base delay and the
            // counter starts again from 0.
            if (failureCount > 0) {
                failureCount = 0;
                scheduleRetry(DEFAULT_DELAY_MILLIS);
            }
        }

        public abstract void scheduleRetry(long millis);
    }

}
