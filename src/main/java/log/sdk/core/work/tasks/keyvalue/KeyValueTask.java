/*
 * Puts one key-value item into the id provider as text and always reports success; DeviceInfoTask
 * later reads the provider's values and sends them with the device info.
 */
package log.sdk.core.work.tasks.keyvalue;

import app.sync.TaskResult;
import log.sdk.core.device.IdProvider;
import log.sdk.core.model.KeyValue;

import java.util.concurrent.Callable;

/**
 * Keeps one item of device data (as text) until DeviceInfoTask sends it.
 */
public class KeyValueTask<T> implements Callable<TaskResult<Boolean>> {
    public final IdProvider<String> idProvider;
    public final KeyValue<T> keyValue;

    public KeyValueTask(IdProvider<String> idProvider, KeyValue<T> keyValue) {
        this.idProvider = idProvider;
        this.keyValue = keyValue;
    }

    @Override
    public TaskResult<Boolean> call() {
        // String.valueOf turns a null value into the text "null" instead of failing, and an item
        // with a key already present is handed to put again.
        idProvider.put(keyValue.key, String.valueOf(keyValue.value));
        return new TaskResult<>(true);
    }
}
