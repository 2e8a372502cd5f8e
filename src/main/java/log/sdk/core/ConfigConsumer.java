/*
 * Holds a LogEngine as a Consumer of RemoteConfig values and adds no behavior.
 */
package log.sdk.core;

import log.sdk.core.model.RemoteConfig;

public class ConfigConsumer implements Consumer<RemoteConfig> {
    public final LogEngine logger;

    public ConfigConsumer(LogEngine logger) {
        this.logger = logger;
    }

}
