/*
 * Lets a long-running operation be polled for whether it should stop.
 */
package scanclient.util;

public interface AbortableOperation {
	boolean isAborted();
}
