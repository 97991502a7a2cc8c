/*
 * Renders each node of the extraction designer tree with an icon and font chosen from the node's
 * user object. Document classes are bold, form types are plain black, and pages, zone groups,
 * zones and clusters are dark gray. Index zones that belong to a cluster are indented. The
 * renderer is a single shared label that is restyled on every call. The row height it reports
 * depends on the kind of node it rendered last, so getPreferredSize must follow
 * getTreeCellRendererComponent for the same row.
 */
package scanclient.gui.admin.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

import scanclient.gui.designer.IndexZoneGroup;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexZone;
import scanclient.model.index.IndexZoneCluster;
import scanclient.model.index.SamplePage;

import daltetec.gui.utils.SwingUtils;

class ExtractionTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * The plain font and its bold variant are taken from the first label rendered and reused on
	 * every later call.
	 */
	Font plainFont = null;
	Font boldFont = null;
	/**
	 * Set during rendering and read by getPreferredSize to pick the taller row factor.
	 */
	boolean renderingDocumentClass = false;
	final ExtractionDesignerPanel panel;

	ExtractionTreeCellRenderer(ExtractionDesignerPanel panel) {
		super();
		this.panel = panel;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setOpaque(false);
		// hasFocus is passed as false, so the default renderer never draws its focus indication.
		// The component returned is this renderer itself, which is why setIcon and setBorder on
		// this act on r.
		JLabel r = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
		r.setOpaque(false);
		if (boldFont == null) {
			plainFont = r.getFont();
			boldFont = plainFont.deriveFont(Font.BOLD, plainFont.getSize() * 1.00f);
		}
		// Nodes that are not WNodeBase keep the default renderer's styling and get none of the
		// resets below.
		if (!(value instanceof WNodeBase))
			return this;
		r.setFont(plainFont);
		r.setForeground(Color.black);
		// Font, color and border are reset first because the same label is reused for every row;
		// otherwise the indent of a clustered zone would carry over to the next row.
		r.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		renderingDocumentClass = false;
		Object o = ((WNode)value).getUserObject();
		if (o instanceof DocumentClass) {
			renderingDocumentClass = true;
			r.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			r.setFont(boldFont);
			setIcon(ExtractionDesignerPanel.dcIcon);
		} else if (o instanceof FormType) {
			setIcon(ExtractionDesignerPanel.ftIcon);
		} else if (o instanceof SamplePage) {
			r.setForeground(Color.darkGray);
			setIcon(ExtractionDesignerPanel.spIcon);
		} else if (o instanceof IndexZoneGroup) {
			r.setForeground(Color.darkGray);
			setIcon(ExtractionDesignerPanel.izsIcon);
		} else if (o instanceof IndexZone) {
			r.setForeground(Color.darkGray);
			setIcon(ExtractionDesignerPanel.izIcon);
			IndexZone iz = (IndexZone)o;
			// A zone counts as clustered when the panel's working copy finds a cluster for it.
			// Such a zone is shifted right by 20 pixels, scaled by
			// SwingUtils.adjustForScreenResolution.
			IndexZoneCluster parent = panel.workingCopy.getIndexZoneClusterForIndexZone(iz);
			if (parent != null)
				setBorder(new EmptyBorder(0, SwingUtils.adjustForScreenResolution(20), 0, 0));
		} else if (o instanceof IndexZoneCluster) {
			r.setForeground(Color.darkGray);
			setIcon(ExtractionDesignerPanel.izcIcon);
		}

		return this;
	}

	/** Modifies preferred size to account for font size changes */
	public Dimension getPreferredSize() {
		Dimension r = super.getPreferredSize();
		// With a base height of 16, a document class row becomes round(22.4) = 22 and any other
		// row becomes round(19.2) = 19.
		r.height = Math.round(r.height * (renderingDocumentClass ? 1.4f : 1.2f));
		return r;
	}
}
