/*
 * Stand-in for the commercial JIDE Docking interface of this name: a window that holds documents
 * floated out of a DocumentPane.
 */
package com.jidesoft.document;

import javax.swing.RootPaneContainer;

public interface FloatingDocumentContainer extends RootPaneContainer {
}
