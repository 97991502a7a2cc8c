/*
 * Icon that fills a red circle and leaves an X-shaped hole in it, drawn from a fixed 32 by 32 unit
 * path.
 */
package scanclient.gui.viewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;
import java.util.List;

import scanclient.gui.review.BaseSVGIcon;

public class Rejected extends BaseSVGIcon {

    public Rejected() {
        this(32, 32);
    }

    public Rejected(int width, int height) {
        super(width, height);
        // Both scales match the 32-unit extent of the path coordinates in paint.
        xScale = 32.0f;
        yScale = 32.0f;
        this.setColor(Color.RED);
    }

    @Override
    protected void paint(Graphics2D g) {
        Shape shape = null;

        float defaultWidth = 1.0f;

        List gradStop = new LinkedList();

        GeneralPath path = new GeneralPath();
        // The circle is made from four Bézier quarter arcs around centre (16,16) with radius 16.
        path.moveTo(16.0,0.0);
        path.curveTo(7.164,0.0,0.0,7.164,0.0,16.0);
        path.curveTo(0.0,24.836,7.164,32.0,16.0,32.0);
        path.curveTo(24.836,32.0,32.0,24.836,32.0,16.0);
        path.curveTo(32.0,7.1639996,24.836,0.0,16.0,0.0);
        path.closePath();
        // The X outline is a second subpath traced opposite to the circle, so the default non-zero
        // winding rule leaves it unfilled inside the disc.
        path.moveTo(23.914,21.086);
        path.lineTo(21.085999,23.914001);
        path.lineTo(16.0,18.828);
        path.lineTo(10.914,23.914);
        path.lineTo(8.0859995,21.085999);
        path.lineTo(13.172,16.0);
        path.lineTo(8.086,10.914);
        path.lineTo(10.9140005,8.0859995);
        path.lineTo(16.0,13.172);
        path.lineTo(21.086,8.086);
        path.lineTo(23.914001,10.9140005);
        path.lineTo(18.828,16.0);
        path.lineTo(23.914,21.086);
        path.closePath();

        // One fill draws both subpaths in the colour held in c.
        g.setPaint(c);
        g.fill(path);

    }

}
