/*
 * Checks that Overlayer places a new icon overlay in the layered pane, centred on the target
 * component's bounds.
 */
package scanclient.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

class OverlayerTest
{
    @Test
    void aNewOverlayIsCentredOnTheComponent()
    {
        JRootPane root = new JRootPane();
        root.setSize(200, 200);
        JLayeredPane layered = root.getLayeredPane();
        layered.setBounds(0, 0, 200, 200);
        JPanel target = new JPanel(null);
        target.setBounds(0, 0, 100, 60);
        // The target must lie in the root pane's layered pane, which is where the overlay is
        // added.
        layered.add(target);

        new Overlayer().addOverlay(target, new ImageIcon(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB)),
                SwingConstants.CENTER, "tip", 1000);

        // The overlay is expected at index 0, in front of the target added earlier.
        JLabel overlay = (JLabel) layered.getComponent(0);
        // Centring a 20 by 10 icon on a 100 by 60 panel gives x (100-20)/2 = 40 and y (60-10)/2 =
        // 25.
        assertEquals(new Rectangle(40, 25, 20, 10), overlay.getBounds());
    }
}
