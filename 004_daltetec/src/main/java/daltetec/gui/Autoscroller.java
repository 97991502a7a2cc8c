package daltetec.gui;

import java.awt.Point;

/**
 * interface for automatic scroller
 */
public interface Autoscroller
{
    /**
     * scroll as needed
     * @param p - position for scroll calculation
     */
    public void autoscroll(Point p);
}
