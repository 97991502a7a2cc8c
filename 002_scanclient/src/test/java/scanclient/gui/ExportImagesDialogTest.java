/*
 * Checks which files an image export writes: a single file named after the batch when the format
 * holds several pages and the flag is set, otherwise one file per page, numbered from 0001.
 */
package scanclient.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import scanclient.model.Page;

import daltetec.model.release.ImageOutputUtils.ImageFormat;

class ExportImagesDialogTest
{
    @Test
    void pagesGoIntoOneFileOnlyWhereTheFormatHoldsSeveral()
    {
        File dir = new File("out");
        Page a = new Page();
        Page b = new Page();
        assertArrayEquals(new File[] { new File(dir, "batch.pdf") },
                ExportImagesDialog.outputFiles(dir, Arrays.asList(a, b), ImageFormat.PDF, true, "batch"));
        // PNG holds one page, so even with the flag set each page gets its own file.
        assertArrayEquals(new File[] { new File(dir, "page0001.png"), new File(dir, "page0002.png") },
                ExportImagesDialog.outputFiles(dir, Arrays.asList(a, b), ImageFormat.PNG, true, "batch"));
        assertArrayEquals(new File[] { new File(dir, "page0001.tif"), new File(dir, "page0002.tif") },
                ExportImagesDialog.outputFiles(dir, Arrays.asList(a, b), ImageFormat.TIFF, false, "batch"));
    }
}
