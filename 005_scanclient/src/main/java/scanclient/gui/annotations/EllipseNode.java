/*
 * Ellipse annotation node whose ellipse is refit inside the node bounds on each setBounds, inset
 * by half the stroke width so the outline stays within them. That ellipse is used for painting,
 * hit testing and the text area. Model conversion creates an EllipseAnnotation and fills it
 * through the filled-shape base.
 */
package scanclient.gui.annotations;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.EllipseAnnotation;

public class EllipseNode extends FilledShapeNode {
  private Ellipse2D ellipse;
  private static Icon icon;
  
  @Override
  public Annotation getModel(AnnotationRenderingContext context) {
    final EllipseAnnotation annotation = new EllipseAnnotation();
    toModel(annotation, context);
    return annotation;
  }

  @Override
  public void toModel(Annotation annotation, AnnotationRenderingContext context) {
    // Only an EllipseAnnotation is accepted; any other type, null included, throws before the base
    // copies fill and outline.
    if (!(annotation instanceof EllipseAnnotation)) throw new IllegalArgumentException("Expected EllipseAnnotation argument");
    super.getModel((EllipseAnnotation)annotation, context);
  }
  
  @Override
  public AnnotationNode getNewNodeOFsameType() {
    return new EllipseNode();
  }

  @Override
  public Rectangle2D getTextBounds() {
    final Rectangle2D bounds = getBounds();
    // The text rectangle is inscribed in the ellipse after shrinking it by twice the stroke width
    // each way, and each side is the semi-axis times √2. Example: bounds 100x60 with stroke 5 give
    // about 63.6 by 35.4, centered.
    final double padx = 2 * getStrokeWidth();
    final double pady = 2 * getStrokeWidth();
    // Make a rectangle centered in the ellipse, whose corners are on the ellipse.
    final double width = (bounds.getWidth() - padx) / 2 * Math.sqrt(2);
    final double height = (bounds.getHeight() - pady) / 2 * Math.sqrt(2);
    return new Rectangle2D.Double(
        bounds.getCenterX() - width / 2,
        bounds.getCenterY() - height / 2, 
        width,
        height);
  }

  public Ellipse2D getEllipse() {
    if (ellipse == null)
      ellipse = new Ellipse2D.Double();
    return ellipse;
  }

  @Override
  public boolean setBounds(double x, double y, double width, double height) {
    final boolean result = super.setBounds(x, y, width, height);
    // Adjust the stroked ellipse's location based on stroke width
    final double offset = getStrokeWidth() / 2;
    // Bounds (0,0,100,60) with stroke 5 give an ellipse frame (2.5,2.5,95,55).
    getEllipse().setFrame(x + offset, y + offset, width - 2 * offset, height - 2 * offset);
    return result;
  }

  @Override
  public boolean intersects(Rectangle2D sourceRect) {
    return getEllipse().intersects(sourceRect);
  }
  
  @Override
  public Shape getShape() {
    return getEllipse();
  }

  @Override
  public Icon getIcon() {
    // The icon is loaded once and shared by all instances.
    if (icon == null)
      icon = new ImageIcon(EllipseNode.class.getResource("resources/ellipse.png"));
    return icon;
  }
}
