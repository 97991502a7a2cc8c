/*
 * Maps a value linearly from one interval onto another after clamping it; for example, 5 in [0,10]
 * onto [100,200] gives 100 + 5 × 10 = 150.
 */
package scanserver.util;

public class MoreMath {
  public static double relativeRange(double rangeValue, double rangeStart, double rangeEnd, double valueStart, double valueEnd) {
    double valueLength = Math.abs(valueStart - valueEnd);
    double rangeLength = Math.abs(rangeStart - rangeEnd);

    double scaleSize = rangeLength / valueLength;
    rangeValue = Math.min(valueEnd, Math.max(valueStart, rangeValue));
    return rangeStart + ((rangeValue - valueStart) * scaleSize);
  }
}
