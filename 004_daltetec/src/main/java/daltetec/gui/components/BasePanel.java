package daltetec.gui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import daltetec.gui.utils.painters.Painter;

/**
 * Panel whose background a Painter paints (a theme's gradient, matte or gloss), over the plain
 * background where the panel is opaque.
 */
public class BasePanel extends JPanel {

    private Painter backgroundPainter;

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
}
