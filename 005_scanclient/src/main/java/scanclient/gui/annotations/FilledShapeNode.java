package scanclient.gui.annotations;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

import scanclient.model.annotations.FilledShape;

/** 
 * Base class for all annotation shapes that have fill and outline. 
 */
public abstract class FilledShapeNode extends AnnotationNode implements IStroked {
  private Color fillColor;
  private Color outlineColor;
  private double outlineWidth;
  private Stroke lineStroke;
  private float fillOpacity;
  private float outlineOpacity;
  
  public FilledShapeNode() {
    super();
    fillColor = new Color(0x7EA2E7);
    outlineColor = new Color(0x1F50AD);
    outlineWidth = 5;
    fillOpacity = 1.0f;
    outlineOpacity = 1.0f;
  }
  
  protected void getModel(FilledShape f, AnnotationRenderingContext context) {
    super.getModel(f, context);
    
    // Only the 24 RGB bits are stored in the model. Alpha is dropped here and saved separately as
    // the fill opacity.
    if (fillColor != null) 
      f.setFillColor(fillColor.getRGB() & 0xFFFFFF);
    
    // The width is stored divided by the point size, and initialize multiplies it back. For
    // example, width 5 at point size 2 is stored as 2.5.
    f.setOutlineWidth(outlineWidth / context.getPointSize());
    f.setFillOpacity(fillOpacity);
    if (outlineColor != null) 
      f.setOutlineColor(outlineColor.getRGB() & 0xFFFFFF);
    f.setOutlineOpacity(outlineOpacity);
  }
  
  protected void initialize(FilledShape src, AnnotationRenderingContext context) {
    fillOpacity = src.getFillOpacity();
    // Opacity is expected in 0..1 and is rounded to an alpha byte, so 0.5 gives (int)(127.5 + 0.5)
    // = 128.
    final int fillAlpha = (int)(255 * fillOpacity + 0.5);
    fillColor = new Color((fillAlpha & 0xFF) << 24 | src.getFillColor() & 0xFFFFFF, true);
    
    // have to scale the stroke width too
    outlineWidth = (float)src.getOutlineWidth() * (float)context.getPointSize(); 
    
    outlineOpacity = src.getOutlineOpacity();
    final int alpha = (int)(255 * outlineOpacity + 0.5);
    outlineColor = new Color((alpha & 0xFF) << 24 | src.getOutlineColor() & 0xFFFFFF, true);
    
    super.initialize(src, context);
  }

  /**
   * Sets the fill color of the shape.  Setting the fill color to null turns off
   * filling, in which case calling {@link #getFillColor()} will return null.
   * @param color the RGB color to set the shape to when filling it.  Set to null to 
   * turn off filling of the shape.
   */
  public void setFillColor(Color color) {
    final int fillAlpha = (int)(255 * fillOpacity + 0.5);
    // The alpha comes from the current fill opacity, so any alpha in the given color is ignored.
    this.fillColor = color != null ? new Color((fillAlpha & 0xFF) << 24 | color.getRGB() & 0xFFFFFF, true) : null;
    invalidatePaint();
    setBounds(getBounds());
  }

  /**
   * @return the current fill color of the shape.
   */
  public Color getFillColor() {
    // The copy has no alpha, so callers see only the RGB part and read opacity separately.
    return fillColor != null ? new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue()) : null;
  }

  /**
   * Sets the outline color of the shape.  Setting the outline color to null
   * clears it, in which case calling {@link #getOutlineColor()} will return null.
   * @param color the RGB color to set the shape's outline to or null to clear it.
   */
  public void setOutlineColor(Color color) {
    final int outlineAlpha = (int)(255 * outlineOpacity + 0.5);
    this.outlineColor = color != null ? new Color((outlineAlpha & 0xFF) << 24 | color.getRGB() & 0xFFFFFF, true) : null;
    invalidatePaint();
    setBounds(getBounds());
  }

  /**
   * @return the current outline color.
   */
  public Color getOutlineColor() {
    return outlineColor != null ? new Color(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue()) : null;
  }

  /**
   * Set the width of the line to draw around the shape.
   * @param w the width of the outline
   */
  public void setOutlineWidth(double w) {
    this.outlineWidth = w;
    // Cache the Stroke for drawing lines
    lineStroke = new BasicStroke((float)outlineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    getTextView().invalidate();
    invalidatePaint();
    // The same bounds are set again so subclasses can recompute geometry that depends on the
    // stroke width, such as the ellipse inset.
    setBounds(getBounds());
  }

  /**
   * @return the current outline width
   */
  public double getOutlineWidth() {
    return outlineWidth;
  }
  
  public void setFillOpacity(float opacity) {
    this.fillOpacity = opacity;
    final int fillAlpha = (int)(255 * fillOpacity + 0.5);
    // A null fill stays null, so changing the opacity never turns filling back on.
    this.fillColor = fillColor != null ? new Color((fillAlpha & 0xFF) << 24 | fillColor.getRGB() & 0xFFFFFF, true) : null;
    invalidatePaint();
    // Opacity does not change the geometry, so the bounds are not reset here.
    repaint();
  }
  
  @Override
  public Color getStrokeColor() {
    return getOutlineColor();
  }

  @Override
  public void setStrokeColor(Color c) {
    setOutlineColor(c);
  }

  @Override
  public void setStrokeWidth(double w) {
    setOutlineWidth(w);
  }

  @Override
  public void setStrokeOpacity(float opacity) {
    this.outlineOpacity = opacity;
    final int alpha = (int)(255 * outlineOpacity + 0.5);
    this.outlineColor = outlineColor != null ? new Color((alpha & 0xFF) << 24 | outlineColor.getRGB() & 0xFFFFFF, true) : null;
    invalidatePaint();
    repaint();
  }

  @Override
  public float getStrokeOpacity() {
    return outlineOpacity;
  }

  @Override
  protected void paintAnnotationNode(PPaintContext paintContext) {
    paintContext.setRenderQuality(PPaintContext.HIGH_QUALITY_RENDERING);
    Graphics2D g2 = paintContext.getGraphics();
    // The caller's stroke is saved so it can be restored once the outline is drawn.
    final Stroke oldStroke = g2.getStroke();
    
    // The fill is painted first so that the outline lies on top of it.
    if (fillColor != null) {
      g2.setPaint(fillColor);
      g2.fill(getShape());
    }
    if (outlineColor != null) {
      g2.setPaint(outlineColor);
    } else if (fillColor != null && fillColor instanceof Color) {
      // Without an outline color, draw the outline in a darker shade of the fill color
      g2.setPaint(fillColor.darker().darker());
    }
    // The constructor and initialize set the width without building a stroke, so the stroke is
    // created on first paint.
    if (lineStroke == null) {
      lineStroke = new BasicStroke((float)outlineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    }
    g2.setStroke(lineStroke);
    if (outlineColor != null || fillColor != null) {
      g2.draw(getShape());
    }
    g2.setStroke(oldStroke);
  }
  
  /** @return a shape that defines the outline of this node.  */
  public abstract Shape getShape();

  @Override
  public double getStrokeWidth() {
    return outlineWidth;
  }
}
