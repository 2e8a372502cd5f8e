/*
 * Runs as a Callable on the library's worker threads and reports the outcome as a TaskResult
 * instead of throwing. Every error from the cast, the pipe or the network lands in the catch and
 * comes back as false with the exception. When the issue pipe is empty it returns true before any
 * network call, so no session is registered just to send nothing.
 */
package app.sync.events;

import app.sync.TaskResult;
import log.sdk.core.model.AppIdentity;
import log.sdk.core.model.Event;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.net.Uploader;
import log.sdk.core.storage.LogStorage;
import log.sdk.core.storage.PipeBatch;
import log.sdk.pipeline.LogPipeline;

import java.util.concurrent.Callable;

/**
 * Sends the current session's issues, registering the session first if it has no server id,
 * and removes them once all were sent.
 */
public class UploadEventsTask implements Callable<TaskResult<Boolean>> {
    public final LogStorage mStorage;
    public final Uploader mUploader;
    public final String mAppKey;

    public UploadEventsTask(LogStorage storage, Uploader uploader, String appKey) {
        mStorage = storage;
        mUploader = uploader;
        mAppKey = appKey;
    }

    @Override
    public TaskResult<Boolean> call() {
        try {
            // The cast holds only for LogPipeline storage; any other kind throws
            // ClassCastException, which becomes a failed result below.
            LogPipeline pipeline = (LogPipeline) mStorage;
            SessionInfo session = pipeline.currentSession();
            PipeBatch<Event> batch = pipeline.issuePipe.readAll();
            if (!batch.hasItems()) {
                return new TaskResult<>(true);
            }
            // A serverId of 0 or less means unregistered; the new id is written back through the
            // pipeline before any issue is sent.
            if (session.serverId <= 0) {
                session.serverId = mUploader.registerSession(session);
                pipeline.updateServerSessionId(session.localId, session.serverId);
            }
            // If any send throws, nothing is removed, so the whole batch is sent again on a later
            // run.
            for (Event issue : batch.items) {
                issue.sessionId = session.serverId;
                issue.app = new AppIdentity(mAppKey);
                mUploader.sendIssue(issue);
            }
            // The result is remove's own flag, so true means every issue was both sent and dropped
            // from disk.
            return new TaskResult<>(pipeline.issuePipe.remove(batch.cursor));
        } catch (Exception e) {
            return new TaskResult<>(false, e);
        }
    }
}
