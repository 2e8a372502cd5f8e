package log.sdk.print;

import log.sdk.core.storage.Pipe;

/**
 * The printer FlushTask creates once; it keeps its lines in the pipeline's pipe.
 */
public class LogPrinter {
    public final Pipe<String> pipe;

    public LogPrinter(Pipe<String> pipe) {
        this.pipe = pipe;
    }
}
