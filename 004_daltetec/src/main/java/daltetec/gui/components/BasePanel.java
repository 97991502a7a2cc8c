package daltetec.gui.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import daltetec.gui.utils.painters.Painter;

/**
 * Panel whose background a Painter paints (a theme's gradient, matte or gloss), over the plain
 * background where the panel is opaque. In a scroll pane it fills the viewport where it is smaller
 * than it, in height only while it tracks the viewport's height.
 */
public class BasePanel extends JPanel implements Scrollable {

    private Painter backgroundPainter;
    private boolean scrollableTracksViewportHeight = true;

    public BasePanel() {
        super();
    }

    public BasePanel(LayoutManager layout) {
        super(layout);
    }

    public Painter getBackgroundPainter() {
        return backgroundPainter;
    }

    public void setBackgroundPainter(Painter backgroundPainter) {
        Painter old = this.backgroundPainter;
        this.backgroundPainter = backgroundPainter;
        firePropertyChange("backgroundPainter", old, backgroundPainter);
        repaint();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (backgroundPainter != null) {
            backgroundPainter.paint((Graphics2D) g, this, getWidth(), getHeight());
        }
    }

    public void setScrollableTracksViewportHeight(boolean track) {
        scrollableTracksViewportHeight = track;
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return scrollableTracksViewportHeight && getParent() instanceof JViewport
                && getParent().getHeight() > getPreferredSize().height;
    }
}
