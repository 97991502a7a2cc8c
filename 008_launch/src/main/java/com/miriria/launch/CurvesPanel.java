package com.miriria.launch;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

/** 
 * Panel with programmatically generated curves
 * 
 */
public class CurvesPanel extends JPanel
{
    /** rendering hints */
    private RenderingHints hints;

    /** animation step of curves */
    private int counter = 0;

    /** Should the curves been drawn with single frame and fix? */
    private boolean fixedCurves;

    /** max alpha of curves */
    private int maxAlpha;

    /** curves color */
    protected Color curvesColor = Color.WHITE;

    /** Creates new form Form */
    public CurvesPanel()
    {
        hints = new RenderingHints( RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
        hints.put( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        hints.put( RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY );
        hints.put( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        hints.put( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
        maxAlpha = 200;
        initComponents();

    }

    /** whether the panel paints curves at all */
    private boolean paintCurves = true;

    /** animation mode enabled */
    private boolean animate = false;

    /** animation timer */
    private Timer animateTimer = null;

    /**
     * Set the animation of the elements on or off
     * 
     * @param animateFlag
     * *
     */
    public synchronized void setAnimate( boolean animateFlag )
    {
        this.animate = animateFlag;
        if( animateFlag && ( this.animateTimer == null ) )
        {
            this.animateTimer = new Timer( 50, new ActionListener()
            {
                public final void actionPerformed( ActionEvent e )
                {
                    repaint();
                }
            } );
            this.animateTimer.start();
        }
        else if( !animateFlag && ( this.animateTimer != null ) )
        {
            this.animateTimer.stop();
            this.animateTimer = null;
        }
    }

    /** 
     * sets boolean flag if the panel should paint curves
     * 
     * @param paintCurves
     * *
     */
    public void setPaintCurves( boolean paintCurves )
    {
        this.paintCurves = paintCurves;
    }

    /**
     * returns value of <code>paintCurve</code>
     * 
     * @return true if panel paint curves
     * *
     */
    public boolean getPaintCurves()
    {
        return this.paintCurves;
    }

    /**
     * if param fixed equals True the curves are not advanced on repaint;
     * a random animation step is picked in any case
     * 
     * @param fixed *
     */
    public void setFixedCurves( boolean fixed )
    {
        fixedCurves = fixed;
        counter = ( int )( Math.random() * 1000000 );
    }

    /**
     * Set maximal alpha value for the curves.
     * 
     * @param max
     * *
     */
    public void setMaxAlpha( int max )
    {
        this.maxAlpha = max;
    }

    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics) 
     * @param graphics
     * *
     */
    @Override
    public void paintComponent( Graphics graphics )
    {
        if( this.getPaintCurves() == false )
        {
            super.paintComponent( graphics );
            return;
        }

        if( !fixedCurves )
        {
            counter++;
        }

        Graphics2D g2 = ( Graphics2D ) graphics;
        g2.setRenderingHints( hints );

        super.paintComponent( g2 );

        Insets ins = getInsets();
        float midx, b;
        midx = 20;
        float w = getWidth() - ins.left - ins.right;
        float h = getHeight() - ins.top - ins.bottom;

        g2.translate( 0, -30 );
        drawCurve( g2, midx, -10, midx, -10, w / 2 - 40, 10, 0, -5, w / 2 + 40, 1, 0, 5, 50, 5, false );
        g2.translate( 0, 30 );

        midx = 50;
        b = 1;
        g2.translate( 0, h - 2 * 30 );
        drawCurve( g2, midx - 20, -15, midx, 15, w / 2 - 40, b, 15, -25, w / 2, b / 2, 0, 25, 15, 6, false );
        g2.translate( 0, -h + 2 * 30 );

        drawCurve( g2, h - 35, -5, h - 50, 10, w / 2 - 40, b, h - 35, -25, w / 2, b / 2, h - 20, 25, 25, 4, true );
    }

    /**
     * Draw real curve.
     * 
     * @param g2 Graphics
     * @param bA base y of curve start-point
     * @param bF amplitude of curve start-point
     * @param dA base y of curve finish-point
     * @param dF amplitude of curve finish-point
     * @param p1cx base x of first control point of curve
     * @param p1x amplitude of x of first control point of curve
     * @param p1y base y of first control point of curve
     * @param p1cy amplitude of y of first control point of curve
     * @param p2cx base x of second control point of curve
     * @param p2x amplitude of x of second control point of curve
     * @param p2y base y of second control point of curve
     * @param p2cy amplitude of y of second control point of curve
     * @param f vertical offset of the subtracted copy (band thickness)
     * @param g frequency constant
     * @param inv color inverse flag
     * *
     */
    private void drawCurve(
            Graphics2D g2,
            float bA,
            float bF,
            float dA,
            float dF,
            float p1cx,
            float p1x,
            float p1y,
            float p1cy,
            float p2cx,
            float p2x,
            float p2y,
            float p2cy,
            float f,
            float g,
            boolean inv )
    {
        Insets ins = getInsets();
        float width = getWidth() - ins.left - ins.right;
        float height = getHeight() - ins.top - ins.bottom;

        double c = Math.sin( counter / ( g * Math.PI ) );
        CubicCurve2D curve = new CubicCurve2D.Double(
                0,
                bA + ( float )( c * bF ),
                p1cx + ( ( float )c * p1x ),
                p1y + ( float )( c * p1cy ),
                p2cx + ( float )( c * p2x ),
                p2y + ( float )( c * p2cy ),
                width,
                dA + ( float )( c * dF ) );
        GeneralPath curvePath = new GeneralPath( curve );
        curvePath.lineTo( width, height );
        curvePath.lineTo( 0, height );
        curvePath.closePath();
        Area curveFillArea = new Area( ( Shape ) curvePath.clone() );
        curvePath.transform( AffineTransform.getTranslateInstance( 0, f ) );
        curveFillArea.subtract( new Area( curvePath ) );
        Color color1 = new Color( this.getCurvesColor().getRed(),
                this.getCurvesColor().getGreen(),
                this.getCurvesColor().getBlue(),
                maxAlpha );
        Color color2 = new Color( this.getCurvesColor().getRed(),
                this.getCurvesColor().getGreen(),
                this.getCurvesColor().getBlue(),
                0 );
        Rectangle cfaBounds = curveFillArea.getBounds();
        GradientPaint gradientPaint = new GradientPaint(
                0,
                curve.getBounds().y,
                inv ? color2 : color1,
                0,
                cfaBounds.y + cfaBounds.height,
                inv ? color1 : color2 );
        Paint oldPaint = g2.getPaint();
        g2.setPaint( gradientPaint );
        g2.fill( curveFillArea );
        g2.setPaint( oldPaint );
    }

    private void initComponents()
    {
        setName( "Form" ); // NOI18N
        GroupLayout layout = new GroupLayout( this );
        this.setLayout( layout );
        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).
                addGap( 0, 390, Short.MAX_VALUE ) );

        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).
                addGap( 0, 128, Short.MAX_VALUE ) );

    }

    public Color getCurvesColor()
    {
        return curvesColor;
    }

    public void setCurvesColor( Color curvesColor )
    {
        this.curvesColor = curvesColor;
    }
}
// End of CurvesPanel class definition
