/*
 * Paints a panel whose background comes from GradientPanel and then overlays a soft glow along a
 * rounded-rectangle outline. setGlowColor turns a high and a low color into inner and outer glow
 * colors. paintComponent rebuilds the outline when the size or border width changes, and
 * paintBorderGlow then draws nested strokes that fade from the outer colors to the inner ones.
 */
package scanclient.gui.utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;

public class GlowPanel extends GradientPanel {

    /**
     * Default base colors built from packed RGB integers; the single-int constructor makes them
     * fully opaque.
     */
    private static Color clrHi = new Color(13029342);
    private static Color clrLo = new Color(5410502);
    
    // the colors we use for glowing 
    // the inner glow color is 0.9 of the high color and 0.1 of the low color, the outer one 0.3 and 0.7
    private Color clrGlowInnerHi = Color.red;
    private Color clrGlowInnerLo = Color.red;
    private Color clrGlowOuterHi = Color.red;
    private Color clrGlowOuterLo = Color.red;
    
    // the number of pixels the border should extend from the edge
    protected int borderWidth = 5;
    
    // the radius of our rounded corners
    protected float roundCornerRadius = 2f;
    
    /**
     * Derives the glow colors from the class defaults here, so the red placeholder values are
     * never painted.
     */
    public GlowPanel() {
        initComponents();
        
        // Empty border around the content
        setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
        
        // set the initial glow colors before the first paint
        setGlowColor(clrHi, clrLo);
    }
        
    /**
     * Sets the glow colors mixed from the given high and low colors.
     */
    public void setGlowColor(Color glowHi, Color glowLo) {
        
        // inner colors: semi-transparent high part, opaque low part
        Color mixCol = getMixedColor(glowHi, 0.9f, glowLo, 0.1f);
        clrGlowInnerHi= new Color(mixCol.getRed(), mixCol.getGreen(), mixCol.getBlue(), 125);
        clrGlowInnerLo= new Color(mixCol.getRed(), mixCol.getGreen(), mixCol.getBlue()); 
        
        mixCol = getMixedColor(glowHi, 0.3f, glowLo, 0.7f);
        clrGlowOuterHi = new Color(mixCol.getRed(), mixCol.getGreen(), mixCol.getBlue(), 125); 
        clrGlowOuterLo = new Color(mixCol.getRed(), mixCol.getGreen(), mixCol.getBlue()); 
        
        // redraw the background-image
        clipImage = null;
        // With clipImage nulled, the rebuild check in paintComponent passes, so the next paint
        // recomputes the outline and draws with the new colors.
        repaint();
    }
    
