/*
 * Represents a text box annotation stored as a RectangleAnnotation named TEXT_BOX. getModel
 * creates a fresh model and passes it to toModel, which labels it and copies the base annotation
 * state. The node paints nothing. Its stroke setters do nothing, and its getters return fixed
 * values: a null colour, zero width and full opacity. The icon is loaded on first request and then
 * shared by every instance.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.RectangleAnnotation;

/**
 * Text box annotation node, stored as a RectangleAnnotation.
 * It paints nothing itself and ignores stroke attributes.
 *
 * Implements IStroked
 */
public class TextBoxNode extends AnnotationNode
  implements IStroked
{
  /**
   * Cached across instances once getIcon has loaded it.
   */
  private static Icon icon;
  

  public TextBoxNode() {
    super();
  }

  protected void initialize(RectangleAnnotation a, AnnotationRenderingContext c) {
    super.initialize(a,c);
  }
  
  public Annotation getModel(AnnotationRenderingContext c) {
    RectangleAnnotation a = new RectangleAnnotation();
    toModel(a,c);
    return a;
  }
  
  public AnnotationNode getNewNodeOFsameType() {
     return new TextBoxNode();
  }
  
  /**
   * The text area is the node's whole bounds, with no inset.
   */
  protected Rectangle2D getTextBounds() {
    return getBounds();
  }
  
  protected void paintAnnotationNode(PPaintContext paintContext) {
    // nothing to paint
  }
  
  public void setStrokeWidth(double pixels) {
  }

  public void setStrokeOpacity(float opacity) {
  }

  public void setStrokeColor(Color c) {
  }

  public Color getStrokeColor() {
    return null;
  }

  public double getStrokeWidth() {
    return 0.0;
  }

  public float getStrokeOpacity() {
    return 1.0F;
  }
  
  public Icon getIcon() {
    if (icon==null)
      icon = new ImageIcon(RectangleNode.class.getResource("resources/textbox.png"));
    return icon;
  }
  
  public void toModel(Annotation a, AnnotationRenderingContext c) {
    // Any model type other than RectangleAnnotation is rejected before the cast.
    if ((a instanceof RectangleAnnotation) == false)
      throw new IllegalArgumentException("Expected RectangleAnnotation argument");
    RectangleAnnotation ra = (RectangleAnnotation) a;
    a.setName(RectangleAnnotation.TEXT_BOX);
    super.getModel(ra, c);
  }
}
