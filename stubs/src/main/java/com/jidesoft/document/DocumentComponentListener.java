/*
 * Stand-in for the commercial JIDE Docking interface of this name: told as the documents of a
 * DocumentPane open, activate, float and close.
 */
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener {

    void documentComponentOpened(DocumentComponentEvent event);

    void documentComponentClosing(DocumentComponentEvent event);

    void documentComponentClosed(DocumentComponentEvent event);

    void documentComponentActivated(DocumentComponentEvent event);

    void documentComponentDeactivated(DocumentComponentEvent event);

    void documentComponentFloated(DocumentComponentEvent event);
}
