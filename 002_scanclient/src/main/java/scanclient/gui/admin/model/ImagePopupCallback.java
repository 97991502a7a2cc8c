/*
 * Gives the image viewer the designer panel's image popup menu when the mouse event falls inside a
 * zone, and null anywhere else.
 */
package scanclient.gui.admin.model;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import scanclient.gui.ImageViewerPanel;

class ImagePopupCallback implements ImageViewerPanel.PopupCallback {
    final ExtractionDesignerPanel panel;

    ImagePopupCallback(ExtractionDesignerPanel panel) {
        this.panel = panel;
    }

    public JPopupMenu doPopup(MouseEvent e, boolean inZone) {
        if (inZone)
            return panel.popupImagePanel;
        else
            return null;
    }
}
