package log.sdk.core;

import log.sdk.core.model.SessionInfo;
import log.sdk.pipeline.LogPipeline;

import java.io.IOException;

/**
 * The first task on the engine's scheduler: saves the session and opens its pipes, hands the
 * backlog to the executor, then marks the engine ready. The backlog goes first, so a task
 * enqueued meanwhile waits for the next enqueue instead of being submitted twice.
 */
public class InitTask implements Runnable {
    public final LogEngine engine;
    public final SessionInfo session;

    public InitTask(LogEngine engine, SessionInfo session) {
        this.engine = engine;
        this.session = session;
    }

    @Override
    public void run() {
        try {
            ((LogPipeline) engine.storage).startSession(session);
        } catch (IOException e) {
            // Without its session on disk the engine never becomes ready.
            e.printStackTrace();
            return;
        }
        engine.flushPending();
        engine.ready = true;
    }
}
