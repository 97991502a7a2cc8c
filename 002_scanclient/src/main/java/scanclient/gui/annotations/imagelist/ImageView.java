/*
 * Paints one thumbnail cell. The element's image is scaled to fit inside the insets, centred, and
 * tinted with the selection colour when selected; a rounded capsule holding three dots is drawn on
 * top. The renderer calls the setters before each paint, and an element must be set first because
 * paintComponent and isOverMoreButton both dereference it. isOverMoreButton repeats the capsule
 * geometry from paintComponent so that hit tests match what was drawn.
 */
package scanclient.gui.annotations.imagelist;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public class ImageView extends JComponent {

    private ImageListElement elmnt;
    private boolean selected;
    private Color selectionColor;

    private final static int DOT_RADIUS = 3;
    private final static int DOT_SPACING = 5;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setElement(ImageListElement elmnt) {
        this.elmnt = elmnt;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public void setButtonColor(Color c) {
        this.dotSurroundColor = c;
    }

    // Dot colour
    private Color dotColor = Color.WHITE;

    // Dot surrounding circle colour
    private Color dotSurroundColor = Color.ORANGE;

    // Transparency level
    private float alpha = 1.0f;

    private final static int DOT_PADDING = 5;
    private final static int EDGE_PADDING = 5;

    /**
     * Sets the transparency level.
     *
     * @param alpha the transparency level
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void paintComponent(Graphics g) {

        Insets insets = getInsets();

        int availableWidth = getWidth() - insets.left - insets.right;
        int availableHeight = getHeight() - insets.top - insets.bottom;

        Graphics2D g2d = (Graphics2D) g;

        if (elmnt.getImage() != null) {

            int width = elmnt.getImage().getWidth(this);
            int height = elmnt.getImage().getHeight(this);

            // The image is fitted to the width first, and to the height if the scaled height would
            // overflow. For example, a 200x100 image in a 100x80 area gets scale 0.5, is drawn at
            // 100x50, and is offset 15 pixels down.
            float scale = availableWidth / (float) width;

            if (scale * height > availableHeight) {
                scale = availableHeight / (float) height;
            }

            int newage_width = (int) (scale * width);
            int newage_height = (int) (scale * height);

            int upperLeftX = (availableWidth - newage_width) / 2 + insets.left;
            int upperLeftY = (availableHeight - newage_height) / 2 + insets.top;

            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            g2d.drawImage(elmnt.getImage(), upperLeftX, upperLeftY,
                    newage_width, newage_height, null);

            // Paint selection color
            if (selected) {

                g2d.setColor(selectionColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                // Fills the whole component, insets included, with the selection colour at 30%
                // opacity over the drawn image.
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
        }

        // Entries whose data is not an ImageViewRendererInfo, including null data, get no capsule.
        if (!(elmnt.getData() instanceof ImageViewRendererInfo)) {
            return;
        }

        int rw = 0, rh = 0;
        int cx, cy;
        rw = 38;
        rh = 16;

        // Without an image, the 38x16 capsule is centred in the inner area. Otherwise it sits in
        // the bottom-right corner, EDGE_PADDING inside the insets. For example, a 120x90 component
        // with no insets places it at (77, 69).
        if (elmnt.getImage() == null) {
            cx = (int) ((availableWidth - rw) / 2d + insets.left);
            cy = (int) ((availableHeight - rh) / 2d + insets.top);
        }
        else {
            cx = getWidth() - insets.right - EDGE_PADDING - rw;
            cy = getHeight() - insets.bottom - EDGE_PADDING - rh;
        }

        ImageViewRendererInfo rendererInfo = (ImageViewRendererInfo) elmnt.getData();

        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(dotSurroundColor);
        // The opacity comes from the element's ImageViewRendererInfo, which starts at 0.3. This
        // replaces any selection composite set above.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, rendererInfo.getAlpha()));
        // Arc sizes equal to rh make both ends semicircular.
        g2d.fillRoundRect(cx, cy, rw, rh, rh, rh);

        g2d.setColor(dotColor);

        // The three 6-pixel dots start 5 pixels in and step 11 pixels, covering x offsets 5 to 33
        // of the 38-wide capsule. The y offset of 5 centres them in its 16-pixel height.
        int x = cx + DOT_PADDING;
        int y = cy + DOT_PADDING;

        for (int index = 0; index < 3; ++index) {
            g2d.fillOval(x, y, 2 * DOT_RADIUS, 2 * DOT_RADIUS);
            x += DOT_SPACING + 2 * DOT_RADIUS;
        }
    }

    /**
     * Returns true if the specified point is over the more button.
     *
     * @param point a Point.
     * @return true if the specified point is over the more button.
     */
    public boolean isOverMoreButton(Point point) {

        if (!(elmnt.getData() instanceof ImageViewRendererInfo)) {
            return false;
        }

        ImageViewRendererInfo rendererInfo = (ImageViewRendererInfo) elmnt.getData();

        int cx, cy;
        int rw = 38;
        int rh = 16;

        Insets insets = getInsets();
        int availableWidth = getWidth() - insets.left - insets.right;
        int availableHeight = getHeight() - insets.top - insets.bottom;

        // This placement must stay identical to paintComponent's, or hits will not line up with
        // the drawn capsule.
        if (elmnt.getImage() == null) {
            cx = (int) ((availableWidth - rw) / 2d + insets.left);
            cy = (int) ((availableHeight - rh) / 2d + insets.top);
        }
        else {
            cx = getWidth() - insets.right - EDGE_PADDING - rw;
            cy = getHeight() - insets.bottom - EDGE_PADDING - rh;
        }

        // The point must be in this component's coordinates. The same rounded shape is tested, so
        // points in the square corners outside the arcs return false.
        Shape sh = new RoundRectangle2D.Double(cx, cy, rw, rh, rh, rh);

        return sh.contains(point);
    }
}
