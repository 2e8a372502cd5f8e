package app.history;

/**
 * Marker type implemented by HistoryDao_Impl. It declares no methods.
 */
public interface HistoryDaoMarker {
}
