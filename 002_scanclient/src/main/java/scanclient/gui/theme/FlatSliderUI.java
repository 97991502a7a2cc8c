/*
 * Paints a JSlider in a flat style: the track is a thin line with a short mark at its midpoint,
 * and the thumb is a small filled rectangle. Both take their colour from getPaintColor: the slider
 * foreground, darker when the slider is disabled, or the hover colour while the mouse is over the
 * slider. The track listener sets the shared mouseHover flag on enter and exit and repaints, so
 * the colour changes on the next paint. The hover colour comes from the UIManager defaults through
 * updateUI, which the constructor calls. The main method shows a demo frame.
 */
package scanclient.gui.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Basic Flat UI Implementation for JSlider.
 */
public class FlatSliderUI extends BasicSliderUI {

    /**
     * Written only by the track listener and read when painting.
     */
    protected boolean mouseHover = false;
    /**
     * The red initial value is replaced by the constructor's updateUI call before any painting.
     */
    protected ColorUIResource hoverColor = new ColorUIResource(Color.red);
    private static final String[] keys;

    // Decodes the UIManager key table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0011';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 181;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 250;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 162;
                        break;
                    case 5:
                        key = 224;
                        break;
                    default:
                        key = 230;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (104 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        keys = decoded;
    }

    /**
     * A Constructor
     * @param slider JSlider
     */
    public FlatSliderUI( JSlider slider ) {
        super( slider );
        updateUI();
    }

    public static ComponentUI createUI( JComponent c ) {
        return new FlatSliderUI( (JSlider) c );
    }

    /**
     * Reads the UIManager default under keys[0] and wraps it as a ColorUIResource.
     */
    public void updateUI() {
        hoverColor = new ColorUIResource((Color) UIManager.get(keys[0]));
    }

    /**
     * Gets used Color
     * @param withMouseHover boolean: not used
     * @return Color
     */
    protected Color getPaintColor( boolean withMouseHover ) {
        // The withMouseHover argument is ignored; a disabled slider never shows the hover colour.
        Color bottomColor;
        bottomColor = slider.getForeground();
        if ( ! slider.isEnabled() ) {
            bottomColor = bottomColor.darker();
        } else {
            bottomColor = isMouseHover() ? hoverColor : bottomColor;
        }
        return bottomColor;
    }

    /**
     * Gets true, if mouse hover is set
     * @return boolean
     */
    protected boolean isMouseHover() {
        return mouseHover;
    }

    /**
     * Gets hover Color
     * @return Color
     */
    protected Color getHoverColor() {
        return hoverColor;
    }

    /**
     *  Paints Slider track
     * @param g Graphics
     */
    public void paintTrack( Graphics g ) {
        Rectangle t = trackRect;
        g.setColor( getPaintColor( true ) );
        if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
            // The origin is moved to the track's left edge at its vertical middle. For a track 200
            // wide, the line runs from x 0 to 199 and the mark spans y -2 to 2 at x 100. The
            // origin is moved back afterwards so later painting is not shifted.
            int cy = (t.height/2);
            int cw = t.width;
            g.translate( t.x, t.y + cy );

            g.drawLine( 0,0, cw-1, 0 );
            g.drawLine( cw/2,-2,cw/2,2);
            g.translate( -t.x, -(t.y + cy) );
        } else {
            // The vertical track sits 2 pixels left of the track's horizontal centre, and its mark
            // spans x -2 to 2 at half the height.
            int cx = (t.width/2) - 2;
            int ch = t.height;
            g.translate( t.x + cx, t.y );
            g.drawLine( 0,0, 0, ch - 1 );
            g.drawLine( -2,ch/2,2,ch/2);
            g.translate( -(t.x + cx), -t.y );
        }
    }

    /**
     * Paints Slider thumb
     * @param g Graphics
     */
    public void paintThumb( Graphics g ) {
        // Fills the whole thumbRect, whose size comes from getThumbSize.
        Rectangle tB = thumbRect;
        int tw = tB.width;
        int th = tB.height;
        g.translate( tB.x, tB.y );
        g.setColor( getPaintColor( false ) );
        g.fillRect( 0,0, tw, th);
        g.translate( -tB.x, -tB.y );
    }

    /**
     * Gets Thumb size
     * @return Dimension
     */
    @Override
    protected Dimension getThumbSize() {
        // The thumb is 11 pixels across the track and 4 pixels along it when enabled, or 2 when
        // disabled. A horizontal slider therefore gets a 4x11 thumb.
        Dimension size = new Dimension();

        boolean isEnabled = slider.isEnabled();

        if ( slider.getOrientation() == JSlider.VERTICAL ) {
            size.width = 11;
            size.height = isEnabled ? 4 : 2;
        } else {
            size.width =  isEnabled ? 4 : 2;
            size.height = 11;
        }
        return size;
    }

    /**
     * Paints ticks
     * @param g Graphics
     */
    public void paintTicks( Graphics g ) {
        // This writes to the global UIManager defaults, so the foreground stored under keys[1]
        // stays visible to any later lookup of that key, not only to this slider.
        UIManager.put( keys[1], slider.getForeground() );
        super.paintTicks(g);
    }

    /**
     * Creates mouse track listener instance
     * @param s JSlider (not used; the listener repaints this UI's slider)
     * @return TrackListener
     */
    @Override
    protected TrackListener createTrackListener( JSlider s ) {
        // The field shadows the parameter s, so repaint always targets the slider this UI was
        // built for. The super calls keep BasicSliderUI's own enter and exit handling.
        return new TrackListener() {
            final JSlider slider = FlatSliderUI.this.slider;
            @Override
            public void mouseEntered( MouseEvent e ) {
                super.mouseEntered( e );
                mouseHover = true;
                slider.repaint();
            }
            @Override
            public void mouseExited( MouseEvent e ) {
                super.mouseExited( e );
                mouseHover = false;
                slider.repaint();
            }
        };
    }

    /**
     * Demo: a white slider from 0 to 100 with major ticks every 10 and minor ticks every 5, on a
     * blue frame.
     */
    public static void main( String args[] ) {
        JFrame f = new JFrame();
        f.getContentPane().setBackground( Color.blue );
        f.setLayout( new FlowLayout() );
        // getUI is overridden to return a new FlatSliderUI on every call.
        JSlider s = new JSlider() {
            @Override
            public SliderUI getUI() {
                return new FlatSliderUI( this );
            }
        };
        s.setForeground( Color.white );
        s.setOpaque ( false );
        s.setMinimum( 0 );
        s.setMaximum( 100 );
        s.setMajorTickSpacing( 10 );
        s.setMinorTickSpacing( 5 );
        s.setFocusable( false );

        f.getContentPane().add( s );
        f.setSize( 300,200 );
        f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        f.setVisible( true );
    }
}
