package log.sdk.core.sync;

/**
 * What LogManager holds as its scheduler; SyncService is the only kind.
 */
public interface SyncHolder {
}
