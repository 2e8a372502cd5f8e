package app.history;

/**
 * The History DAO type AppDatabase hands out, implemented by HistoryDao_Impl.
 */
public interface HistoryDao {
    void update(HistoryEntity history);
}
