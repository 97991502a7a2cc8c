/*
 * Displays an image in a window with a "Fit" checkbox and draws queued shapes and labels over it.
 * The static display methods build a viewer, ask the optional title vetoer whether to show it, and
 * turn OpenCV Mats into BufferedImages by encoding them as TIFF and decoding them with ImageIO.
 * The add methods only queue ShapeInfo records on the ImagePanel. The panel's paintComponent draws
 * the image and then every queued shape in insertion order, applying the same scale when fitting.
 * The static defaultFit and titleVetoer are shared by every viewer, and replaceColor and overlay
 * do nothing until the window is visible.
 */
package daltetec.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;

import scanclient.util.ImageUtils;

/**Window that displays an image with optional shapes and labels drawn on top.
 */
public class ImageViewer extends JFrame{

  /**
   * Holds the image, the queued shapes, the fit flag and the font size, so every drawing call on
   * the viewer ends up here.
   */
  ImagePanel imgPnl;

  /**If true, the image will fit within the parent component */
  public static boolean defaultFit = false;

  /**
   * When set, display shows only windows whose title this predicate accepts; when null, every
   * title is shown.
   */
  static Predicate<String> titleVetoer;

  /**
   * Shape coordinates are image pixels, because shapes are drawn after the fit scaling; a null or
   * empty lbl draws no label.
   */
  private static class ShapeInfo{
      ShapeInfo(Shape shape, Color color, int stroke, String lbl){
          this.shape=shape;
          this.color=color;
          this.stroke=stroke;
          this.lbl=lbl;
      }
      Shape shape;
      Color color;
      int stroke;
      String lbl;
  }

