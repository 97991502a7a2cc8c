package scanclient.gui.annotations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slim horizontal slider for the annotation properties: its thumb takes the hover colour while
 * the mouse is over it, and its tooltip shows the value as the provider words it.
 */
public class SmallSlider extends JSlider {

    /** Words the value for the tooltip. */
    public interface ValueTooltipProvider {
        String getText(int value);
    }

    private Color hoverColor;
    private boolean hover;
    private ValueTooltipProvider valueTooltipProvider;

    public SmallSlider(int min, int max, int value) {
        super(min, max, value);
        setOpaque(false);
        setUI(new BasicSliderUI(this) {
            @Override
            public void paintThumb(Graphics g) {
                Rectangle r = thumbRect;
                g.setColor(hover && hoverColor != null ? hoverColor : getForeground());
                g.fillOval(r.x + r.width / 2 - 5, r.y + r.height / 2 - 5, 10, 10);
            }

            @Override
            public void paintTrack(Graphics g) {
                Rectangle r = trackRect;
                g.setColor(getForeground());
                g.drawLine(r.x, r.y + r.height / 2, r.x + r.width, r.y + r.height / 2);
            }

            @Override
            public void paintFocus(Graphics g) {
            }
        });
        MouseAdapter hoverTracker = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }
        };
        addMouseListener(hoverTracker);
        addChangeListener(e -> updateToolTip());
        updateToolTip();
    }

    /** Sets the value as a fraction of 100 (an opacity of 0 … 1 as 0 … 100). */
    public void setValue(float fraction) {
        setValue(Math.round(fraction * 100));
    }

    public void setHoverColor(Color hoverColor) {
        this.hoverColor = hoverColor;
        repaint();
    }

    public void setValueTooltipProvider(ValueTooltipProvider provider) {
        this.valueTooltipProvider = provider;
        updateToolTip();
    }

    private void updateToolTip() {
        setToolTipText(valueTooltipProvider != null ? valueTooltipProvider.getText(getValue()) : String.valueOf(getValue()));
    }
}
