package log.sdk.core.storage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Items read from a Pipe, oldest first, with the cursor Pipe.remove takes to drop exactly them.
 */
public class PipeBatch<T> {
    public final List<T> items;
    /** How many lines the batch took from the start of each file. */
    public final Map<File, Integer> cursor;

    public PipeBatch(List<T> items, Map<File, Integer> cursor) {
        this.items = items;
        this.cursor = cursor;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }
}
