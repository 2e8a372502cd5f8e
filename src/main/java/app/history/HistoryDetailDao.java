package app.history;

import java.util.List;

/**
 * The HistoryDetail DAO type AppDatabase hands out, implemented by HistoryDetailDao_Impl.
 */
public interface HistoryDetailDao {
    void insert(List<HistoryDetailEntity> details);
}
