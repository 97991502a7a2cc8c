/*
 * Declares what an indexing step exposes: per-field component info, the index node, the fields
 * pane, and advancing with next.
 */
package com.miriria.tc.model.object;

import javax.swing.JComponent;

import scanclient.model.WNode;

public interface IIndexingContext {
    IIndexingComponentInfo getComponentInfo(IField field);

    WNode getIndexNode();

    JComponent getFieldsPane();

    void next();

    void updateCurrentFieldValues();
}
