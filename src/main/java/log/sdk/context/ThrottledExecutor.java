package log.sdk.context;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hands tasks to a thread pool unless too many are already waiting. When the queue reaches
 * maxQueued, the listener hears of the memory pressure once, and new tasks are dropped until the
 * queue has gone down below resumeBelow.
 */
public class ThrottledExecutor {
    public interface ThrottleListener {
        void onMemoryPressure(ThreadPoolExecutor executor, boolean full);
    }

    public final ThreadPoolExecutor executor;
    public final int maxQueued;
    public final int resumeBelow;
    public final ThrottleListener listener;
    public boolean throttling;

    public ThrottledExecutor(ThreadPoolExecutor executor, int maxQueued, int resumeBelow, ThrottleListener listener) {
        this.executor = executor;
        this.maxQueued = maxQueued;
        this.resumeBelow = resumeBelow;
        this.listener = listener;
    }

    /** Returns null when the task was dropped. */
    public synchronized Future<?> submit(Callable<?> task) {
        int queued = executor.getQueue().size();
        if (throttling && queued < resumeBelow) {
            throttling = false;
        }
        if (!throttling && queued >= maxQueued) {
            throttling = true;
            listener.onMemoryPressure(executor, true);
        }
        return throttling ? null : executor.submit(task);
    }
}
