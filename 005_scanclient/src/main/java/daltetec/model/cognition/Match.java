/*
 * A located result made of an AWT Rectangle, a confidence and a string value that defaults to
 * empty. toPoint and toRect convert it into the OpenCV Point and Rect types. toString prints the
 * box and the confidence but leaves out value.
 */
package daltetec.model.cognition;

import java.awt.Rectangle;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class Match {
  protected Rectangle r;
  public double conf;
  public String value;

  public Match(Rectangle rect, double conf) {
    this(rect, conf, "");
  }

  public Match(Rectangle rect, double conf, String value) {
    this.r = rect;
    this.conf = conf;
    this.value = value;
  }

  public Match(int x, int y, int width, int height, double conf) {
    this(new Rectangle(x, y, width, height), conf);
  }

  /**
   * Gives only the top-left corner; width and height are dropped.
   */
  public Point toPoint() {
    return new Point(r.x, r.y);
  }

  public Rect toRect() {
    return new Rect(r.x, r.y, r.width, r.height);
  }

  @Override
  public String toString() {
    return "Match{" +
        "x=" + r.x +
        ", y=" + r.y +
        ", width=" + r.width +
        ", height=" + r.height +
        ", conf=" + conf +
        '}';
  }
}
