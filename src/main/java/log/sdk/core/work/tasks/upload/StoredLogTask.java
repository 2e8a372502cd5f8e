package log.sdk.core.work.tasks.upload;

import app.sync.TaskResult;
import log.sdk.core.error.LogException;
import log.sdk.core.info.provider.DeviceInfoProvider;
import log.sdk.core.model.RemoteConfig;
import log.sdk.core.model.SessionInfo;
import log.sdk.core.net.Uploader;
import log.sdk.core.storage.LogStorage;
import log.sdk.pipeline.LogPipeline;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The upload side of stored sessions (those of earlier runs). Run alone it counts the stored
 * sessions to upload; PruneOldLogsTask hands it each session's attachments to send.
 */
public class StoredLogTask implements Callable<TaskResult<Integer>> {
    public final LogStorage storage;
    public final Uploader uploader;
    public final String appKey;
    public final DeviceInfoProvider deviceInfo;
    public final RemoteConfig config;

    public StoredLogTask(LogStorage storage, Uploader uploader, String appKey, DeviceInfoProvider deviceInfo,
                         RemoteConfig config) {
        this.storage = storage;
        this.uploader = uploader;
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
        this.config = config;
    }

    /** Stored logs are uploaded only under an enabled config, so without one none are counted. */
    @Override
    public TaskResult<Integer> call() {
        if (config == null || !config.enabled) {
            return new TaskResult<>(0);
        }
        try {
            return new TaskResult<>(((LogPipeline) storage).sessions().size());
        } catch (IOException e) {
            return new TaskResult<>(0, e);
        }
    }

    public void sendAttachments(SessionInfo session, List<String> attachments) throws LogException {
        for (String attachment : attachments) {
            uploader.sendAttachment(session.serverId, attachment);
        }
    }
}
