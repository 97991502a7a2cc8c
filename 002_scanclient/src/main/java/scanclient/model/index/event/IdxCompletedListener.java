/*
 * Listener notified through idxCompleted with the completed node and its field.
 */
package scanclient.model.index.event;

import java.util.EventListener;

public interface IdxCompletedListener extends EventListener {
    public void idxCompleted(IdxCompletedEvent e);
}
