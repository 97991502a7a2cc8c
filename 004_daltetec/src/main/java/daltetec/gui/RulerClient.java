package daltetec.gui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * interface for Scan client to interact with ruler
 */
public interface RulerClient
{
    /**
     * The zoom level is a float, so fractional zoom levels can be returned.
     */
    public float getZoomLevel();
    public Point getRulerPosition();
    public Dimension getClientSize();
}
