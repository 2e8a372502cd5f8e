package app.history;

/**
 * Marker type implemented by HistoryDetailDao_Impl. It declares no methods.
 */
public interface HistoryDetailDaoMarker {
}