    /**
     * One empty gap per axis, stretchable from 0 to Short.MAX_VALUE, gives an empty panel a
     * preferred size of 400 by 300.
     */
    private void initComponents()
    {
        setName(componentName);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE));
    }
    
    /**
     * Starts on the left edge at y = arc and goes clockwise; each corner is a quadratic curve
     * whose control point is the corner itself, so a 100 by 50 panel with arc 2 has its top edge
     * run from (2,0) to (98,0).
     */
    private Shape createClipShape() {
        float width = getWidth(), height = getHeight();
        float arc = getRoundCornerRadius();

        GeneralPath shape = new GeneralPath();
        shape.moveTo(0.0f, arc);
        shape.quadTo(0.0f, 0.0f, arc, 0.0f);
        shape.lineTo(arc, 0.0f);
        shape.lineTo((width - arc), 0.0f);
        shape.quadTo(width, 0.0f, width, arc);
        shape.lineTo(width, (height - arc));
        shape.quadTo(width, height, (width - arc), height);
        shape.lineTo(arc, height);
        shape.quadTo(0.0f, height, 0.0f, (height - arc));
        shape.closePath();
        return shape;
    }
    
    /**
     * Clears a translucent image of the component's size to fully transparent, then fills the
     * shape in antialiased white with the Src composite, giving a mask of the shape.
     */
    private BufferedImage createClipImage(Graphics2D g, Shape clipShape) {
        int width = getWidth(), height = getHeight();

        BufferedImage clipImage = g.getDeviceConfiguration().
                createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        Graphics2D g2 = clipImage.createGraphics();

        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, width, height);

        g2.setComposite(AlphaComposite.Src);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.WHITE);
        g2.fill(clipShape);
        g2.dispose();

        return clipImage;
    }
    
    /**
     * Weighted sum of every float component, alpha included, so weights 0.9 and 0.1 turn red
     * components 1.0 and 0.0 into 0.9; weights adding up to more than 1 can push a component past
     * 1, which the float Color constructor rejects.
     */
    private static Color getMixedColor(Color c1, float pct1, Color c2, float pct2) {
        float[] clr1 =  c1.getComponents(null);
        float[] clr2 =  c2.getComponents(null);
        
        for (int i = 0; i < clr1.length; i++) {
            clr1[i] = (clr1[i] * pct1) + (clr2[i] * pct2);
        }
        
        return new Color(clr1[0], clr1[1], clr1[2], clr1[3]);
    }
    
    /**
     * Strokes run from 2 * width down to 2 in steps of 2, and each is centered on the outline, so
     * the widest reaches width pixels into the panel. For width 5 the strokes 10, 8, 6, 4, 2 get
     * mix weights 0, 2/9, 4/9, 6/9, 8/9, so the outermost band is pure outer color. A width of 0
     * or less draws nothing.
     */
    private void paintBorderGlow(Graphics2D g, int width, Shape shape) {
        float wd = getWidth(), hi = getHeight(), repaintPct;
        int stroke, maxStroke = width * 2;
        Color strokeHi, strokeLo;
        
        // compute the gradient color
        for (stroke = maxStroke; stroke >= 2; stroke -= 2) {
            repaintPct = (float)(maxStroke - stroke) / (float) (maxStroke - 1);
            strokeHi = getMixedColor(clrGlowInnerHi, repaintPct, clrGlowOuterHi, 1f-repaintPct); 
            strokeLo = getMixedColor(clrGlowInnerLo, repaintPct, clrGlowOuterLo, 1f-repaintPct); 
            // The high color holds above a quarter of the height and blends into the low color at
            // the bottom edge.
            g.setPaint(new GradientPaint(0.0f, hi * 0.25f, strokeHi, 0.0f, hi, strokeLo));

            // the wide outer strokes are transparent, the opacity grows toward the narrow inner strokes
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, repaintPct));

            // draw the outline with the current stroke width
            g.setStroke(new BasicStroke((float) stroke));
            g.draw(shape);
        }

    }
 
    private int saveWidth = 0;
    private int saveHeight = 0;
    private int saveBorderWidth = 0;
    private BufferedImage clipImage = null;
    private Shape clipShape = null;
    
    private static final String componentName = decode("");
    
    /**
     * XORs each character with a constant picked by its position modulo 7, then interns the
     * result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 7) {
                case 0:  k = 209; break;
                case 1:  k = 248; break;
                case 2:  k = 146; break;
                case 3:  k = 121; break;
                case 4:  k = 134; break;
                case 5:  k = 201; break;
                default: k = 86; break;
            }
            chars[i] = (char) (chars[i] ^ (75 ^ k));
        }
        return new String(chars).intern();
    }
    
    /**
     * The background must be painted before the glow, because the SRC_ATOP strokes only land on
     * pixels that are already there.
     */
    @Override
    public void paintComponent(Graphics g) {     
        Graphics2D g2d = (Graphics2D) g;         
        int curWidth = getWidth(), curHeight = getHeight();
        
        // rebuild the clip shape when the size or border width changed
        if ((saveWidth != curWidth) || (saveHeight != curHeight) || (clipImage == null) || (saveBorderWidth != borderWidth)) {
            clipShape = createClipShape();
            saveWidth = curWidth;
            saveHeight = curHeight;
            saveBorderWidth = borderWidth;
        }
        
        // Draw background   
        super.paintComponent(g2d);
        
        // Draw the borders
        paintBorderGlow(g2d, borderWidth, clipShape);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Takes effect on the next paint; no repaint is queued here.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public float getRoundCornerRadius() {
        return roundCornerRadius;
    }

    public void setRoundCornerRadius(float roundCornerRadius) {
        this.roundCornerRadius = roundCornerRadius;
    }
    
}
