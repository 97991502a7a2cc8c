package scanclient.gui.batchexplorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import com.miriria.tc.model.object.ImagePaintSource;

import scanclient.gui.ImagesDisplayCallback;
import scanclient.gui.review.ReviewGUIUtils;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;

/**
 * Draws a node of the batch tree: its name, a page as its thumbnail (when thumbnails are on) with a
 * zoom mark in its corner, and the node's review status at the row's end; the row under the mouse
 * is highlighted. Its class also anchors the tree's node icons among the resources.
 */
public class BatchTreeCellRenderer extends DefaultTreeCellRenderer {
    static final int THUMB_SIZE = 64;
    private static final int ZOOM_MARK_SIZE = 12;

    private boolean useThumbs = true;
    private boolean drawAnnotations = true;
    private ImagesDisplayCallback imageDisplayListener;
    private WNode node;
    private boolean hovered;

    public boolean isUseThumbs() {
        return useThumbs;
    }

    public void setUseThumbs(boolean useThumbs) {
        this.useThumbs = useThumbs;
    }

    public boolean isDrawAnnotations() {
        return drawAnnotations;
    }

    /** Whether the thumbnails show the pages' annotations (a page without them shows its plain thumbnail). */
    public void setDrawAnnotations(boolean drawAnnotations) {
        this.drawAnnotations = drawAnnotations;
    }

    /** Told of each page thumbnail drawn. */
    public void setImageDisplayListener(ImagesDisplayCallback imageDisplayListener) {
        this.imageDisplayListener = imageDisplayListener;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        node = value instanceof WNode ? (WNode) value : null;
        TreePath path = tree.getPathForRow(row);
        hovered = tree instanceof MyTree && path != null && ((MyTree) tree).isHovered(path);
        Icon thumb = thumbnailIcon();
        if (thumb != null) {
            setIcon(thumb);
        }
        Icon status = node != null ? ReviewGUIUtils.getBEPReviewStatusIconForNode(node) : null;
        setIconTextGap(4);
        if (status != null) {
            setText(getText() + "    ");
        }
        return this;
    }

    private Icon thumbnailIcon() {
        if (!useThumbs || !(node instanceof Page) || node instanceof PageEDoc) {
            return null;
        }
        Page page = (Page) node;
        BufferedImage img = drawAnnotations || !page.hasAnnotations() ? page.getThumbnail(THUMB_SIZE) : null;
        if (img == null) {
            return null;
        }
        if (imageDisplayListener != null) {
            imageDisplayListener.thumbPaint(page, ImagePaintSource.BATCH_TREE);
        }
        return new ImageIcon(img);
    }

    @Override
    public void paint(Graphics g) {
        if (hovered) {
            g.setColor(new Color(0, 0, 0, 24));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paint(g);
        Icon status = node != null ? ReviewGUIUtils.getBEPReviewStatusIconForNode(node) : null;
        if (status != null) {
            Rectangle r = statusRect(getWidth(), getHeight(), status);
            status.paintIcon(this, g, r.x, r.y);
        }
        if (useThumbs && node instanceof Page && !(node instanceof PageEDoc) && getIcon() != null) {
            Rectangle z = zoomRect(getIcon());
            g.setColor(Color.DARK_GRAY);
            g.drawOval(z.x, z.y, z.width - 4, z.height - 4);
            g.drawLine(z.x + z.width - 5, z.y + z.height - 5, z.x + z.width - 1, z.y + z.height - 1);
        }
    }

    /** The mark of zoom in the lower trailing corner of a thumbnail, in the cell. */
    private Rectangle zoomRect(Icon icon) {
        int x = getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT
                ? getWidth() - icon.getIconWidth() : icon.getIconWidth() - ZOOM_MARK_SIZE;
        return new Rectangle(x, Math.max(0, (getHeight() + icon.getIconHeight()) / 2 - ZOOM_MARK_SIZE), ZOOM_MARK_SIZE,
                ZOOM_MARK_SIZE);
    }

    private Rectangle statusRect(int width, int height, Icon status) {
        int x = getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ? 0 : width - status.getIconWidth();
        return new Rectangle(x, (height - status.getIconHeight()) / 2, status.getIconWidth(), status.getIconHeight());
    }

    /**
     * The bounds of the path's row in the tree (cell), and of the zoom mark of its thumbnail (zoom,
     * empty when the node shows no thumbnail).
     */
    public void rectanglesForNode(JTree tree, TreePath path, Rectangle cell, Rectangle zoom) {
        Rectangle bounds = tree.getPathBounds(path);
        cell.setBounds(bounds != null ? bounds : new Rectangle());
        zoom.setBounds(0, 0, 0, 0);
        if (bounds == null) {
            return;
        }
        getTreeCellRendererComponent(tree, path.getLastPathComponent(), false, false, true, tree.getRowForPath(path), false);
        setSize(bounds.width, bounds.height);
        if (useThumbs && node instanceof Page && !(node instanceof PageEDoc) && getIcon() != null) {
            Rectangle z = zoomRect(getIcon());
            z.translate(bounds.x, bounds.y);
            zoom.setBounds(z);
        }
    }

    /** Where the review status of the path's node shows in the tree; null when it has none. */
    public Shape statusIndicatorRectForPath(JTree tree, TreePath path) {
        Rectangle bounds = tree.getPathBounds(path);
        Object value = path.getLastPathComponent();
        Icon status = value instanceof WNode ? ReviewGUIUtils.getBEPReviewStatusIconForNode((WNode) value) : null;
        if (bounds == null || status == null) {
            return null;
        }
        Rectangle r = statusRect(bounds.width, bounds.height, status);
        r.translate(bounds.x, bounds.y);
        return r;
    }
}
