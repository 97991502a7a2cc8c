/*
 * Once the rubber stamp pane has expanded, switches the panel's annotation type selector to the
 * rubber stamp type, but only if a valid rubber stamp image is selected. Collapsing the pane does
 * nothing.
 */
package scanclient.gui.annotations;

import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;

class RubberStampPaneListener extends CollapsiblePaneAdapter {
    final AnnotationPropertiesPanel panel;

    RubberStampPaneListener(AnnotationPropertiesPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
	public void paneExpanded(CollapsiblePaneEvent ev) {
        if(this.panel.isValidRubberStampImageSelected()) {
            this.panel.getAnnotationTypeSelector().setSelectedItem(this.panel.RUBBER_STAMP);
        }
    }

    @Override
	public void paneCollapsing(CollapsiblePaneEvent ev) {
    }
}
