package scanclient.gui.viewer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;

public class DnDIndicator implements DragSourceMotionListener {

  private static DnDIndicator instance = null;
  private BufferedImage image;
  private boolean canDrop;
  private boolean copying;
  private int pageCount;
  private Class clazz;
  public DnDIndicatorGlassPane previous;

  private HashMap<Container, DnDIndicatorGlassPane> glassPaneMap = new HashMap<Container, DnDIndicatorGlassPane>();

  public static DnDIndicator getInstance() {
    if (null != instance) {
      return instance;
    }
    instance = new DnDIndicator();
    return instance;
  }

  private DnDIndicator() {
  }

  public void dndStarting(JComponent j, BufferedImage i) {
    Font labelFont = new JLabel().getFont();
    DnDIndicatorGlassPane g = getGlassPaneForComponent(j);
    g.setFont(labelFont.deriveFont(Font.BOLD, 12));
    image = i;
    g.setImage(i);
    g.setPoint(null, new Point(-100, -100), false, false, 1, null);
    g.setVisible(true);
    DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
  }

  public void dndDragging(JComponent j, Point p, boolean canDrop, boolean copying, int pageCount, Class clazz) {
    this.canDrop = canDrop;
    this.pageCount = pageCount;
    this.clazz = clazz;
    this.copying = copying;

    DnDIndicatorGlassPane j2 = getGlassPaneForComponent(j);
    if (previous != j2) {
      previous = j2;
      j2.setImage(image);
      j2.setVisible(true);
    }
    j2.setPoint(j, p, canDrop, copying, pageCount, clazz);
  }

