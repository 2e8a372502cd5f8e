package log.sdk.core.storage;

/**
 * Where the engine keeps sessions, logs and issues; callers cast it to LogPipeline, the only kind.
 */
public interface LogStorage {
}
