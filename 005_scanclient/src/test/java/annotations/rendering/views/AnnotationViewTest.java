/*
 * Checks that a rectangle annotation's display text is drawn into an image even when the text
 * starts with a newline. It renders two images whose texts differ only after that newline and
 * compares their pixels.
 */
package annotations.rendering.views;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

import annotations.rendering.BufferedImageAnnotationRenderer;
import scanclient.model.annotations.RectangleAnnotation;

/**
 * Burning an annotation's text into a page image.
 */
class AnnotationViewTest {

    /**
     * Renders the text onto a fresh 300x150 white RGB image and returns every pixel in row order,
     * 300 per row, so two results can be compared with Arrays.equals.
     */
    private static int[] burn(String text) {
        BufferedImage img = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 150);
        g.dispose();
        RectangleAnnotation a = new RectangleAnnotation();
        a.setPosition(0.5, 0.5);
        a.setSize(0.9, 0.9);
        a.setFont("Dialog:plain:24");
        a.setHorizontalTextAlignment(SwingConstants.LEFT);
        a.setVerticalTextAlignment(SwingConstants.TOP);
        a.setDisplayText(text);
        BufferedImageAnnotationRenderer renderer = new BufferedImageAnnotationRenderer(img, 1f, null);
        renderer.render(a);
        renderer.dispose();
        return img.getRGB(0, 0, 300, 150, null, 0, 300);
    }

    @Test
    void textAfterALeadingNewlineIsDrawn() {
        // If the text after the leading newline were not drawn, both images would stay plain white
        // and equal, and this assertion would fail.
        assertFalse(Arrays.equals(burn("\n"), burn("\nApproved")));
    }
}