  /**
   * The checkbox flips the panel's fit flag and revalidates the scroll pane, so it re-reads the
   * panel's preferred size and drops or restores its scrollbars.
   */
  public ImageViewer(){
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    imgPnl = new ImagePanel();
    JScrollPane sp=new JScrollPane(imgPnl);

    sp.setBorder(null);
    sp.getViewport().setBorder(null);

    JCheckBox chkFit=new JCheckBox("Fit");
    chkFit.setSelected(defaultFit);
    chkFit.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
            imgPnl.fit=chkFit.isSelected();
            imgPnl.repaint();
            sp.revalidate();
        }
    });

    panel.setLayout(new BorderLayout());
    panel.add(sp, BorderLayout.CENTER);
    panel.add(chkFit, BorderLayout.NORTH);
    getContentPane().add(panel);
    // Closing any viewer ends the whole JVM, not just this window.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public static void setVetoer(Predicate<String> titleVetoer){
      ImageViewer.titleVetoer = titleVetoer;
  }

  public static void setFit(boolean fit){
      defaultFit=fit;
  }

  /**
   * A vetoed title still returns a new viewer, but it is never titled, sized or shown, so callers
   * can chain add calls on it. Because it stays invisible, replaceColor and overlay then return at
   * once.
   */
  public static ImageViewer display(BufferedImage bi, String title){
      ImageViewer iv=new ImageViewer();
      if (!willDisplay(title))
          return iv;
      iv.setTitle(title);
      if (bi != null){
          iv.setImage(bi);
      }
      iv.setSize(1200, 1700);
      iv.setVisible(true);
      return iv;
  }

  private static boolean willDisplay(String title) {
      return titleVetoer == null ? true : titleVetoer.test(title);
  }

  /**
   * A null Mat gives a viewer with no image under the title "VIEWER".
   */
  public static ImageViewer display(Mat mat){
      BufferedImage bi=(mat != null) ? toBufferedImage(mat) : null;
    return display(bi, "VIEWER");
  }

  public static ImageViewer display(Mat mat, String title){
      // A vetoed title skips the Mat conversion. The fallback keeps the same title, so it returns
      // an invisible viewer.
      return willDisplay(title) ? display(toBufferedImage(mat), title) : display((BufferedImage) null, title);
  }

  public ImageViewer hideme(){
      setVisible(false);
      return this;
  }

  public void setFitImage(boolean fit){
      imgPnl.fit=fit;
      imgPnl.repaint();
  }

  /**
   * Corners are added top-left, top-right, bottom-right, bottom-left; for example,
   * Rect(10,20,30,40) gives (10,20), (40,20), (40,60), (10,60).
   */
  Polygon toPolygon(Rect r){
      Polygon poly=new Polygon();
      poly.addPoint(r.x, r.y);
      poly.addPoint(r.x+r.width,r.y+0);
      poly.addPoint(r.x+r.width,r.y+r.height);
      poly.addPoint(r.x,r.y+r.height);
      return poly;
  }
  public ImageViewer addRect(Rect r, Color color, int stroke, String lbl){
      imgPnl.addShape(new ShapeInfo(toPolygon(r), color, stroke, lbl));
      return this;
  }
  /**
   * With numbered set, the labels run "1", "2", … in list order, because i is incremented before
   * use.
   */
  public ImageViewer addRects(List<Rect> rs, Color color, int stroke, boolean numbered){
      int i=0;
      for(Rect r:rs){
          imgPnl.addShape(new ShapeInfo(toPolygon(r), color, stroke, numbered ? Integer.toString(++i) : null));
      }
      repaint();
      return this;
  }
  public ImageViewer addRects(MatOfRect mat, Color color, int stroke, boolean numbered){
      return addRects(mat.toList(), color, stroke, numbered);
  }
  public ImageViewer addPoints(MatOfPoint2f mat, Color color, int size, int stroke, boolean numbered){
      int i=0;
      for(Point pt:mat.toArray()){
          addPoint(pt, color, size, stroke, numbered ? Integer.toString(++i) : null);
      }
      repaint();
      return this;
  }
  public ImageViewer addPoints(MatOfPoint mat, Color color, int size, int stroke, boolean numbered){
      int i=0;
      for(Point pt:mat.toArray()){
          addPoint(pt, color, size, stroke, numbered ? Integer.toString(++i) : null);
      }
      repaint();
      return this;
  }
  public ImageViewer addPoint(Point pt, Color color, int size, int stroke, String lbl){
      // Each point becomes two concentric circles: an outer one of diameter size and an inner one
      // of diameter stroke, both stroked with width size, and only the inner one carries the
      // label. size/2 is integer division, so pt (100,50) with size 5 gives an ellipse at (98,48)
      // with width 5.
      imgPnl.addShape(new ShapeInfo(new Ellipse2D.Double(pt.x-size/2, pt.y-size/2, size, size), color, size, null));
      imgPnl.addShape(new ShapeInfo(new Ellipse2D.Double(pt.x-stroke/2, pt.y-stroke/2, stroke, stroke), color, size, lbl));
      return this;
  }
  /**
   * Point coordinates are truncated to int, so (10.9, 3.2) becomes (10, 3).
   */
  Polygon toPolygon(MatOfPoint mat){
      Polygon poly=new Polygon();
      for(Point pt:mat.toList()){
          poly.addPoint((int) pt.x, (int) pt.y);
      }
      return poly;
  }
  /**
   * No repaint is requested here, so the polygons appear on the next repaint of the viewer.
   */
  public ImageViewer addPolys(List<MatOfPoint> polys, Color color, int stroke, boolean numbered){
      int i=0;
      for(MatOfPoint m:polys)
          imgPnl.addShape(new ShapeInfo(toPolygon(m), color, stroke, numbered ? Integer.toString(++i) : null));
      return this;
  }

  public ImageViewer withFontSize(int size){
      imgPnl.fontSize=size;
      return this;
  }

  public void setImage(BufferedImage bi){
      imgPnl.setImage(bi);
  }

  public void setImage(Mat mat){
      setImage(toBufferedImage(mat));
  }

  /**
   * Builds per-channel identity lookup tables and then remaps only srcColor's value in each
   * channel's table. Channels are mapped independently: with src (255,0,0) and new (0,255,0), a
   * pixel (255,128,128) becomes (0,128,128). The filtered copy replaces the panel's image.
   */
  public ImageViewer replaceColor(Color srcColor, Color newColor){
      if (!isVisible())
          return this;
      BufferedImage src = imgPnl.bi;
      short[] rr = new short[256];
      short[] gg = new short[256];
      short[] bb = new short[256];

      for(short i=0; i < 256; i++) {
          rr[i] = Short.valueOf(i);
          gg[i] = Short.valueOf(i);
          bb[i] = Short.valueOf(i);
      }

      rr[ srcColor.getRed() ] = Short.valueOf((short) newColor.getRed());
      gg[ srcColor.getGreen() ] = Short.valueOf((short) newColor.getGreen());
      bb[ srcColor.getBlue() ] = Short.valueOf((short) newColor.getBlue());

      ShortLookupTable slt = new ShortLookupTable(0, new short[][]{ rr, gg, bb });
      BufferedImageOp convertToNewColors = new LookupOp(slt, null);
      imgPnl.setImage(convertToNewColors.filter(src, null));
      imgPnl.repaint();
      return this;
  }

  public ImageViewer overlay(Mat overlay, int offsX, int offsY){
      if (!isVisible())
          return this;
      if (overlay.empty())
          return this;
      BufferedImage bi=toBufferedImage(overlay);
      Graphics2D gd = imgPnl.bi.createGraphics();
      // The overlay is painted into the panel's own image at 50% opacity, so the pixels change for
      // good. The outline drawn next keeps this composite and is half-transparent as well.
      gd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
      gd.drawImage(bi, offsX, offsY, null);
      gd.setPaint(Color.black);
      gd.setStroke(new BasicStroke(2));
      gd.drawRect(offsX, offsY, bi.getWidth(),bi.getHeight());
      imgPnl.repaint();
      return this;
  }

  /**
   * Any encode or decode failure, including from toCompatibleImage, comes out as a
   * RuntimeException wrapping the cause.
   */
  public static BufferedImage toBufferedImage(Mat mat) {
      // Encode the Mat as TIFF and decode it with ImageIO.
      MatOfByte mob=new MatOfByte();
      Imgcodecs.imencode(".tif", mat,mob);
      InputStream is = new ByteArrayInputStream(mob.toArray());
      BufferedImage image = null;

      try {
          image = ImageIO.read(is);
          is.close();
          image=ImageUtils.toCompatibleImage(image);
      } catch (Exception e) {
          throw new RuntimeException(e);
      }

      return image;
  }

  /**
   * Repaints the panel explicitly as well, so shapes added after display show up.
   */
  @Override
  public void repaint() {
      imgPnl.repaint();
      super.repaint();
  }

  class ImagePanel extends JPanel{
      BufferedImage bi;
      List<ShapeInfo> shapes=new ArrayList<>();
      double ratio;
      /**
       * Starts as defaultFit, matching the checkbox's initial state.
       */
      boolean fit=defaultFit;
      int fontSize=26;

      ImagePanel(){
          setBorder(null);
      }

      void setImage(BufferedImage bi){
          this.bi = bi;
      }

      void addShape(ShapeInfo s){
          shapes.add(s);
      }
      void addShapes(List<ShapeInfo> s){
          shapes.addAll(s);
      }

      /**
       * When fitting, the default size lets the scroll pane size the panel to its viewport;
       * otherwise the image's natural size is reported, so scrollbars appear when it is larger
       * than the view.
       */
      @Override
      public Dimension getPreferredSize() {
        if (fit || bi == null)
            return super.getPreferredSize();
        else
            return new Dimension(bi.getWidth(),bi.getHeight());
      }

      /**
       * Draws a box in the shape's color at 40% opacity, sized to the text, just above the
       * top-left of the shape bounds, then white text with its baseline on that top edge. A
       * fontSize of zero or less turns labels off.
       */
      protected void paintLabel(Graphics2D g2, String s, Color c, Rectangle b){
          if (fontSize > 0) {
              g2.setFont(new Font("Dialog",Font.PLAIN,fontSize));
              Rectangle2D s2 = g2.getFontMetrics().getStringBounds(s, g2);
              int w = (int) s2.getWidth();
              int h = (int) s2.getHeight();
              g2.setColor(c);
              g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, .4f));
              g2.fillRect(b.x,b.y - h,w,h);
              g2.setColor(Color.white);
              g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1f));
              g2.drawString(s, b.x,b.y);
          }
      }

       @Override
       protected void paintComponent(Graphics g) {
           super.paintComponent(g);
           if(bi == null)
               return;
           // Taking the smaller of the two ratios keeps the aspect ratio: a 600x800 panel showing
           // a 1200x1700 image gives min(0.5, 0.47) ≈ 0.47. Shapes are drawn after the scale, so
           // their positions and stroke widths shrink with the image.
           double ratio = 1f;
           Graphics2D g2 = (Graphics2D) g;
           AffineTransform worldTransform = g2.getTransform();
           if (fit) {
            Dimension sz = getSize();
            ratio = Math.min(sz.getWidth()/(double) bi.getWidth(), sz.getHeight()/(double) bi.getHeight());
            g2.scale(ratio, ratio);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
          }
           g2.drawImage(bi,0, 0, null);
           for (ShapeInfo s:shapes){
               g2.setPaint(s.color);
               g2.setStroke(new BasicStroke(s.stroke));
               g2.draw(s.shape);
               if (s.lbl != null && !s.lbl.isEmpty()){
                   paintLabel(g2, s.lbl, s.color, s.shape.getBounds());
               }
           }
           // Restores the original transform so that the painting Swing does after this method is
           // not scaled.
           g2.setTransform(worldTransform);
       }
  }
}
