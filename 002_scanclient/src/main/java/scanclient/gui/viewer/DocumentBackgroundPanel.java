/*
 * Paints the document background in the owning single-document viewer's border color. When that
 * viewer's index is not selected in the multi-document viewer's selection model, it fills the
 * whole clip area. When it is selected, it fills a translucent version inset from the edges. The
 * selection state is read on every repaint, so the panel holds no state of its own.
 */
package scanclient.gui.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;

// panel that paints the document background, highlighted when the document is selected in the MultiDocViewer
class DocumentBackgroundPanel
        extends JPanel {

    protected void paintComponent(Graphics g) {

        if (!mdv.getDocsSelectionModel().isSelectedIndex(viewer.getIndex())) {
            g.setColor(viewer.borderColor2);
            Rectangle clipBounds = g.getClipBounds();
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        }
        else {
            //selected
            Color c = viewer.borderColor2;
            // Alpha 130 out of 255 makes the selected fill partly transparent.
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 130));

            Rectangle clipBounds = g.getClipBounds();
            // The fill is clamped to leave a two-pixel margin, so a 100x50 panel with a full clip
            // is filled at 2,2 with size 96x46.
            g.fillRect(Math.max(clipBounds.x, 2), Math.max(clipBounds.y, 2),
                    Math.min(clipBounds.width, getWidth() - 4), Math.min(clipBounds.height,
                    getHeight() - 4));
        }
    }

    DocumentBackgroundPanel(SingleDocViewer viewer, LayoutManager layout, boolean doubleBuffered, MultiDocViewer mdv) {
        super(layout, doubleBuffered);
        this.viewer = viewer;
        this.mdv = mdv;
    }

    final MultiDocViewer mdv;
    final SingleDocViewer viewer;
}
