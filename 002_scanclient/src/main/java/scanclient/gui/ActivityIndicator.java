/*
 * Draws a ring of twelve dots only while its Swing timer runs. Each 80 ms tick advances a step
 * counter and repaints, and the painting shifts which dot is brightest, so the ring seems to turn.
 */
package scanclient.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.Timer;

/** A turning ring of dots that shows that something is going on, from start to stop. */
public class ActivityIndicator extends JPanel {
    private static final int DOTS = 12;
    private int step;
    private final Timer timer = new Timer(80, e -> {
        // The step wraps modulo DOTS, so it stays in 0..11 as the alpha formula expects.
        step = (step + 1) % DOTS;
        repaint();
    });

    public ActivityIndicator() {
        setOpaque(false);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
        // paintComponent draws nothing once the timer stops, so this repaint wipes the last frame.
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!timer.isRunning()) {
            return;
        }
        // Works on a copy so the hint and colours do not leak into other painting; the copy is
        // disposed below.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int size = Math.min(getWidth(), getHeight());
        int dot = Math.max(2, size / 8);
        double r = (size - dot) / 2.0;
        for (int i = 0; i < DOTS; i++) {
            double a = 2 * Math.PI * i / DOTS;
            // k = (i - step + 12) % 12 runs 0..11, so in integer math alpha goes from 40 (k=0, at
            // i == step) to 40 + 2365/12 = 237 (k=11, the dot just before step).
            int alpha = 40 + 215 * ((i - step + DOTS) % DOTS) / DOTS;
            g2.setColor(new java.awt.Color(getForeground().getRed(), getForeground().getGreen(), getForeground().getBlue(), alpha));
            g2.fillOval((int) (getWidth() / 2.0 + r * Math.cos(a) - dot / 2.0), (int) (getHeight() / 2.0 + r * Math.sin(a) - dot / 2.0), dot, dot);
        }
        g2.dispose();
    }
}
