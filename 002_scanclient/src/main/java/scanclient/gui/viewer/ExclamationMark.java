/*
 * Draws a round orange exclamation-mark icon as one vector path, filling a circle whose bar and
 * dot are left unpainted, and restoring the caller's transform once done.
 */
package scanclient.gui.viewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import scanclient.gui.review.BaseSVGIcon;

public class ExclamationMark extends BaseSVGIcon {

  public ExclamationMark() {
    this(16, 16);
  }

  public ExclamationMark(int w, int h) {
    super(w, h);
    xScale = yScale = 16f;
    setColor(new Color(240, 153, 0));
  }

  @Override
  protected void paint(Graphics2D g) {
    LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
    // Saves the caller's transform so it can be restored after painting, leaving the Graphics
    // unchanged for later drawing.
    transformations.offer(g.getTransform());
    // Shifts the path's corner (96, 432) to the origin, so the circle spanning 96–112 and 432–448
    // lands in 0–16.
    g.transform(new AffineTransform(1f, 0f, 0f, 1f, -96f, -432f));
    GeneralPath shape = new GeneralPath();
    // The dot and bar are traced in the opposite direction to the circle, so under the default
    // non-zero winding rule they become holes.
    shape.moveTo(103, 443);
    shape.lineTo(103, 445);
    shape.lineTo(105, 445);
    shape.lineTo(105, 443);
    shape.closePath();
    shape.moveTo(104, 448);
    // Four cubic curves approximate a circle of radius 8 centred at (104, 440).
    shape.curveTo(99.58172, 448, 96, 444.41827, 96, 440);
    shape.curveTo(96, 435.58173, 99.58172, 432, 104, 432);
    shape.curveTo(108.41828, 432, 112, 435.58173, 112, 440);
    shape.curveTo(112, 444.41827, 108.41828, 448, 104, 448);
    shape.closePath();
    shape.moveTo(103, 435);
    shape.lineTo(103, 442);
    shape.lineTo(105, 442);
    shape.lineTo(105, 435);
    shape.closePath();
    g.setPaint(c);
    g.fill(shape);

    g.setTransform(transformations.poll());
  }
}
