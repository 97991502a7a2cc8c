/*
 * Checks that cutting a page into rectangular regions replaces it in its document with one new
 * page per region, in region order, and deletes the page's source image file. An annotation lying
 * wholly inside a region moves to that region's page, rescaled to it. One that crosses a region
 * edge is reported beforehand as orphaned and ends up on neither new page.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.TriangleAnnotation;

class PageExtractPagesTest {
    @TempDir
    Path dir;

    @Test
    void regionsBecomePagesInThePagesPlaceWithTheAnnotationsTheyHoldWhole() throws Exception {
        // Only the left half (x 0 to 19) is painted white; the right half keeps the image's
        // initial black, so a pixel of each new page shows which region it came from.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 20, 20);
        g.dispose();
        ImageIO.write(img, "png", new File(dir.toFile(), "p.png"));
        Page page = new Page();
        page.setBaseFolderOverride(dir.toString());
        page.setFileName("p.png");
        page.setPageImage(img);
        Annotation inRight = new TriangleAnnotation();
        // At 40 pixels wide, x 0.6 with width 0.2 spans pixels 24 to 32, inside the right region;
        // the second annotation spans 16 to 24 and straddles the edge at 20.
        inRight.setPosition(0.6, 0.1);
        inRight.setSize(0.2, 0.2);
        Annotation across = new TriangleAnnotation();
        across.setPosition(0.4, 0.1);
        across.setSize(0.2, 0.2);
        page.setAnnotations(new ArrayList<>(Arrays.asList(inRight, across)));
        Document doc = new Document();
        doc.add(page);
        List<Rectangle> regions = Arrays.asList(new Rectangle(0, 0, 20, 20), new Rectangle(20, 0, 20, 20));

        assertEquals(Arrays.asList(across), page.getOrphanedAnnotations(regions));

        List<Page> pages = page.extractPages(regions);
        assertEquals(2, doc.getChildCount());
        assertSame(pages.get(0), doc.getChildAt(0));
        assertFalse(new File(dir.toFile(), "p.png").exists());
        assertEquals(0xffffff, pages.get(0).getImage().getRGB(5, 5) & 0xffffff);
        assertEquals(0x000000, pages.get(1).getImage().getRGB(5, 5) & 0xffffff);
        assertTrue(pages.get(0).getAnnotations().isEmpty());
        Annotation moved = pages.get(1).getAnnotations().get(0);
        // Rescaled to the 20 pixel right region: x is (24 − 20) / 20 = 0.2 and width is 8 / 20 =
        // 0.4.
        assertEquals(0.2, moved.getX(), 1e-9);
        assertEquals(0.4, moved.getWidth(), 1e-9);
    }
}
