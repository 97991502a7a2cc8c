/*
 * Works out the print resolution at which a worksheet page's longer side comes out at a requested
 * pixel count. It reads the page size from a SheetRender built with default options and converts
 * it with ConvUtils.ptToDpi.
 */
package daltetec.msoffice;

import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Worksheet;

public class CellsUtils {
	static int getResForSize(Worksheet sheet, int pageIndex, int size) throws DocumentProcessingException {
		final ImageOrPrintOptions imageOptions = new ImageOrPrintOptions();
		final SheetRender sr;

		try {
			sr = new SheetRender(sheet, imageOptions);
		} catch (Exception ex) {
			throw new DocumentProcessingException(errPrefix + sheet.getName() + "", ex);
		}

		final float[] ps = sr.getPageSize(pageIndex);

		return getResForSize(ps[0], ps[1], size);
	}

	static int getResForSize(float w, float h, int size) throws DocumentProcessingException {
		// Rounds to the nearest integer, so a 612x792 page with size 1100 uses 792 and gives 100.
		return Math.round(ConvUtils.ptToDpi(h > w ? h : w, size));
	}

	private static final String errPrefix = "".intern();
}