  public void dndCompleted() {
    for (Map.Entry<Container, DnDIndicatorGlassPane> en : glassPaneMap.entrySet()) {
      en.getValue().cleanupAndHide();
    }
    glassPaneMap.clear();
    DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);
  }

  private DnDIndicatorGlassPane getGlassPaneForComponent(Component c) {
    Container topLevel = getTopLevelContainer(c);
    Component glassPane = getInstalledGlassPane(topLevel);
    if (glassPane != null && glassPane instanceof DnDIndicatorGlassPane) {
      DnDIndicatorGlassPane g = (DnDIndicatorGlassPane) glassPane;
      glassPaneMap.put(topLevel, g);
      return g;
    } else {
      DnDIndicatorGlassPane g = new DnDIndicatorGlassPane();
      installGlassPane(g, topLevel);
      glassPaneMap.put(topLevel, g);
      return g;
    }
  }

  private Container getTopLevelContainer(Component c) {
    Container applet = SwingUtilities.getAncestorOfClass(JApplet.class, c);
    if (applet == null) {
      applet = SwingUtilities.getWindowAncestor(c);
    }
    return applet;
  }

  private Component getInstalledGlassPane(Container parent) {
    if (parent instanceof JFrame) {
      return ((JFrame) parent).getGlassPane();
    } else if (parent instanceof JDialog) {
      return ((JDialog) parent).getGlassPane();
    } else if (parent instanceof JWindow) {
      return ((JWindow) parent).getGlassPane();
    } else if (parent instanceof JApplet) {
      return ((JApplet) parent).getGlassPane();
    }
    return null;
  }

  private void installGlassPane(DnDIndicatorGlassPane g, Container parent) {
    if (parent instanceof JFrame) {
      ((JFrame) parent).setGlassPane(g);
    } else if (parent instanceof JWindow) {
      ((JWindow) parent).setGlassPane(g);
    } else if (parent instanceof JDialog) {
      ((JDialog) parent).setGlassPane(g);
    } else if (parent instanceof JApplet) {
      ((JApplet) parent).setGlassPane(g);
    }
  }

  @Override
  public void dragMouseMoved(DragSourceDragEvent dsde) {
    Point p = dsde.getLocation();
    for (DnDIndicatorGlassPane g : glassPaneMap.values()) {
      Point p2 = new Point(p.x, p.y);
      SwingUtilities.convertPointFromScreen(p2, g);
      g.setPoint(p2, canDrop, copying, pageCount, clazz);
    }
  }


  private static class DnDIndicatorGlassPane extends JPanel {

    private final AlphaComposite composite;
    private final AlphaComposite compositeX;
    private Point pt = new Point(0, 0);
    private BufferedImage draggingGhost = null;
    private boolean canDrop = false;
    private int pageCount = 1;
    private Class clazz;
    private boolean copying = false;
    private static BufferedImage noDropImg;
    private static BufferedImage dropImg;
    private static BufferedImage dropMultiImg;

    private DnDIndicatorGlassPane() {
      super();
      setOpaque(false);
      float opacity = 0.8f;
      composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
      compositeX = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    public void setImage(BufferedImage i) {
      draggingGhost = ImageUtils.toCompatibleImage(i);
    }

    private Rectangle getImgRect(Point p) {
      return new Rectangle((int) p.getX() - draggingGhost.getWidth() / 2,
              (int) p.getY() - draggingGhost.getHeight() / 2,
              draggingGhost.getWidth(), draggingGhost.getHeight());
    }

    public void cleanupAndHide() {
      setPoint(new Point(-100, -100), canDrop, copying, pageCount, clazz);
      draggingGhost = null;
      setVisible(false);
    }

    public void setPoint(Point p, boolean canDrop, boolean copying, int pageCount, Class c) {
      if (Math.abs(p.x - pt.x) > 0 || Math.abs(p.y - pt.y) > 0) {
        Rectangle old = getImgRect(pt);
        Rectangle _new = getImgRect(p);
        clazz = c;
        pt = p;
        this.canDrop = canDrop;
        this.pageCount = pageCount;
        this.copying = copying;
        repaint();
      }
    }

    public void setPoint(Component c, Point p, boolean canDrop, boolean copying, int pageCount, Class cls) {
      if (draggingGhost == null) {
        return;
      }
      Point p2 = SwingUtilities.convertPoint(c, p, this);
      if (Math.abs(p2.x - pt.x) > 0 || Math.abs(p2.y - pt.y) > 0) {
        Rectangle old = getImgRect(pt);
        Rectangle _new = getImgRect(p2);
        clazz = cls;
        pt = p2;
        this.canDrop = canDrop;
        this.pageCount = pageCount;
        this.copying = copying;
        repaint();
      }
    }
    private int VERTICAL_OVERLAP = 2;
    private int HORIZONTAL_PADDING = 12;
    private int ARC_RADIUS = 5;
    private int COPY_INDICATOR_RADIUS = 8;
    private int COPY_CROSS_PADDING = 4;
    private static final String[] messageKeys;

    static {
      // message keys and image paths are stored XOR-encoded in two blocks of length-prefixed segments
      String[] decoded = new String[10];
      int count = 0;
      String data = "";
      int length = '\u0013';
      int key = 37;
      boolean secondBlock = false;
      int pos = 0;
      while (true) {
        char[] chars = data.substring(pos, pos + length).toCharArray();
        for (int j = 0; j < chars.length; j++) {
          int mask;
          switch (j % 7) {
            case 0:
              mask = 210;
              break;
            case 1:
              mask = 46;
              break;
            case 2:
              mask = 110;
              break;
            case 3:
              mask = 245;
              break;
            case 4:
              mask = 1;
              break;
            case 5:
              mask = 10;
              break;
            default:
              mask = 209;
              break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        pos += length;
        if (pos < data.length()) {
          length = data.charAt(pos);
          pos++;
        } else if (!secondBlock) {
          secondBlock = true;
          data = "";
          length = '\u000f';
          key = 39;
          pos = 0;
        } else {
          break;
        }
      }
      messageKeys = decoded;

      try {
        noDropImg = ImageIO.read(SingleDocViewer.class.getResource(messageKeys[4]));
        dropImg = ImageIO.read(SingleDocViewer.class.getResource(messageKeys[3]));
        dropMultiImg = ImageIO.read(SingleDocViewer.class.getResource(messageKeys[2]));
      } catch (IOException e) {
        Logger.getLogger(SingleDocViewer.class.getName()).log(Level.SEVERE, null, e);
      }
    }

    @Override
    protected void paintComponent(Graphics grphcs) {
      if (draggingGhost == null) {
        return;
      }

      Graphics2D g2d = (Graphics2D) grphcs;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

      g2d.setComposite(canDrop ? composite : compositeX);

      int w = draggingGhost.getWidth(this);
      int h = draggingGhost.getHeight(this);

      double x = pt.getX() - w / 2d;
      double y = pt.getY() - h / 2d;
      g2d.drawImage(draggingGhost, (int) x, (int) y, null);

      String text = getSummary();

      Font font = this.getFont();
      g2d.setFont(font);
      FontMetrics fm = g2d.getFontMetrics(font);
      int size = fm.stringWidth(text);
      int h2 = fm.getHeight();

      Color c1 = canDrop ? new Color(0, 206, 0) : new Color(206, 0, 0);
      Color c2 = canDrop ? new Color(0, 168, 0) : new Color(168, 0, 0);

      Paint paint = new LinearGradientPaint(pt.x, pt.y + draggingGhost.getHeight() / 2 - VERTICAL_OVERLAP, pt.x, pt.y + draggingGhost.getHeight() / 2 - VERTICAL_OVERLAP + h2, new float[]{0, 0.8f, 1f}, new Color[]{c1, c2, c2.darker()});
      g2d.setPaint(paint);
      g2d.fillRoundRect(pt.x - (size + 2 * HORIZONTAL_PADDING) / 2, pt.y + draggingGhost.getHeight() / 2 - VERTICAL_OVERLAP, size + 2 * HORIZONTAL_PADDING, h2, h2, h2);

      g2d.setPaint(Color.WHITE);
      Stroke s = g2d.getStroke();
      g2d.setStroke(new BasicStroke(2f));
      g2d.drawRoundRect(pt.x - (size + 2 * HORIZONTAL_PADDING) / 2, pt.y + draggingGhost.getHeight() / 2 - VERTICAL_OVERLAP, size + 2 * HORIZONTAL_PADDING, h2, h2, h2);
      g2d.setStroke(s);

      g2d.drawString(text, pt.x - size / 2, pt.y + draggingGhost.getHeight() / 2 - VERTICAL_OVERLAP + fm.getAscent());

      // paint copy indicator
      if (copying) {
        int copyIndicatorX = (int) Math.round(x + w - COPY_INDICATOR_RADIUS);
        int copyIndicatorY = (int) Math.round(y - COPY_INDICATOR_RADIUS);
        g2d.setPaint(Color.BLUE);
        g2d.fillOval(copyIndicatorX, copyIndicatorY, 2 * COPY_INDICATOR_RADIUS, 2 * COPY_INDICATOR_RADIUS);
        g2d.setPaint(Color.LIGHT_GRAY);
        g2d.setStroke(new BasicStroke(2f));
        g2d.drawOval(copyIndicatorX, copyIndicatorY, 2 * COPY_INDICATOR_RADIUS, 2 * COPY_INDICATOR_RADIUS);
        g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.setPaint(Color.WHITE);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        g2d.drawLine(copyIndicatorX + COPY_INDICATOR_RADIUS, copyIndicatorY + COPY_CROSS_PADDING,
                copyIndicatorX + COPY_INDICATOR_RADIUS, copyIndicatorY + 2 * COPY_INDICATOR_RADIUS - COPY_CROSS_PADDING);
        g2d.drawLine(copyIndicatorX + +COPY_CROSS_PADDING, copyIndicatorY + COPY_INDICATOR_RADIUS,
                copyIndicatorX + 2 * COPY_INDICATOR_RADIUS - COPY_CROSS_PADDING, copyIndicatorY + COPY_INDICATOR_RADIUS);
      }
    }

    public String getSummary() {
      if (clazz == null) {
        return "";
      }
      String classname = clazz.getSimpleName().toLowerCase();

      String what;
      if (clazz == Folder.class) {
        if (pageCount > 1) {
          what = GuiConfig.getTransMsg(messageKeys[6], messageKeys[9]);
        } else {
          what = GuiConfig.getTransMsg(messageKeys[0], messageKeys[9]);
        }
      } else if (clazz == Document.class) {
        if (pageCount > 1) {
          what = GuiConfig.getTransMsg(messageKeys[1], messageKeys[9]);
        } else {
          what = GuiConfig.getTransMsg(messageKeys[5], messageKeys[9]);
        }
      } else if (clazz == Page.class) {
        if (pageCount > 1) {
          what = GuiConfig.getTransMsg(messageKeys[8], messageKeys[9]);
        } else {
          what = GuiConfig.getTransMsg(messageKeys[7], messageKeys[9]);
        }
      } else {
        what = "";
      }

      StringBuilder sb = new StringBuilder();
      sb.append(pageCount).append(' ').append(what);
      return sb.toString();
    }
  }
}
