/*
 * A handle's position, read as x and y and set from a point.
 */
package scanclient.gui.annotations;

import java.awt.geom.Point2D;

public interface GenericHandleModel {
  double locateX();
  double locateY();
  void setPoint(Point2D point);
}
