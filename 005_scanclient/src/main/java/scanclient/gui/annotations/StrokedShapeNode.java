package scanclient.gui.annotations;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Path2D;

import scanclient.model.annotations.StrokedShape;

/**
 * A generic implementation of AnnotationNode, where in the node's state
 * is tied to a shape, and there are stroke attributes.
 * 
 * See StrokedShape from the Annotations API.
 * 
 * Implements IStroked
 */
public abstract class StrokedShapeNode
  extends AnnotationNode
  implements IStroked
{
  // backing AnnotationNode data
  private Color strokeColor = new Color(0x1F50AD);
  private double strokeWidth = 5.;
  private Stroke lineStroke;
  private float opacity = 1f;
  
  /**
   * The model stores color as 24-bit RGB with opacity kept apart, and width relative to point
   * size: 5 px at point size 2 is stored as 2.5.
   */
  protected void getModel(StrokedShape s, AnnotationRenderingContext c) {
    super.getModel(s, c);
    // give anything we got to the StrokedShape
    if (strokeColor != null)
      s.setStrokeColor(strokeColor.getRGB() & 0xFFFFFF);
    // the model stores the stroke width relative to the point size
    s.setStrokeWidth(strokeWidth/c.getPointSize());
    s.setStrokeOpacity(opacity);
  }

  protected void initialize(StrokedShape s, AnnotationRenderingContext c) {
    // integer-alpha
    this.opacity = s.getStrokeOpacity();
    // Rounds opacity to an 8-bit alpha: 0.5 gives 128, 1.0 gives 255.
    int alpha = (int)(opacity*255 + 0.5);
    // opacity for strokeColor
    this.strokeColor = new Color((alpha & 0xFF) << 24 | (s.getStrokeColor() & 0xFFFFFF), true);
    // convert the relative stroke width back to pixels
    this.strokeWidth = (float)s.getStrokeWidth() * (float)c.getPointSize();
    super.initialize(s, c); // do parent stuff last
  }
  
  /**
   * Any alpha in c is dropped; the current opacity supplies it.
   */
  public void setStrokeColor(Color c) {
    int alpha = (int)(opacity*255 + 0.5);
    strokeColor = new Color((alpha & 0xFF) << 24 | (c.getRGB() & 0xFFFFFF), true);
    invalidatePaint();
    setBounds(getBounds());
  }

  public void setStrokeWidth(double pixels) {
    strokeWidth=pixels;
    // Cached stroke is rebuilt here; paint builds it lazily while it is null.
    lineStroke=getStroke((float)strokeWidth);
    invalidatePaint();
    // Re-applying the current bounds reruns bounds-change handling for the new width.
    setBounds(getBounds());
  }

  public double getStrokeWidth() {
    return strokeWidth;
  }
  
  public void setOpacity(float opacity) {
      this.opacity = opacity;
      int alpha = (int)(opacity*255 + 0.5);
      int data = alpha & 0xFF;
      strokeColor = new Color((data << 24) | (strokeColor.getRGB() & 0xFFFFFF), true);
      invalidatePaint();
      repaint();
  }
  
  public float getStrokeOpacity() {
    return opacity;
  }
  
  public void setStrokeOpacity(float opacity) {
    setOpacity(opacity);
  }
  
  public Color getStrokeColor() {
    return strokeColor;
  }
  
  abstract public Path2D getPath();
  abstract public Stroke getStroke(float w);
  
  protected void paintAnnotationNode(PPaintContext paintContext) {
    // render in high quality
    Graphics2D g2 = paintContext.getGraphics();
    paintContext.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
    // Paint and stroke are saved and restored so later drawing on the shared graphics is
    // unaffected.
    Paint p = g2.getPaint();
    Stroke s = g2.getStroke();
    g2.setPaint(strokeColor);
    if (lineStroke == null)
      lineStroke = getStroke((float)strokeWidth);
    g2.setStroke(lineStroke);
    Path2D path = getPath();
    g2.draw(path);
    g2.setPaint(p);
    g2.setStroke(s);
  }
}
