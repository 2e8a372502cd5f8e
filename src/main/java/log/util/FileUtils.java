/*
 * Whole-file text helpers: save replaces a file's whole content with the given text and read
 * returns it all, both through UTF-8 streams; LogPipeline keeps its session files with them.
 */
package log.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Whole-file text reads and writes, in UTF-8.
 */
public class FileUtils {
    public static void save(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file, so save overwrites rather than appends;
        // try-with-resources closes the writer even when write throws.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            out.write(text);
        }
    }

    public static String read(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            char[] buffer = new char[4096];
            // Reads 4096 characters at a time; read returns -1 at the end, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        }
        return text.toString();
    }
}
