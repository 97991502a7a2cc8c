/*
 * Turns text extraction into CSV-like output: a header row, then one ';'-separated row per glyph
 * with its text, page index, group index, direction-adjusted position and width, height,
 * direction, point size and rotation.
 */
package daltetec.pdf;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

// Writes the position data of every glyph as a ';'-separated line

public class CsvStripper extends PDFTextStripper {

	private int pageno;
	private int groupno;

	public CsvStripper() throws IOException
	{
	    super();
	}

	@Override
	protected void startDocument(PDDocument pdf) throws IOException {
		super.startDocument(pdf);

		// Counters restart for each document; pages count from 0 because pageno only increments
		// after a page ends.
		pageno = 0;
		groupno = 0;

		// Empty separators stop the base class from writing its own text between rows.
		setWordSeparator("");
		setLineSeparator("");

        // write header
        output.write("txt;page;group;Xa;Ya;Wa;H;dir;fs;rot");
        output.write(LINE_SEPARATOR);
	}

	@Override
	protected void writeString(String string, List<TextPosition> textPositions) throws IOException {
		String msg = null;

		for(TextPosition glyph : textPositions) {

            glyph.getFont().getFontDescriptor();
            glyph.getWidth();

            // %f follows the default locale, so the decimal separator can differ from machine to
            // machine.
            msg = String.format(
            	  "\"%s\" ;%d ;%d ;%f ;%f ;%f ;%f  ;%f ;%f ;%d",
                  glyph.getUnicode(),

                  pageno,
                  groupno,

                  glyph.getXDirAdj(), // x
                  glyph.getYDirAdj(), // y

                  glyph.getWidthDirAdj(), // w
                  glyph.getHeight(), // h
                  glyph.getDir(), // dir

                  glyph.getFontSizeInPt(),
                  glyph.getRotation()
              );

    	    output.write(msg);
    		output.write(LINE_SEPARATOR);
		}

		// Each writeString call forms one group, and groupno is never reset per page, so groups
		// are numbered across the whole document.
		groupno++;
	}

	@Override
	protected void endPage(PDPage page) throws IOException {
		super.endPage(page);
		pageno++;
	}
}
