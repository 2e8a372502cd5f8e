package log.sdk.core.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items of one kind kept on disk: one serialized item per line, in files name-1, name-2, ... of
 * the directory. Items are read back oldest first; a batch's cursor counts the lines it took from
 * each file, so remove drops exactly those even when more were added meanwhile.
 */
public class Pipe<T> {
    /** A file takes new items until it holds this many bytes; the next add then starts a new file. */
    public static final long FILE_BYTES = 65536;

    public interface Serializer<T> {
        String serialize(T item);
    }

    public interface Deserializer<T> {
        T deserialize(String text);
    }

    public final Serializer<T> serializer;
    public final Deserializer<T> deserializer;
    public final File directory;
    public final String name;

    public Pipe(Serializer<T> serializer, Deserializer<T> deserializer, File directory, String name) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.directory = directory;
        this.name = name;
    }

    public synchronized boolean add(T item) {
        List<File> files = files();
        File file = files.isEmpty() ? null : files.get(files.size() - 1);
        if (file == null || file.length() >= FILE_BYTES) {
            file = new File(directory, name + "-" + (file == null ? 1 : index(file) + 1));
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(serializer.serialize(item) + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized int count() {
        int count = 0;
        for (File file : files()) {
            count += lines(file).size();
        }
        return count;
    }

    /** The next n items. */
    public PipeBatch<T> nextBatch(int n) {
        return read(n, Integer.MAX_VALUE);
    }

    /** All items of the next n files. */
    public PipeBatch<T> nextFileBatch(int n) {
        return read(Integer.MAX_VALUE, n);
    }

    public PipeBatch<T> readAll() {
        return read(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** Drops what a batch read; false when a file could not be deleted or rewritten. */
    public synchronized boolean remove(Map<File, Integer> cursor) {
        boolean removed = true;
        for (Map.Entry<File, Integer> taken : cursor.entrySet()) {
            File file = taken.getKey();
            List<String> lines = lines(file);
            if (lines.size() <= taken.getValue()) {
                removed &= file.delete();
                continue;
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                for (String line : lines.subList(taken.getValue(), lines.size())) {
                    out.write(line + "\n");
                }
            } catch (IOException e) {
                removed = false;
            }
        }
        return removed;
    }

    private synchronized PipeBatch<T> read(int maxItems, int maxFiles) {
        List<T> items = new ArrayList<>();
        Map<File, Integer> cursor = new LinkedHashMap<>();
        for (File file : files()) {
            if (items.size() >= maxItems || cursor.size() >= maxFiles) {
                break;
            }
            List<String> lines = lines(file);
            int taken = 0;
            while (taken < lines.size() && items.size() < maxItems) {
                items.add(deserializer.deserialize(lines.get(taken++)));
            }
            cursor.put(file, taken);
        }
        return new PipeBatch<>(items, cursor);
    }

    private List<File> files() {
        List<File> files = new ArrayList<>();
        File[] all = directory.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.getName().startsWith(name + "-")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(index(a), index(b)));
        return files;
    }

    private long index(File file) {
        return Long.parseLong(file.getName().substring(name.length() + 1));
    }

    private static List<String> lines(File file) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }
}
