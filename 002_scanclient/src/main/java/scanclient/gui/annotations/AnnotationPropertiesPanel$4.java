package scanclient.gui.annotations;

import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;

class AnnotationPropertiesPanel$4 extends CollapsiblePaneAdapter {
    final AnnotationPropertiesPanel panel;

    AnnotationPropertiesPanel$4(AnnotationPropertiesPanel panel) {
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
