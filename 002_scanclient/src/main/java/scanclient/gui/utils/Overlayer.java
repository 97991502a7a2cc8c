/*
 * Floats small icon labels over other Swing components, each placed on an edge, corner or center
 * of its target. addOverlay builds the label, records it with its position in a map keyed by the
 * target, puts it on the target's root layered pane and registers this object as the target's
 * component listener. Resize and move events then look up that entry and reposition the label, and
 * removeOverlay undoes the map entry, the label and the listener. Hovering a label swaps the
 * shared ToolTipManager dismiss delay for the overlay's own delay, restoring the value captured at
 * construction.
 */
package scanclient.gui.utils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Adds overlay components on top of components.
 */
public class Overlayer implements ComponentListener {
    /**
     * One overlay per target component; updateComponentOverlay relies on an entry here for every
     * component this object listens to.
     */
    private HashMap<Component, OverlayInfo> overlays;
    /**
     * Read from the shared ToolTipManager once, in the constructor, and restored on every mouse
     * exit from an overlay label.
     */
    private int defaultToolTipDismiss = 0;

    private static class OverlayInfo {
        private int position;
        private Component overlayComponent;

        public Component getOverlayComponent() {
            return overlayComponent;
        }

        public int getPosition() {
            return position;
        }

        public OverlayInfo(int position, Component overlayComponent) {
            this.position = position;
            this.overlayComponent = overlayComponent;
        }
    }

    public Overlayer() {
        overlays = new HashMap<Component, OverlayInfo>();
        this.defaultToolTipDismiss = ToolTipManager.sharedInstance().getDismissDelay();
    }

    /**
     * Returns the JLayeredPane of the root Pane containing the specified
     * component
     *
     * @param component components contained by the root pane queried for
     *                  layeredpane
     * @return a JLayeredPane, the layerPane of the root pane containing the
     *         specifed component
     */
    public JLayeredPane getLayeredPane(Component component) {
        JLayeredPane layeredPane = null;
        JRootPane rootPane = SwingUtilities.getRootPane(component);

        if (rootPane != null)
            layeredPane = rootPane.getLayeredPane();

        return layeredPane;
    }


    /**
     * Converts the target's bounds into layered-pane coordinates, then places the overlay. Apart
     * from CENTER, the overlay is centered on the chosen edge or corner, so half of it hangs
     * outside the target. Example: bounds (100,50,80,40) and a 16x16 overlay at NORTH_EAST give y
     * = 50 - 8 = 42 and x = 100 + 80 - 8 = 172. An unlisted position leaves the result at (-1,-1).
     */
    private Point getOverlayPosition(Component comp, int position, Component overlay) {
        JLayeredPane layeredPane = getLayeredPane(comp);
        Rectangle bounds = SwingUtilities.convertRectangle(comp, new Rectangle(0, 0, comp.getWidth(), comp.getHeight()), layeredPane);
        int x = -1;
        int y = -1;
        int width = overlay.getWidth();
        int height = overlay.getHeight();
        switch (position) {
            case SwingConstants.CENTER:
                y = bounds.y + (bounds.height - height) / 2;
                x = bounds.x + (bounds.width - width) / 2;
                break;
            case SwingConstants.NORTH:
                y = bounds.y - height / 2;
                x = bounds.x + (bounds.width - width) / 2;
                break;

            case SwingConstants.NORTH_EAST:
                y = bounds.y - height / 2;
                x = bounds.x + bounds.width - width / 2;
                break;
            case SwingConstants.EAST:
                y = bounds.y + (bounds.height - height) / 2;
                x = bounds.x + bounds.width - width / 2;
                break;

            case SwingConstants.SOUTH_EAST:
                y = bounds.y + bounds.height - height / 2;
                x = bounds.x + bounds.width - width / 2;
                break;
            case SwingConstants.SOUTH:
                y = bounds.y + bounds.height - height / 2;
                x = bounds.x + (bounds.width - width) / 2;
                break;

            case SwingConstants.SOUTH_WEST:
                y = bounds.y + bounds.height - height / 2;
                x = bounds.x - width / 2;
                break;
            case SwingConstants.WEST:
                y = bounds.y + (bounds.height - height) / 2;
                x = bounds.x - width / 2;
                break;

            case SwingConstants.NORTH_WEST:
                y = bounds.y - height / 2;
                x = bounds.x - width / 2;
                break;
        }
        return new Point(x, y);

    }


    /**
     * The component must already sit in a root pane, because the layered pane returned for it is
     * used without a null check.
     */
    public void addOverlay(final Component component, Icon icon, int position, String toolTip, final int tooltipDismissDelays_ms) {
        JLabel label = new JLabel(icon);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ToolTipManager.sharedInstance().setDismissDelay(tooltipDismissDelays_ms);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ToolTipManager.sharedInstance().setDismissDelay(defaultToolTipDismiss);
            }
        });
        label.setToolTipText(toolTip);
        overlays.put(component, new OverlayInfo(position, label));
        // The size must be set before getOverlayPosition, which reads the overlay's width and
        // height to center it.
        label.setSize(icon.getIconWidth(), icon.getIconHeight());
        Point locOverlay = getOverlayPosition(component, position, label);
        label.setBounds(locOverlay.x, locOverlay.y, icon.getIconWidth(), icon.getIconHeight());
        // POPUP_LAYER minus 10 is 290, above the modal layer (200) yet below popups such as
        // tooltips (300).
        getLayeredPane(component).add(label, new Integer(JLayeredPane.POPUP_LAYER.intValue() - 10));
        label.setVisible(true);
        // Registering after the label is placed lets later resize and move events keep it aligned
        // with the target.
        component.addComponentListener(this);
    }

    private void updateComponentOverlay(Component comp) {
        OverlayInfo oinfo = overlays.get(comp);
        // The stored position is reused, so only the location changes and the size set in
        // addOverlay stays.
        Component r = oinfo.getOverlayComponent();
        Point locOverlay = getOverlayPosition(comp, oinfo.getPosition(), r);
        r.setLocation(locOverlay);
    }


    /**
     * Does nothing when the component has no overlay; otherwise the label leaves the layered pane
     * and this listener is detached so no later event looks up the removed entry.
     */
    public void removeOverlay(Component component) {
        OverlayInfo i = overlays.remove(component);
        if (i != null) {
            getLayeredPane(component).remove(i.getOverlayComponent());
            component.removeComponentListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // Size changes shift edge and corner positions, so the overlay is recomputed from the new
        // bounds.
        updateComponentOverlay(e.getComponent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentMoved(ComponentEvent e) {
        updateComponentOverlay(e.getComponent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }
}
