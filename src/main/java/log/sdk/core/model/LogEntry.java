/*
 * Immutable record of one log line whose field names become JSON keys when Gson writes it. Both
 * timeMillis and date are stored, and neither is derived from the other here. level is a plain int
 * rather than the enum.
 */
package log.sdk.core.model;

import java.util.Date;

/**
 * One log line with its caller and thread details, as stored in the log pipe and uploaded.
 */
public class LogEntry {
    public enum LogLevel {
        /**
         * The one level this enum defines.
         */
        D(0);

        public final int value;

        LogLevel(int value) {
            this.value = value;
        }
    }

    public final int lineNumber;
    /**
     * Holds an int such as LogLevel.D.value, not the enum, so the JSON carries a number.
     */
    public final int level;
    public final long timeMillis;
    public final Date date;
    public final String tag;
    public final String methodName;
    public final String className;
    public final String text;
    public final String threadName;
    public final String threadId;
    public final String extra;

    public LogEntry(int lineNumber, int level, long timeMillis, Date date, String tag, String methodName,
                    String className, String text, String threadName, String threadId, String extra) {
        this.lineNumber = lineNumber;
        this.level = level;
        this.timeMillis = timeMillis;
        this.date = date;
        this.tag = tag;
        this.methodName = methodName;
        this.className = className;
        this.text = text;
        this.threadName = threadName;
        this.threadId = threadId;
        this.extra = extra;
    }
}
