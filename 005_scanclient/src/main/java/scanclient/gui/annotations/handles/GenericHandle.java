/*
 * Draws a yellow diamond handle whose position is computed by a GenericHandleModel and lets the
 * user drag it to change that model's point. On a drag, the pointer is converted through the
 * grandparent PCamera into view space and passed to the model's setPoint, and the handle then
 * relocates to wherever the model now says it is. Relocation returns early while the handle has no
 * parent or no camera, and setBounds redraws the diamond only when the bounds have actually
 * changed.
 */
package scanclient.gui.annotations.handles;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import scanclient.gui.annotations.GenericHandleModel;

/**
 * A general purpose resizing handle.
 */
public class GenericHandle extends PNode {
	
	private GenericHandleModel model;
	private boolean dragging;
	/**
	 * Unlike in EdgeHandle, this is the full side length: relocate makes the bounds RADIUS px
	 * square, centred on the model's point.
	 */
	private static int RADIUS = 12;//px, round up
	private Path2D handleShape;

	public GenericHandle(GenericHandleModel model) {
		super(null);
		this.model = model;
		addInputEventListener(new PBasicInputEventHandler() {

			public void mouseEntered(PInputEvent event) {
				event.pushCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				event.setHandled(true);
				event.getSourceSwingEvent().consume();
			}

			public void mouseReleased(PInputEvent event) {
				if (dragging) {
					dragging = false;
					event.setHandled(true);
					event.getSourceSwingEvent().consume();
				}
			}

			public void mouseExited(PInputEvent event) {
				event.popCursor();
				event.setHandled(true);
				event.getSourceSwingEvent().consume();
			}

			// A control-click sends the handle behind its siblings without starting a drag, and
			// otherwise a press starts a drag.
			public void mousePressed(PInputEvent event) {
				if (event.isControlDown()) {
					moveToBack();
					event.setHandled(true);
					event.getSourceSwingEvent().consume();
					return;
				} else {
					if (!dragging) {
						dragging = true;
						event.setHandled(true);
						event.getSourceSwingEvent().consume();
					}
				}
			}

			public void mouseDragged(PInputEvent event) {
				if (!dragging) {
					return;
				}
				// which way?
				Point2D p = event.getPositionRelativeTo(getParent());
				((PCamera) getParent().getParent()).localToView(p);
				// The model gets the pointer in view space and decides where the point goes;
				// relocate then reads the result back through locateX and locateY.
				GenericHandle.this.model.setPoint(p);
				relocate();
				event.setHandled(true);
				event.getSourceSwingEvent().consume();
			}
		});
	}

	public void parentBoundsChanged() {
		relocate();
	}

	private void relocate() {
		Point2D p = new Point2D.Double(model.locateX(), model.locateY());
		// Skips placing the handle before it is attached, which avoids dereferencing a missing
		// parent or camera.
		if (getParent() == null) {
			return;
		}
		PCamera cam = (PCamera) getParent().getParent();
		if (cam == null) {
			return;
		}
		cam.viewToLocal(p);
		setBounds(p.getX() - RADIUS / 2f, p.getY() - RADIUS / 2f, RADIUS, RADIUS);
	}

	@Override
	public boolean setBounds(double x, double y, double width, double height) {
		if (super.setBounds(x, y, width, height)) {
			getHandleShape().reset();
			// The diamond's corners are the midpoints of the four bounds edges; width / 2 on the
			// third corner equals height / 2 because relocate always sets square bounds.
			getHandleShape().moveTo(x, y + height / 2);
			getHandleShape().lineTo(x + width / 2, y + height);
			getHandleShape().lineTo(x + width, y + width / 2);
			getHandleShape().lineTo(x + width / 2, y);
			getHandleShape().closePath();
			return true;
		}
		return false;
	}

	protected void paint(PPaintContext paintContext) {
		Graphics2D g = paintContext.getGraphics();
		g.setPaint(Color.YELLOW);
		g.fill(getHandleShape());
		g.setPaint(Color.BLACK);
		g.draw(getHandleShape());
	}

	/**
	 * Lazy loads handle shape
	 */
	private Path2D getHandleShape() {
		if (this.handleShape != null) {
			return handleShape;
		}
		handleShape = new Path2D.Double();
		return this.handleShape;
	}


}
