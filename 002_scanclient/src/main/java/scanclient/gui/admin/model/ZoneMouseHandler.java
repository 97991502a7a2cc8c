/*
 * Handles mouse events on zones of the extraction designer. A popup trigger on a zone makes it the
 * current zone and shows the index zone menu for an index zone, or otherwise the cluster menu. A
 * left double-click on an index zone or cluster makes it current and opens its properties.
 */
package scanclient.gui.admin.model;

import java.awt.Component;
import java.awt.event.MouseEvent;

import scanclient.gui.event.ZoneMouseListener;
import scanclient.model.index.IndexZone;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.Zone;

class ZoneMouseHandler implements ZoneMouseListener {

	final ExtractionDesignerPanel panel;

	ZoneMouseHandler(ExtractionDesignerPanel panel) {
		this.panel = panel;
	}

	public void mouseEvent(MouseEvent e, Zone z) {
		// popup menus
		if (e.isPopupTrigger()) {
			if (z == null)
				return;
			// Consumed so the popup trigger is not handled again by other listeners.
			e.consume();
			panel.state.setZoneView(z);
			if (z instanceof IndexZone)
				panel.popupIndexZone.show((Component)e.getSource(), e.getX(), e.getY());
			else
				panel.popupIndexZoneCluster.show((Component)e.getSource(), e.getX(), e.getY());
			return;
		}
		// double click
		if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2)
			return;
		if (z instanceof IndexZone) {
			panel.state.setZoneView(z);
			panel.indexZoneProperties();
		}
		else if (z instanceof IndexZoneCluster) {
			panel.state.setZoneView(z);
			panel.indexZoneClusterProperties();
		}
	}
}
