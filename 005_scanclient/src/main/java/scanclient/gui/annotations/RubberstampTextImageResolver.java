/*
 * Renders a rubber-stamp image for a text string. The text is measured once with a 1×1 scratch
 * graphics, wrapped in padded rounded-rectangle geometry and tilted by a fixed angle; the tilted
 * bounds set the canvas size, optionally scaled to a requested pixel width. Onto that transparent
 * canvas the frame and then the text are drawn in ink. Each is then partly erased with random
 * speckle textures from randomTexture for a worn look. The static helpers forward to one shared
 * instance, which holds no per-call state.
 */
package scanclient.gui.annotations;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

/**
 * Resolves RUBBERSTAMP annotations into images using text.
 */
public class RubberstampTextImageResolver implements AnnotationImageResolver {
  /**
   * One shared resolver serves both static helpers; getImage keeps all its working state in
   * locals.
   */
  private static RubberstampTextImageResolver staticInstance = new RubberstampTextImageResolver();
  public static Image getImageStatic(String str) {
    return staticInstance.getImage(str);
  }
  /**
   * pixelWidth is the final image width; zero or less keeps the natural size.
   */
  public static Image getImageStatic(String str, int pixelWidth) {
    return staticInstance.getImage(str, pixelWidth);
  }
  
  /**
   * Ink for both the frame and the text; the erasing textures only contribute their alpha, so
   * their colour never shows.
   */
  private static Color STAMP_INK_COLOR = new Color(0xCF0202);
  @Override
  public Image getImage(String text) {
    // A width of 0 selects scale 1 in the overload below.
    return getImage(text, 0);
  }
  public Image getImage(String text, int desiredWidth) {
    // compute text layout and iso-bounds
    Graphics2D g = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB).createGraphics();
    // These hints match the ones set on the final canvas, so the measured layout agrees with what
    // is drawn later.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
/////////////////////////// TEXT FONT SIZE //////////////////////////////
    Font font = UIManager.getFont("Label.font");
    // Falls back to a fixed font when the look-and-feel defines no Label.font; both paths end bold
    // at size 120.
    if (font != null)
      font = font.deriveFont(Font.BOLD, 120);
    else
      font = new Font("Tahoma", Font.BOLD, 120);
    g.setFont(font);
    TextLayout tl = new TextLayout(text, g.getFont(), g.getFontRenderContext());
    // Only the scratch graphics is released; the TextLayout keeps its font render context and
    // stays usable.
    g.dispose();
/////////////////////////// PADDING FOR TEXT //////////////////////////////
    int padTxt = 10; // pad around text
    int padRect = 10; // pad around rect
    // Layout bounds are relative to the baseline origin, so y is negative above the baseline.
    Rectangle2D b = tl.getBounds();
    b = new Rectangle2D.Double(b.getX() - padTxt, b.getY() - padTxt,
                               b.getWidth() + 2*padTxt, b.getHeight() + 2*padTxt);
    // Each ring adds padRect on every side. For example, 300×100 text bounds become 320×120 after
    // text padding, a 340×140 rounded rect (corner arcs of 10), and a 360×160 outer box.
    RoundRectangle2D rr = new RoundRectangle2D.Double(b.getX() - padRect, b.getY() - padRect,
                                                      b.getWidth() + 2*padRect, b.getHeight() + 2*padRect,
                                                      padRect, padRect);
    Rectangle2D bb = new Rectangle2D.Double(rr.getX() - padRect, rr.getY() - padRect,
                                            rr.getWidth() + 2*padRect, rr.getHeight() + 2*padRect);
    // Moves the outer box to the origin so the rotation below pivots around its own centre.
    Shape shape = AffineTransform.getTranslateInstance(-bb.getX(), -bb.getY()).createTransformedShape(bb);
/////////////////////////// ROTATION ANGLE //////////////////////////////
    b = AffineTransform.getRotateInstance(-0.089759790102565523,shape.getBounds().getCenterX(),shape.getBounds().getCenterY()).createTransformedShape(shape).getBounds();
    // compute final scale factor
    final float scale = (desiredWidth > 0 ? (float)desiredWidth / (float)b.getWidth() : 1);
    // create image of correct size
    BufferedImage image = new BufferedImage((int)Math.ceil(b.getWidth() * scale),
                                            (int)Math.ceil(b.getHeight() * scale),
                                            BufferedImage.TYPE_INT_ARGB);
    // translate and scale levels
    g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The concatenated transform scales first and then rotates about the canvas centre, so content
    // is sized before tilting.
    AffineTransform at = AffineTransform.getRotateInstance(-0.089759790102565523,
                                                           image.getWidth()/2, image.getHeight()/2);
    at.concatenate(AffineTransform.getScaleInstance(scale, scale));
    g.setFont(font);
    g.setTransform(at); // only scale and rotate for now, color and shape get specific transform later

