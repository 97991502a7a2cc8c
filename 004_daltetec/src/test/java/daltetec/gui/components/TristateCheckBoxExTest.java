/*
 * Checks the extended tri-state check box by painting it offscreen. Clicks cycle unselected,
 * selected, mixed and back. In the mixed state the drawing depends on the inherited value, and
 * painting leaves the state unchanged.
 */
package daltetec.gui.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.TristateCheckBox;

/**
 * The tri-state check box cycles unchecked, checked, inherited; the inherited state shows the
 * parent's value.
 */
class TristateCheckBoxExTest {

    /**
     * Paints the box at 40 by 20 into an ARGB image and returns its pixels row by row, so two
     * renderings can be compared pixel for pixel.
     */
    private static int[] pixels(TristateCheckBoxEx box) {
        box.setSize(40, 20);
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        box.paint(g);
        g.dispose();
        return img.getRGB(0, 0, 40, 20, null, 0, 40);
    }

    @Test
    void clicksCycleTheStatesAndTheInheritedStateShowsTheParentValue() {
        TristateCheckBoxEx box = new TristateCheckBoxEx();
        assertEquals(TristateCheckBox.STATE_UNSELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.STATE_SELECTED, box.getState());
        box.doClick();
        assertEquals(TristateCheckBox.STATE_MIXED, box.getState());

        // Two renderings in the mixed state that differ only in the inherited flag must produce
        // different pixels.
        box.setInheritedChecked(true);
        int[] inheritedChecked = pixels(box);
        box.setInheritedChecked(false);
        int[] inheritedUnchecked = pixels(box);
        assertFalse(java.util.Arrays.equals(inheritedChecked, inheritedUnchecked));
        // painting leaves the state as it was
        assertEquals(TristateCheckBox.STATE_MIXED, box.getState());

        box.doClick();
        assertEquals(TristateCheckBox.STATE_UNSELECTED, box.getState());
        // Back at unselected, the box must paint exactly like a freshly made one.
        assertArrayEquals(pixels(new TristateCheckBoxEx()), pixels(box));
    }
}
