/*
 * Fills the device info's deviceData from the id provider, where KeyValueTask runs have put their
 * items, then sends it through the uploader. A LogException does not propagate: it comes back as a
 * false result that carries the error.
 */
package log.sdk.core.work.tasks;

import app.sync.TaskResult;
import log.sdk.core.device.IdProvider;
import log.sdk.core.error.LogException;
import log.sdk.core.model.DeviceInfo;
import log.sdk.core.net.Uploader;

import java.util.concurrent.Callable;

/**
 * Sends the device info together with the device data the id provider keeps.
 */
public class DeviceInfoTask implements Callable<TaskResult<Boolean>> {
    public final Uploader uploader;
    public final DeviceInfo info;
    public final IdProvider<String> idProvider;

    public DeviceInfoTask(Uploader uploader, DeviceInfo info, IdProvider<String> idProvider) {
        this.uploader = uploader;
        this.info = info;
        this.idProvider = idProvider;
    }

    @Override
    public TaskResult<Boolean> call() {
        // The values are read when the task runs, so every item put before this call goes out with
        // this upload.
        info.deviceData = idProvider.values();
        try {
            uploader.sendDeviceData(info);
            return new TaskResult<>(true);
        } catch (LogException e) {
            // Returning the error instead of throwing lets a caller inspect result.error;
            // SyncWorker.checkResult, for example, rethrows a TransientException found there.
            return new TaskResult<>(false, e);
        }
    }
}
