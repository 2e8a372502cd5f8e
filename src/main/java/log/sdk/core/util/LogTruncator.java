package log.sdk.core.util;

/**
 * Cuts a log text to the size the logging service takes.
 */
public class LogTruncator {
    public static final int MAX_BYTES = 64512;

    /**
     * Keeps the longest start of the text that fits in 64512 bytes of the default charset (the
     * one SendReportTask measures with), without splitting a character.
     */
    public static String truncate(String text) {
        byte[] bytes = text.getBytes();
        if (bytes.length <= MAX_BYTES) {
            return text;
        }
        // A character cut in half decodes as a replacement character, which is then dropped; what
        // remains is the text of a prefix of those bytes.
        String cut = new String(bytes, 0, MAX_BYTES);
        while (!text.startsWith(cut)) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut;
    }
}
