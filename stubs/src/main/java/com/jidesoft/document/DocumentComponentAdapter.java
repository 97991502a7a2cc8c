/*
 * Stand-in for the commercial JIDE Docking class of this name: a DocumentComponentListener that
 * does nothing until a subclass says so.
 */
package com.jidesoft.document;

public class DocumentComponentAdapter implements DocumentComponentListener {

    @Override
    public void documentComponentOpened(DocumentComponentEvent event) {
    }

    @Override
    public void documentComponentClosing(DocumentComponentEvent event) {
    }

    @Override
    public void documentComponentClosed(DocumentComponentEvent event) {
    }

    @Override
    public void documentComponentActivated(DocumentComponentEvent event) {
    }

    @Override
    public void documentComponentDeactivated(DocumentComponentEvent event) {
    }

    @Override
    public void documentComponentFloated(DocumentComponentEvent event) {
    }
}
