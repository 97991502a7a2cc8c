/*
 * Outline properties of a node: width, opacity and color, each with a getter and a setter.
 */
package scanclient.gui.annotations;

import java.awt.Color;

public interface IStroked {
  void setStrokeWidth(double w);
  void setStrokeOpacity(float strokeOpacity);
  void setStrokeColor(Color c);
  
  Color getStrokeColor();
  double getStrokeWidth();
  float getStrokeOpacity();
}
