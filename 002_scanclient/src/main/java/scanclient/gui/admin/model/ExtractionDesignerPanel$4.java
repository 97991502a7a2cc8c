package scanclient.gui.admin.model;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import scanclient.gui.ImageViewerPanel;

class ExtractionDesignerPanel$4 implements ImageViewerPanel.PopupCallback {
    final ExtractionDesignerPanel panel;

    ExtractionDesignerPanel$4(ExtractionDesignerPanel panel) {
        this.panel = panel;
    }

    public JPopupMenu doPopup(MouseEvent e, boolean inZone) {
        if (inZone)
            return panel.popupImagePanel;
        else
            return null;
    }
}
