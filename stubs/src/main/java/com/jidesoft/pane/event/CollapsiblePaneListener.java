/*
 * Stand-in for the commercial JIDE Components interface of this name: told as a CollapsiblePane
 * expands and collapses.
 */
package com.jidesoft.pane.event;

import java.util.EventListener;

public interface CollapsiblePaneListener extends EventListener {

    void paneExpanding(CollapsiblePaneEvent event);

    void paneExpanded(CollapsiblePaneEvent event);

    void paneCollapsing(CollapsiblePaneEvent event);

    void paneCollapsed(CollapsiblePaneEvent event);
}
