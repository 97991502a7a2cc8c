/*
 * Stand-in for the commercial JIDE Components class of this name: a CollapsiblePaneListener that
 * does nothing until a subclass says so.
 */
package com.jidesoft.pane.event;

public class CollapsiblePaneAdapter implements CollapsiblePaneListener {

    @Override
    public void paneExpanding(CollapsiblePaneEvent event) {
    }

    @Override
    public void paneExpanded(CollapsiblePaneEvent event) {
    }

    @Override
    public void paneCollapsing(CollapsiblePaneEvent event) {
    }

    @Override
    public void paneCollapsed(CollapsiblePaneEvent event) {
    }
}
