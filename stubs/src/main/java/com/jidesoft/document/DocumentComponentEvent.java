/*
 * Stand-in for the commercial JIDE Docking class of this name: what happened to a document of a
 * DocumentPane.
 */
package com.jidesoft.document;

import java.util.EventObject;

public class DocumentComponentEvent extends EventObject {

    private final DocumentComponent _documentComponent;

    public DocumentComponentEvent(Object source, DocumentComponent documentComponent) {
        super(source);
        _documentComponent = documentComponent;
    }

    public DocumentComponent getDocumentComponent() {
        return _documentComponent;
    }
}
