/*
 * Generic marker interface for consumers of T; it declares no methods.
 */
package log.sdk.core;

public interface Consumer<T> {
}
