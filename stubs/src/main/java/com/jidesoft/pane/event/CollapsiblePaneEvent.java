/*
 * Stand-in for the commercial JIDE Components class of this name: the event a CollapsiblePane
 * sends as it expands or collapses.
 */
package com.jidesoft.pane.event;

import java.util.EventObject;

public class CollapsiblePaneEvent extends EventObject {

    public CollapsiblePaneEvent(Object source) {
        super(source);
    }
}