    // compute final panned transform
//////////////////////////// STAMP IMAGE POSITION IN CANVAS /////////////////////////////
    at = AffineTransform.getTranslateInstance(-rr.getX() + padRect + -b.getX(),
                                              -rr.getY() + padRect + -b.getY());
//////////////////////////// STAMP IMAGE POSITION IN CANVAS /////////////////////////////

    // draw background round rect
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OUT, 1.0f));
    // A 20-unit stroke centred on the rounded rect reaches 10 inward to the padded text box and 10
    // outward to the outer box, which is why the outer box adds another padRect.
    g.setStroke(new BasicStroke(2 * padRect));
    g.setPaint(STAMP_INK_COLOR);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    g.draw(at.createTransformedShape(rr));
    // The speckle image is stretched onto a 40×40 user-space tile and repeated across the painted
    // area.
    g.setPaint(new TexturePaint(randomTexture(scale), new Rectangle2D.Double(0,0,40,40)));
//////////////////////// GRUNGE BACKGROUND ROUND RECT /////////////////////////////////
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
    g.draw(at.createTransformedShape(rr));
    // A second, independently random texture adds more wear with a different dot pattern.
    g.setPaint(new TexturePaint(randomTexture(scale), new Rectangle2D.Double(0,0,40,40)));
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
    g.draw(at.createTransformedShape(rr));
    
    // draw text
    g.setPaint(STAMP_INK_COLOR);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    // TextLayout.draw places the baseline origin at the translation of the positioning transform,
    // under the scale-and-rotate transform already on the graphics.
    tl.draw(g, (float)at.getTranslateX(), (float)at.getTranslateY());

//////////////////////// GRUNGE TEXT //////////////////////////////////////////////////
    g.setPaint(new TexturePaint(randomTexture(scale), new Rectangle2D.Double(0,0,40,40)));
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
    tl.draw(g, (float)at.getTranslateX(), (float)at.getTranslateY());
    // The last pass uses a 20-unit tile, packing the same dots twice as densely for finer speckles
    // on the text.
    g.setPaint(new TexturePaint(randomTexture(scale), new Rectangle2D.Double(0,0,20,20)));
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 1.0f));
    tl.draw(g, (float)at.getTranslateX(), (float)at.getTranslateY());
    
    g.dispose();

    // The background stays transparent, since nothing fills the canvas outside the frame and text.
    return image;
  }

  private static BufferedImage randomTexture(float scale) {
    // The texture is 60·scale pixels square; a scale below about 1/60 gives a zero size, which
    // BufferedImage rejects.
    BufferedImage img = new BufferedImage((int)(60*scale),
                                          (int)(60*scale),BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int w = img.getWidth();
    int h = img.getHeight();
    int N = 100 / 2;
    // Starting at 1 with N = 50 draws 49 ellipses.
    for (int i = 1; i < N; i++) {
      double x = Math.random() * w;
      double y = Math.random() * h;
      // Ellipse sizes grow with scale so the speckles keep their size relative to the scaled
      // stamp.
      double dx = Math.random() * 6 * scale;
      double dy = Math.random() * 6 * scale;
      Ellipse2D.Double ellipse = new Ellipse2D.Double(x, y, dx, dy);
      // Alpha between 0.5 and 1.0 makes some dots erase only partially under DST_OUT.
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                (float)(Math.random() * 0.5 + 0.5)));
      g.setPaint(Color.red);
      g.fill(ellipse);
    }

    return img;
  }
}
