/*
 * Sends the current session's queued log entries to the server, registering the session first when
 * needed. Batches are read, sent and removed one after another until the pipe is empty. The result
 * is true only if every removal succeeded. A failed registration or send ends the call with a
 * false result carrying the exception.
 */
package app.sync.tasks;

import app.sync.TaskResult;
import log.sdk.core.error.IgnorableException;
import log.sdk.core.error.LogException;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.storage.Pipe;
import log.sdk.core.storage.PipeBatch;
import log.sdk.core.net.Uploader;
import log.sdk.core.transport.error.TransientException;
import log.sdk.pipeline.LogPipeline;
import log.util.FileUtils;

import java.util.concurrent.Callable;

/**
 * Registers the current session with the server if it has no server id yet,
 * then uploads its queued log entries one at a time via {@link Uploader}.
 */
public class SaveEventsTask implements Callable {

    public final LogStorage mLogStorage;
    public final Uploader mUploader;

    public SaveEventsTask(LogStorage logStorage, Uploader uploader) {
        mLogStorage = logStorage;
        mUploader = uploader;
    }

    @Override
    public Object call() {
        try {
            LogStorage storage = mLogStorage;
            SessionInfo session = ((LogPipeline) storage).currentSession();

            // The new id is set on both session objects and written to the session file, so later
            // runs skip registration.
            if (session.serverId <= 0) {
              try {
                    long serverSessionId = mUploader.registerSession(session);
                    session.serverId = serverSessionId;
                    LogPipeline pipeline = (LogPipeline) mLogStorage;
                    final SessionInfo currentSession = pipeline.currentSession();
                    currentSession.serverId = serverSessionId;
                   FileUtils.save(pipeline.sessionFile, pipeline.sessionSerializer.serialize(currentSession));
                } catch (LogException e) {
                    if (!(e instanceof IgnorableException)) {
                        e.printStackTrace();
                    }
                    // Returning here means no logs are sent until registration succeeds. An
                    // IgnorableException is returned without a stack trace.
                    return new TaskResult<>(false, e);
                }
            }

            Pipe<LogEntry> pipe = ((LogPipeline) mLogStorage).logPipe;
            PipeBatch batch = pipe.nextBatch(1);
            boolean allDeleted = true;
            while (batch.hasItems()) {
                try {
                    mUploader.sendLogs(session.serverId, batch.items);
                    // A removal that reports false makes the final result false, but sending goes
                    // on. For example, true then false gives false.
                    allDeleted &= pipe.remove(batch.cursor);
                    batch = pipe.nextBatch(1);
                } catch (LogException e) {
                    if (!(e instanceof IgnorableException)) {
                        e.printStackTrace();
                    }
                    // Batches already sent stay removed; the failed batch stays queued for the
                    // next run.
                    return new TaskResult<>(false, e);
                }
            }

            return new TaskResult<>(allDeleted);

        } catch (Throwable e) {
            if (!(e instanceof IgnorableException)
                    && !(e instanceof TransientException)) {
                e.printStackTrace();
            }
            return new TaskResult<>(false, e);
        }
    }
}
