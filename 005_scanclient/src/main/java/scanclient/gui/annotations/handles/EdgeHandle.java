/*
 * Draws a small diamond handle on one side of a controlled node and lets the user drag it along
 * that side to set a fractional value held in an IBoundedValueModel. While dragging, the pointer
 * is turned into a fraction of the controlled node's width or height, clamped to the model's range
 * and stored, and the handle then moves to match. relocate, locateX and locateY read the model and
 * the controlled node's bounds to place the handle, and setBounds rebuilds the diamond outline
 * each time the handle moves. The handle's parent's parent must be a PCamera, because positions
 * are converted between camera view space and local space through it.
 */
package scanclient.gui.annotations.handles;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class EdgeHandle extends PNode {

	private IBoundedValueModel model;
	/**
	 * Half the handle size: relocate makes the bounds RADIUS * 2 + 1 = 13 px square, centred on
	 * the located point.
	 */
	private static final int RADIUS = 6;//px, round up
	private BoundsSide side;
	/**
	 * Set on a plain press and cleared on release, so drag events only change the model after a
	 * press on this handle.
	 */
	private boolean dragging;
	private PNode controlledNode;
	private Path2D handleShape;

	/**
	 * Creates a new EdgeHandle for vanilla models having only one side control.
	 * 
	 * @param side
	 * @param model
	 */
	public EdgeHandle(BoundsSide side, IBoundedValueModel model, PNode controlledNode) {
		this.controlledNode = controlledNode;
		this.side = side;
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

			public void mousePressed(PInputEvent event) {
				// A control-click sends the handle behind its siblings so a handle under it can be
				// reached, and it does not start a drag.
				if (event.isControlDown()) {
					moveToBack();
					event.setHandled(true);
					event.getSourceSwingEvent().consume();
					return;
				}

				if (!dragging) {
					dragging = true;
					event.setHandled(true);
					event.getSourceSwingEvent().consume();
				}
			}

			public void mouseDragged(PInputEvent event) {
				if (!dragging) {
					return;
				}
				//which way?
				Point2D p = event.getPositionRelativeTo(getParent());
				((PCamera) getParent().getParent()).localToView(p);

				// Example: bounds x = 100 and width = 200 with the pointer at view x = 150 give v
				// = (150 - 100) / 200 = 0.25, which stays 0.25 when the model's range is 0 to 1.
				PBounds b = controlledNode.getBoundsReference();
				double v;
				switch (side) {
				case TOP:
				case BOTTOM:
					v = (p.getX() - b.getX()) / b.getWidth();
					//if the new value is out of control bounds, restraint it.
					if (v < model.getMin()) {
						v = model.getMin();
					}
					if (v > model.getMax()) {
						v = model.getMax();
					}
					model.setValue(v);
					break;

				case LEFT:
				case RIGHT:
					v = (p.getY() - b.getY()) / b.getHeight();
					//if the new value is out of control bounds, restraint it.
					if (v < model.getMin()) {
						v = model.getMin();
					}
					if (v > model.getMax()) {
						v = model.getMax();
					}
					model.setValue(v);
					break;
				}
				// Moves the handle to the clamped value, not to the raw pointer, so it stops at
				// the range limits.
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
		Point2D p = new Point2D.Double(locateX(), locateY());
		((PCamera) getParent().getParent()).viewToLocal(p);
		setBounds(p.getX() - RADIUS, p.getY() - RADIUS, RADIUS * 2 + 1, RADIUS * 2 + 1);

	}

	/**
	 * Calculates the point of absolute X which represent the correct side value.
	 * 
	 * @return
	 */
	public double locateX() {
		switch (side) {
		case TOP:
		case BOTTOM:
			// The inverse of the drag mapping: a value of 0.25 with x = 100 and width = 200 places
			// the handle at x = 150.
			return controlledNode.getBoundsReference().getX() + model.getValue() * controlledNode.getBoundsReference().getWidth();
		case LEFT:
			return controlledNode.getBoundsReference().getX();
		case RIGHT:
			return controlledNode.getBoundsReference().getX() + controlledNode.getBoundsReference().getWidth();
		}
		// Reached only when side matches none of the four listed constants.
		return -1;
	}

	/**
	 * Calculates the point of absolute Y which represent the correct side value.
	 * 
	 * @return
	 */
	public double locateY() {
		PBounds b = controlledNode.getBoundsReference();
		switch (side) {
		case TOP:
			return b.getY();
		case BOTTOM:
			return b.getY() + b.getHeight();
		case LEFT:
		case RIGHT:
			return b.getY() + model.getValue() * b.getHeight();
		}
		return -1;
	}

	@Override
	public boolean setBounds(double x, double y, double width, double height) {
		boolean b = super.setBounds(x, y, width, height);
		getHandleShape().reset();
		// 2 * RADIUS / 2 is 6 in integer maths, so the diamond's corners sit 1 px inside the 13 px
		// bounds, at (x+1, y+6), (x+6, y+11), (x+11, y+6) and (x+6, y+1), which leaves room for
		// the stroke.
		getHandleShape().moveTo(x + 1, y + 2 * RADIUS / 2);
		getHandleShape().lineTo(x + 2 * RADIUS / 2, y + 2 * RADIUS - 1);
		getHandleShape().lineTo(x + 2 * RADIUS - 1, y + 2 * RADIUS / 2);
		getHandleShape().lineTo(x + 2 * RADIUS / 2, y + 1);
		getHandleShape().closePath();
		return b;
	}

	protected void paint(PPaintContext paintContext) {
		paintContext.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
		Graphics2D g = paintContext.getGraphics();
		PBounds r = getBounds();
		Paint pm = g.getPaint();
		// The gradient is cyclic, so white and yellow repeat in 3 px bands down the handle, and
		// the caller's paint is put back after drawing.
		g.setPaint(new GradientPaint((float) r.getX(), (float) r.getY(), Color.WHITE, (float) r.getX(), (float) r.getY() + 3f, new Color(253, 244, 63), true));
		g.fill(getHandleShape());
		g.setPaint(Color.BLACK);
		g.draw(getHandleShape());
		g.setPaint(pm);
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
