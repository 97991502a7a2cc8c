package scanclient.gui.print.patch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The separator sheet carries the bars of the chosen patch code, which the scanner reads to separate batches. */
class PatchCodePrintableTest
{
    @Test
    void sheetCarriesTheWideAndNarrowBarsOfThePatch()
    {
        PatchCodePrintable printable = new PatchCodePrintable();
        printable.setPatchPattern(PatchCodePrintable.PatchPattern.Patch2);
        PageFormat pf = new PageFormat();
        BufferedImage sheet = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());

        assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, pf, 1));

        // black runs across the sheet at mid-height, in 1/72 inch: wide 0.2 inch, narrow 0.08 inch
        List<Integer> runs = new ArrayList<>();
        int y = sheet.getHeight() / 2, run = 0;
        for (int x = 0; x < sheet.getWidth(); x++) {
            if ((sheet.getRGB(x, y) & 0xffffff) == 0)
                run++;
            else if (run > 0) {
                runs.add(run > 10 ? 1 : 0);
                run = 0;
            }
        }
        assertEquals(List.of(1, 0, 0, 1), runs);
    }
}
