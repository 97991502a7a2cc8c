/*
 * Callback interface through which NewFilesDroppedEvent instances reach their observers.
 */
package scanclient.gui.viewer;

import java.util.EventListener;

public interface NewFilesDroppedListener extends EventListener {
    void newFilesDropped(NewFilesDroppedEvent se);
}
