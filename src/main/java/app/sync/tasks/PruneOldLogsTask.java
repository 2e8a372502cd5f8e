/*
 * Walks every saved session and either drops it or drains it to the server. Each session's logs
 * and issues are read through pipes opened on that session's own subdirectories, and its
 * attachments through the pipeline's attachment pipe. When all its data has gone out, the session
 * is deleted. A session can stay on disk between runs, so the server id from registration is
 * written back to storage and sent items are removed as they go. The later run then resumes rather
 * than repeating work.
 */
package app.sync.tasks;

import app.sync.TaskResult;
import log.sdk.core.work.tasks.upload.StoredLogTask;
import log.sdk.core.error.IgnorableException;
import log.sdk.core.model.AppIdentity;
import log.sdk.core.model.Event;
import log.sdk.core.model.LogEntry;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.storage.Pipe;
import log.sdk.core.storage.PipeBatch;
import log.sdk.core.storage.StorageException;
import log.sdk.core.net.Uploader;
import log.sdk.core.transport.error.TransientException;
import log.sdk.pipeline.LogPipeline;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Uploads what is stored for each saved session and then deletes the session.
 *
 * <ul>
 *   <li>Sessions dated 30 days ago or earlier, and sessions with no logs,
 *       issues or attachments left, are deleted without uploading.</li>
 *   <li>Otherwise the session is registered with the server if needed, its
 *       issues, logs and attachments are uploaded, and the session is deleted.</li>
 * </ul>
 *
 * <p>A failure that is an {@link IgnorableException} or a
 * {@link TransientException} keeps the session for a later run; any other
 * failure deletes it.
 */
public class PruneOldLogsTask implements Callable {

    public final Uploader mUploader;
    public final LogStorage mStorage;
    public final String mAppKey;
    /**
     * Receives the session's attachment items, since this task does not upload attachments itself.
     */
    public final StoredLogTask mListener;

    public PruneOldLogsTask(Uploader uploader,
                            LogStorage storage,
                            String appKey,
                            StoredLogTask listener) {

        mUploader = uploader;
        mStorage = storage;
        mAppKey = appKey;
        mListener = listener;
    }

    @Override
    public Object call() {
        try {
            LogStorage storage = mStorage;
            // The storage must be a LogPipeline. Any other type throws ClassCastException here,
            // which the outer catch turns into a false result.
            List<SessionInfo> sessions = ((LogPipeline) storage).sessions();
            int deletedCount = 0;

            for (SessionInfo session : sessions) {
                try {
                    Pipe<LogEntry> logPipe;
                    Pipe<Event> eventPipe;
                    {
                        // The age check is inclusive. With a session dated exactly 30 days
                        // (2,592,000,000 ms) before now, the difference equals the limit and the
                        // session is deleted.
                        long thirtyDaysMs = TimeUnit.DAYS.toMillis(30);
                        long now = new Date().getTime();
                        if (now - session.date.getTime() >= thirtyDaysMs) {
                            ((LogPipeline) mStorage).deleteSession(session.localId);
                            continue;
                        }
                        LogPipeline pipeline = (LogPipeline) mStorage;
                        try {
                            // A missing directory becomes a StorageException. The per-session
                            // catch then handles it, not the outer one.
                            File logsDir = pipeline.subdirectory(pipeline.sessionDirectory(session), "logs");
                            logPipe = new Pipe(pipeline.logEncoder, pipeline.logDecoder, logsDir, "logs");
                        } catch (FileNotFoundException e) {
                            throw new StorageException(e);
                        }
                        pipeline = (LogPipeline) mStorage;
                        try {
                            File issuesDir = pipeline.subdirectory(pipeline.sessionDirectory(session), "issues");
                            eventPipe = new Pipe(pipeline.issueEncoder, pipeline.issueDecoder, issuesDir, "issues");
                        } catch (FileNotFoundException e) {
                            throw new StorageException(e);
                        }
                    }
                    Pipe<String> attachPipe = ((LogPipeline) mStorage).attachmentPipe(session);

                    // Logs are read one file batch at a time so the upload loop can remove each
                    // batch as it is sent. Issues and attachments are read in full.
                    PipeBatch logBatch = logPipe.nextFileBatch(1);
                    PipeBatch issueBatch = eventPipe.readAll();
                    PipeBatch attachBatch = attachPipe.readAll();
                    // An empty session is dropped before registration, so no server session is
                    // created for it.
                    if (!logBatch.hasItems() && !issueBatch.hasItems() && !attachBatch.hasItems()) {
                        ((LogPipeline) mStorage).deleteSession(session.localId);
                        continue;
                    }

                    // A serverId of zero or less means the session was never registered. The new
                    // id is stored so a retry after a later failure reuses it.
                    if (session.serverId <= 0) {
                        long serverSessionId = mUploader.registerSession(session);
                        session.serverId = serverSessionId;
                        LogStorage frozenLogStorage = mStorage;
                        long frozenSessionId = session.localId;
                        LogPipeline pipeline = (LogPipeline) frozenLogStorage;
                        pipeline.updateServerSessionId(frozenSessionId, serverSessionId);
                    }

                    if (issueBatch.hasItems()) {
                        for (Object item : issueBatch.items) {
                            Event ev = (Event) item;
                            // Each issue is tagged with the server session id and the app key
                            // before it is sent.
                            ev.sessionId = session.serverId;
                            ev.app = new AppIdentity(mAppKey);
                            mUploader.sendIssue(ev);
                        }
                        // Sent issues are removed, so a session kept after a later failure does not
                        // send them again.
                        eventPipe.remove(issueBatch.cursor);
                    }

                    // Each batch is removed only after its send returns. A failure therefore
                    // leaves only the unsent batches queued.
                    while (logBatch.hasItems()) {
                        mUploader.sendLogs(session.serverId, logBatch.items);
                        logPipe.remove(logBatch.cursor);
                        logBatch = logPipe.nextFileBatch(1);
                    }
                    if (attachBatch.hasItems()) {
                        mListener.sendAttachments(session, attachBatch.items);
                    }

                    // The session is deleted, and counted, only after every upload above returned
                    // without an exception.
                    LogStorage freshLogStorage = mStorage;
                    long sessionId = session.localId;
                    ((LogPipeline) freshLogStorage).deleteSession(sessionId);
                    deletedCount++;
                } catch (Exception e) {
                    // The session and its remaining data stay for the next run.
                    if (e instanceof IgnorableException
                            || e instanceof TransientException) {
                        continue;
                    }

                    // Other failures drop the session.
                    try {
                        // If deleting the session here fails too, the task returns at once and the
                        // remaining sessions are skipped.
                        long sessionId = session.localId;
                        LogStorage lastResortStorage = mStorage;
                        ((LogPipeline) lastResortStorage).deleteSession(sessionId);
                    } catch (Exception ex) {
                        return new TaskResult<>(false, ex);
                    }
                }
            }

            // Only uploaded-and-deleted sessions count. For example, three sessions where two are
            // stale and one fails with a TransientException give deletedCount 0 and a false
            // result, while an empty session list gives true.
            final boolean finalDeletedAnyLogs = sessions.size() == 0 || deletedCount > 0;
            return new TaskResult<>(finalDeletedAnyLogs);

        } catch (Exception e) {
            return new TaskResult<>(false, e);
        }
    }
}
