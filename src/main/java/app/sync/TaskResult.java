package app.sync;

/**
 * What a library task gives back: its value and, when it failed, the error.
 */
public class TaskResult<T> {
    public final T value;
    public final Throwable error;

    public TaskResult(T value) {
        this(value, null);
    }

    public TaskResult(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }
}
