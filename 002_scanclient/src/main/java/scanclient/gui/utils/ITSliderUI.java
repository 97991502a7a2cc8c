/*
 * Slider look that draws the thumb from an image resource and otherwise behaves like
 * BasicSliderUI. The resource path and the log message come from strings decoded once when the
 * class loads. The constructor loads the image, and paintThumb uses the basic thumb when loading
 * failed.
 */
package scanclient.gui.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

import org.apache.log4j.Logger;

import scanclient.util.ImageUtils;

public class ITSliderUI extends BasicSliderUI {
    
    private static Logger logger;
    
    BufferedImage imgKnob = null;
    
    private static final String[] texts;
    
    static {
        // texts must be filled before any instance exists, since the constructor reads both
        // entries.
        texts = decode("");
        logger = Logger.getLogger(ITSliderUI.class);
    }
    
    // the input holds length-prefixed chunks; the first chunk length is 18
    private static String[] decode( String s ) {
        // pos starts at -1 and is incremented at the top of each pass, which skips the length
        // character: the first chunk spans 0 to 17, the character at 18 gives the next length L,
        // and the next chunk spans 19 to 18 + L. Each character is XORed with a constant picked by
        // its position modulo 7, and t holds two strings.
        String[] t = new String[2];
        int k = 0;
        int length = s.length();
        int chunk = 18;
        int pos = -1;
        
        while (true) {
            pos++;
            char[] b = s.substring(pos, pos + chunk).toCharArray();
            for (int j = 0; j < b.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:  key = 224; break;
                    case 1:  key = 114; break;
                    case 2:  key = 126; break;
                    case 3:  key = 28; break;
                    case 4:  key = 104; break;
                    case 5:  key = 205; break;
                    default: key = 13; break;
                }
                b[j] = (char) (b[j] ^ (109 ^ key));
            }
            t[k++] = new String(b).intern();
            if ((pos += chunk) < length) {
                chunk = s.charAt(pos);
            } else {
                break;
            }
        }
        
        return t;
    }
    
    public ITSliderUI(JSlider b) {
        super(b);
        
        try {
            imgKnob = ImageUtils.toCompatibleImage(ImageIO.read(ITSliderUI.class.getResource(texts[0])));
        } catch (Exception ioe) {
            logger.error(texts[1], ioe);
        }
    }

    /**
     * Static factory Swing's UI manager calls for each slider, so each slider loads its own image.
     */
    public static ComponentUI createUI(JComponent b) {
        return new ITSliderUI((JSlider) b);
    }
    
    public void paintThumb(Graphics g) {
        if (imgKnob != null) {
            AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f);
            Graphics2D g2d = (Graphics2D) g;
            g2d.setComposite(alpha);

            Rectangle knobBounds = this.thumbRect;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Scales the image to the thumb rectangle computed by BasicSliderUI and draws it at 85
            // percent opacity.
            g2d.drawImage(imgKnob, knobBounds.x, knobBounds.y, knobBounds.width, knobBounds.height, null);
        } else {
            super.paintThumb(g);
        }
    }
    
}
