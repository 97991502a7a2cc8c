package scanclient.gui.annotations;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import daltetec.ocr.OcrException;

/**
 *    Main Volume Scanner Client: Handle for rotation of selection.
 */
public class RotateHandle extends PNode {

    /** Radius of the circle shape */
    private static final int RADIUS = 4;

    /** The bounds of the circle handle */
    private Ellipse2D.Double handle;

    /** Cursor for the rotate cursor */
    private static Cursor rotateCursor;

    /**
     * Constructor.
     */
    public RotateHandle() {
        // Every handler marks the event handled and consumes the Swing event, so other listeners
        // do not also act on it.
        addInputEventListener(new PBasicInputEventHandler() {

            public void mouseMoved(PInputEvent event) {
                event.setHandled(true);
                event.getSourceSwingEvent().consume();
            }

            public void mouseEntered(PInputEvent event) {
                try {
                    // The cursor push here is paired with the pop in mouseExited, and the push in
                    // mousePressed with the pop in mouseReleased.
                    event.pushCursor(getRotateCursor());
                    event.setHandled(true);
                    event.getSourceSwingEvent().consume();
                }
                catch (HeadlessException e) {
                    // If the cursor cannot be created, the trace is printed and the event is left
                    // unhandled.
                    e.printStackTrace();
                }
            }

            public void mouseExited(PInputEvent event) {
                event.popCursor();
                event.setHandled(true);
                event.getSourceSwingEvent().consume();
            }

            public void mousePressed(PInputEvent event) {
                event.pushCursor(getRotateCursor());
                event.setHandled(true);
                event.getSourceSwingEvent().consume();
            }

            public void mouseDragged(PInputEvent event) {

                // Get the moved to point
                Point2D mousePt = event.getPositionRelativeTo(getParent());

                // Rotate about the center of the selection.
                PBounds ourB = getParent().getBoundsReference();
                // The centre is taken from the parent's bounds, in the same coordinates as
                // mousePt.
                Point2D.Double center = new Point2D.Double(
                        ourB.getX() + ourB.getWidth() / 2.0,
                        ourB.getY() + ourB.getHeight() / 2.0);

                // Determine the angle to rotate
                double angleRad = Math.atan2(
                        mousePt.getX() - center.getX(),
                        -(mousePt.getY() - center.getY()));
                try {
                    ((StickyHandleManager) getParent()).rotateAboutPoint(angleRad, center, !event.isAltDown());
                }
                catch (HeadlessException e) {
                    throw e;
                }
                catch (OcrException e) {
                    throw e;
                }
                event.setHandled(true);
                event.getSourceSwingEvent().consume();
            }

            public void mouseReleased(PInputEvent event) {
                event.popCursor();
                event.setHandled(true);
                event.getSourceSwingEvent().consume();
            }
        });
    }

    @Override
    protected void parentBoundsChanged() {
        // Relocate the handle if our bounds changed.
        relocate();
    }

    /**
     * relocate - place the handle on top of the source node.
     * Normally you should not have to call this function as it
     * is called automatically in parentBoundsChanged().  But
     * if you don't want to or can't use parentBoundsChanged to call it,
     * call relocate directly instead.
     */
    public void relocate() {
        try {
            // Align this handle on the center of the parent's top edge.
            if (getParent() == null) {
                // Without a parent there is no edge to align to.
                return;
            }

            PBounds b = getParent().getBoundsReference();
            // The 9x9 handle (2*RADIUS+1) is centred on the midpoint of the parent's top edge,
            // spanning centerX-4 to centerX+5.
            setBounds(b.getCenterX() - RADIUS, b.getY() - RADIUS, 2 * RADIUS + 1, 2 * RADIUS + 1);
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public boolean setBounds(double x, double y, double width, double height) {
        try {
            // The ellipse is only reshaped when the bounds actually changed.
            if (super.setBounds(x, y, width, height)) {
                /* 
                 * The outline is one unit wide and centered on the boundary line,
                 * so the handle frame is shrunk by one to keep it inside the bounds.
                 */
                getHandle().setFrame(x, y, width - 1, height - 1);
                return true;
            }
            return false;
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    protected void paint(PPaintContext paintContext) {
        // Set render quality for the handle
        paintContext.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);

        // Save the current paint
        Graphics2D g2 = paintContext.getGraphics();
        PBounds b = getBoundsReference();
        // The caller's paint is saved so it can be restored after drawing.
        Paint currentPaint = g2.getPaint();

        // Paint the handle in our range of colors and the outline in black
        Paint paint = new GradientPaint((float) b.getX(), (float) b.getY(), Color.white,
                (float) b.getX(), (float) b.getY() + RADIUS, new Color(150, 242, 72), true);
        g2.setPaint(paint);
        g2.fill(getHandle());
        g2.setPaint(Color.black);
        g2.draw(getHandle());

        // Restore the paint
        g2.setPaint(currentPaint);
    }

    /**
     * @return The handle portion of this widget.
     */
    private Ellipse2D.Double getHandle() {
        try {
            if (handle == null) {
                // This initial frame is replaced by the first successful setBounds.
                handle = new Ellipse2D.Double(0, 0, 2 * RADIUS, 2 * RADIUS);
            }
            return handle;
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Convenience factory of a rotate handle added to the given node.
     * @param toSelect the node to add the handle to
     * @return the new handle
     */
    public static RotateHandle addRotatingHandleToNode(PNode toSelect) {
        RotateHandle handle = new RotateHandle();
        toSelect.addChild(handle);
        // relocate needs the parent, so it runs after addChild.
        handle.relocate();
        return handle;
    }

    /**
     * Get the cursor to use for the rotate cursor.
     */
    private Cursor getRotateCursor() {
        // The cursor is created once and shared. Its hot spot is the image centre, e.g. (16,16)
        // for a 32x32 image.
        if (rotateCursor == null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            ImageIcon icon = new ImageIcon(getClass().getResource("resources/rotateCursor.png"));
            Point hotSpot = new Point(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
            rotateCursor = tk.createCustomCursor(icon.getImage(), hotSpot, "rotateCursor");
        }
        return rotateCursor;
    }
}
