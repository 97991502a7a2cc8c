/*
 * A label that pulses its opacity: a 50 ms Swing timer steps alpha by 0.05 between 0.1 and 1.0,
 * reversing direction at each bound, and paint draws the label through an AlphaComposite using the
 * current alpha. Visibility drives the timer, since showing starts or restarts it and hiding stops
 * it, while hideWithAnimation postpones the actual hide until the fade next reaches its floor.
 */
package scanclient.gui.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class FadeLabel extends JLabel {
    private float alpha = 1.0f;
    /**
     * Per-tick step whose sign flips at each bound, so the fade bounces between 0.1 and 1.0
     * instead of wrapping.
     */
    private float direction = -0.05f;
    private Timer timer;
    private boolean hideNextTime = false;
    
        /**
         * Property name that setAlpha uses for its change events, assigned once by the static
         * block below.
         */
        static final private String alphaPropertyName;
    
        static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 228;
                    break;
                case 1:
                    mask = 193;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 234;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (149 ^ mask));
        }
        alphaPropertyName = new String(chars).intern();
    }    
    
    public FadeLabel() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
        setAlpha(1.0f);
    }

    public boolean isRunning() {
        return timer == null ? false : timer.isRunning();
    }

    public void startAnimation() {
        // Reuse the existing timer so repeated starts never register a second listener.
        if (timer != null) {
            timer.restart();
            return;
        }
        timer = new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                float alpha = getAlpha();
                alpha = alpha + direction;
                // Example: from 0.12 with step -0.05 the value becomes 0.07, is clamped to 0.1,
                // and the step turns to +0.05; a pending hide is carried out at this dimmest
                // point.
                if (alpha < 0.1) {
                    alpha = 0.1f;
                    direction = 0.05f;
                    if (hideNextTime) {
                        hideNextTime = false;
                        setVisible(false);
                    }
                } else if (alpha > 1.0f) {
                    alpha = 1.0f;
                    direction = -0.05f;
                }
                setAlpha(alpha);
            }
        });
        timer.setRepeats(true);
        timer.setCoalesce(true);
        timer.start();
    }

    public void stopAnimation() {
        if (timer != null) {
            timer.stop();
        }
    }

    public void setAlpha(float alpha) {
        // Equal values fire no event and cause no repaint.
        if (this.alpha != alpha) {
            float old = this.alpha;
            this.alpha = alpha;
            firePropertyChange(alphaPropertyName, old, this.alpha);
            repaint();
        }
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void paint(Graphics g) {
        // Paint on a copy so the composite does not leak into the caller's Graphics; the copy is
        // disposed afterwards.
        Graphics2D g2d = (Graphics2D) g.create();
        AlphaComposite composite =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                getAlpha());
        g2d.setComposite(composite);
        super.paint(g2d);
        g2d.dispose();
    }

    public void hideWithAnimation() {
        hideNextTime = true;
    }

    public void showWithAnimation() {
        hideNextTime = false;
        // Assigned directly, so no property event fires; the next tick clamps it to 0.1 and turns
        // the fade upward.
        alpha = 0;
        setVisible(true);
        startAnimation();
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Showing cancels any pending hide, and hiding stops the timer.
        if (aFlag) {
            hideNextTime = false;
            startAnimation();
        } else {
            stopAnimation();
        }
    }

}
