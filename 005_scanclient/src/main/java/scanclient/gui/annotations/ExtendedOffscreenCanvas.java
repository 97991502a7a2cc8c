/*
 * Builds its own Piccolo scene of a root, one layer and a camera of the given size, and registers
 * itself as the camera's component so that Piccolo's repaint and cursor requests come here. render
 * paints the camera into any Graphics2D. Repaints, immediate paints and cursor changes are passed
 * on to the host, and each does nothing when the host is null. Cursors are kept on a stack, so
 * popCursor puts back the cursor that was in force before the matching push.
 */
package scanclient.gui.annotations;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PComponent;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PRoot;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

/**
 * A Piccolo canvas of a fixed size that paints into a given graphics, optionally shown in a
 * Swing component (the host), which then gets its repaints and cursors.
 */
public class ExtendedOffscreenCanvas implements PComponent {
    private final JComponent host;
    private final Deque<Cursor> cursors = new ArrayDeque<Cursor>();
    private PCamera camera;

    public ExtendedOffscreenCanvas(int width, int height, JComponent host) {
        this.host = host;
        PRoot root = new PRoot();
        PLayer layer = new PLayer();
        camera = new PCamera();
        root.addChild(camera);
        root.addChild(layer);
        camera.addLayer(layer);
        camera.setBounds(0, 0, width, height);
        camera.setComponent(this);
    }

    public PCamera getCamera() {
        return camera;
    }

    /**
     * Registers this canvas with the new camera so its repaints come here too.
     */
    public void setCamera(PCamera camera) {
        this.camera = camera;
        camera.setComponent(this);
    }

    public JComponent getHost() {
        return host;
    }

    /** Turns a point on the screen into one in the host (in place). */
    public void screenToHost(Point p) {
        if (host != null) {
            // Without a host the point stays as it was.
            SwingUtilities.convertPointFromScreen(p, host);
        }
    }

    /** Paints the camera's view into the graphics. */
    public void render(Graphics2D g) {
        PPaintContext ctx = new PPaintContext(g);
        ctx.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
        camera.fullPaint(ctx);
    }

    @Override
    public void repaint(PBounds bounds) {
        if (host != null) {
            // The origin is truncated and the size rounded up plus one pixel, so the area covers
            // what truncation loses: bounds (2.7, 3.2, 10.1, 4.0) repaint (2, 3, 12, 5).
            host.repaint((int) bounds.x, (int) bounds.y, (int) Math.ceil(bounds.width) + 1, (int) Math.ceil(bounds.height) + 1);
        }
    }

    @Override
    public void paintImmediately() {
        if (host != null) {
            host.paintImmediately(host.getVisibleRect());
        }
    }

    @Override
    public void pushCursor(Cursor cursor) {
        if (host != null) {
            // Pushes only when there is a host, so pushes and pops stay paired.
            cursors.push(host.getCursor());
            host.setCursor(cursor);
        }
    }

    @Override
    public void popCursor() {
        // A pop without a matching push finds the stack empty and does nothing.
        if (host != null && !cursors.isEmpty()) {
            host.setCursor(cursors.pop());
        }
    }

    @Override
    public void setInteracting(boolean interacting) {
    }
}
