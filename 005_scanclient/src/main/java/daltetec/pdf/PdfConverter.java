/*
 * Builds an OCR page tree from the text layer of PDF pages, so that embedded PDF text can be
 * handled like recognised text. A convert method resets the shared cursor fields and runs PDFBox
 * text extraction into a discarded stream; the stripper's callbacks then build the tree in order.
 * Page start adds a page with a single zone, paragraph start adds a paragraph, each string adds
 * lines, words, characters and spaces, and page end drops an empty zone. GlyphInfo turns each
 * glyph's position into upright start and box coordinates. Because the cursor fields are mutated
 * during extraction, each thread uses its own instance.
 */
package daltetec.pdf;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.output.NullOutputStream;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.ocr.OcrException;

/**
 * Converts the text layer of PDF pages into OCR page structures.
 */
public class PdfConverter
    extends PDFTextStripper
{

    private static final Logger LOG = LogManager.getLogger(PdfConverter.class);

    /**
     * Gets one page for each writePageStart callback in the current extraction.
     */
    private List<OcrPage> _pages = new ArrayList<OcrPage>();
    private OcrPage _curPage;
    private OcrZone _curZone;
    private OcrParagraph _curPara;
    private OcrLine _curLine;
    /**
     * Start Y of the current line; a glyph whose start Y differs, compared as float, begins a new
     * line.
     */
    private float _curLineY;
    private OcrWord _curWord;

    /** Is set in writeWordSeparator() and reset after each string and whenever a new line starts */
    private boolean _nextWordHasWordSeparator = false;

    /**
     * End X of the last glyph written; it is where the next inserted space begins.
     */
    private float _spaceStart;


    /**
     * Package-private; other callers get an instance through getThreadLocalInstance.
     */
    PdfConverter()
        throws IOException
    {
        super();
    }


    /**
     * Holds one text-stripper per thread
     */
    static ThreadLocal<PdfConverter> tlTextStripper =
        new ThreadLocal<PdfConverter>()
        {
            @Override
            protected PdfConverter initialValue()
            {
                try
                {
                    return new PdfConverter();
                }
                catch (final IOException e)
                {
                    // initialValue cannot throw a checked exception, so the IOException is
                    // wrapped.
                    throw new RuntimeException(e);
                }
            }
        };
    /**
     * Returns the calling thread's converter; each thread has its own because a conversion mutates
     * the instance's cursor fields.
     */
    public static PdfConverter getThreadLocalInstance()
    {
        return tlTextStripper.get();
    }


    /**
     * Clears the tree cursors and starts a new page list, so pages from an earlier convert call
     * are not carried into the next one.
     */
    private void reset()
    {
        _pages = new ArrayList<OcrPage>();
        _curPage = null;
        _curZone = null;
        _curPara = null;
        _curLine = null;
        _curLineY = 0f;
        _curWord = null;
    }


    /**
     * Page numbers are zero-based and inclusive; for example first 0 and last 2 extract PDFBox
     * pages 1 to 3 and return three pages whose rotations come from document pages 0 to 2.
     */
    public List<OcrPage> convert(
        final PDDocument document,
        final int firstPageNumber,
        final int lastPageNumber)
        throws IOException
    {
        reset();
        setStartPage(firstPageNumber + 1);
        setEndPage(lastPageNumber + 1);
        // The text written to the stream is discarded; only the callbacks that build the tree
        // matter.
        writeText(document, new OutputStreamWriter(new NullOutputStream()));
        // Copies the page list so the returned list is separate from the converter's field.
        final List<OcrPage> result = new ArrayList<OcrPage>(_pages);
        // Copy the rotation of pdf page to ocr partial page
        for (int i = 0; i <= lastPageNumber - firstPageNumber; i++) {
            // Relies on extraction having produced exactly one OCR page for each page in the
            // range, in page order.
            result.get(i)
                .setRotation(document.getPage(firstPageNumber + i)
                    .getRotation());
        }
        return result;
    }


    /**
     * Extracts each listed zero-based page on its own, with a reset before each, so the result
     * follows the argument order and a repeated number yields a separate page; an empty list is
     * rejected.
     */
    public List<OcrPage> convert(
        final PDDocument document,
        final int... arrayOfPageNumbers)
        throws IOException
    {
        if (arrayOfPageNumbers.length == 0)
        {
            throw new IOException("No page numbers supplied");
        }
        final ArrayList<OcrPage> result = new ArrayList<OcrPage>();
        for (final int i : arrayOfPageNumbers)
        {
            reset();
            setStartPage(i + 1);
            setEndPage(i + 1);
            writeText(document, new OutputStreamWriter(new NullOutputStream()));
            // Extracting a single PDF page must produce exactly one OCR page.
            if (_pages.size() > 1)
            {
                throw new IOException("More than one OCR pages extracted from a single PDF page");
            }
            if (_pages.isEmpty())
            {
                throw new IOException("No OCR page extracted from PDF page");
            }
            result.add(_pages.get(0));
        }
        return result;
    }


    /**
     * Turns a glyph position into upright coordinates for its text direction: the baseline start
     * point, plus a box given by left, top, width and height.
     */
    static class GlyphInfo {
        double startX;
        double startY;
        double left;
        double top;
        double w;
        double h;
        int idir;

        GlyphInfo(final TextPosition position) {
            final PDFont font = position.getFont();
            final PDFontDescriptor fd = font.getFontDescriptor();
            final double size = position.getFontSizeInPt();
            final float dirY = position.getTextMatrix().getScaleY();
            // Gives the absolute font size, negated when the text matrix mirrors Y; a zero Y scale
            // counts as positive, so size -12 with scale 1 gives 12.
            final double sizeAdjusted = size * Math.signum(size)
                * ((dirY != 0) ? Math.signum(dirY): 1f);
            final float dirF = font.getFontMatrix().getScaleY();
            // positive value under baseline
            final double belowBase = (fd == null) ? 0 : -(fd.getDescent() * dirF) * sizeAdjusted;

            final double pageWidth = position.getPageWidth();
            final double pageHeight = position.getPageHeight();
            final double thisXs = position.getXDirAdj();
            final double thisYs = position.getYDirAdj();
            final double thisWidth = position.getWidthDirAdj();

            idir = (int) position.getDir();
            switch (idir) {
            // Upright text: with baseline Y 100, size 12 and depth 2.4, the box top is 88 and its
            // height 14.4.
            case 0:
                startX = thisXs;
                startY = thisYs;
                left = startX;
                top = startY - sizeAdjusted;
                w = thisWidth;
                h = belowBase + sizeAdjusted;
                break;
            // For rotated text, X and Y are swapped and mirrored against the page size, and the
            // glyph width becomes the box height.
            case 270:
                startX = pageWidth - thisYs;
                startY = thisXs;
                left = startX - belowBase;
                top = startY;
                w = belowBase + sizeAdjusted;
                h = thisWidth;
                break;
            case 180:
                startX = pageWidth - thisXs;
                startY = pageHeight - thisYs;
                left = startX - thisWidth;
                top = startY - sizeAdjusted;
                w = thisWidth;
                h = belowBase + sizeAdjusted;
                break;
            case 90:
                startX = thisYs;
                startY = pageHeight - thisXs;
                left = startX - sizeAdjusted;
                top = startY - thisWidth;
                w = belowBase + sizeAdjusted;
                h = thisWidth;
                break;
            default:
                // Any other direction fails; writeString rethrows the error as IOException.
                throw new OcrException(String.format("Unexpected text direction angle (%d)", idir));
            }
        }

    }


    @Override
    protected void writeString(final String string, final List<TextPosition> textPositions)
        throws IOException
    {
        // Writes to the discarded output stream.
        output.write(string);
        boolean needSpace = false;
        try
        {
            // A word separator reported before this string means a space is inserted before its
            // first glyph.
            needSpace = _nextWordHasWordSeparator;
            for (final TextPosition position : textPositions)
            {
                final GlyphInfo gi = new GlyphInfo(position);
                // Glyphs made from more than one character code are rejected.
                if (position.getCharacterCodes().length > 1)
                    throw new IOException(String.format("Unexpected TextPosition content length: %d", position.getCharacterCodes().length));

                // Assumes writeParagraphStart has already set the current paragraph. A new line
                // drops any pending space and closes the current word.
                if (_curLineY != (float) gi.startY || _curLine == null)
                {
                    if (_curLine != null)
                    {
                        LOG.trace(String.format("Finished line: '%s'", _curLine.getAsString()));
                    }
                    _curPara.add(_curLine = new OcrLine());
                    _curWord = null;
                    needSpace = false;
                    _curLineY = (float) gi.startY;
                    _nextWordHasWordSeparator = false;
                }
                // The space width is the gap from the previous glyph's end; previous end 50 and
                // next start 54 give width 4.
                if (needSpace)
                {
                    // insert a space spanning the gap since the previous glyph
                    addSpaceTo(_curLine, (float) (gi.startX - (double) _spaceStart));
                    needSpace = false;
                }
                // A whitespace glyph goes into the line itself and ends the current word, so the
                // next visible glyph opens a new word.
                if (Character.isWhitespace(position.getUnicode().charAt(0)))
                {
                    if (_curWord != null)
                    {
                        _curWord = null;
                    }
                    addCharTo(position, _curLine);
                }
                else
                {
                    if (_curWord == null)
                    {
                        _curLine.add(_curWord = new OcrWord());
                    }
                    addCharTo(position, _curWord);
                }
                // Records this glyph's end as the start of any space inserted next.
                _spaceStart = position.getEndX();
            }
        }
        catch (final OcrException e)
        {
            // Turns direction errors from GlyphInfo into the IOException the stripper API allows.
            throw new IOException(e);
        }
        // Closes the word at the end of each string, so the next string starts a new word.
        if (_curWord != null)
        {
            _curWord = null;
        }

        _nextWordHasWordSeparator = false;
    }


    @Override
    protected void writePageStart()
        throws IOException
    {
        // One zone is added per page, and every paragraph on the page goes into it. The page box
        // is relative (0 to 1), the size is the rounded box in points, and 72 dpi matches one PDF
        // point per pixel.
        super.writePageStart();
        final PDRectangle bBox =
            getCurrentPage().getBBox();
        _pages.add(_curPage = new OcrPage());
        final int w = Math.round(bBox.getWidth());
        final int h = Math.round(bBox.getHeight());

        _curPage.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
        _curPage.setWidth(w);
        _curPage.setHeight(h);
        _curPage.setDpiX(72);
        _curPage.setDpiY(72);

        _curPage.add(_curZone = new OcrZone());
        _curLine = null;
        _curWord = null;
    }


    @Override
    protected void writePageEnd()
        throws IOException
    {
        super.writePageEnd();
        // A page without text loses its empty zone; otherwise boxes and text attributes are
        // computed from the finished tree.
        if (_curZone.getChildCount() == 0)
        {
            _curPage.remove(_curZone);
            _curZone = null;
        }
        else
        {
            _curPage.determineBoxes(false);
            _curPage.determineTextAttrs();
        }
    }


    @Override
    protected void writeParagraphStart()
        throws IOException
    {
        super.writeParagraphStart();
        _curZone.add(_curPara = new OcrParagraph());
    }


    @Override
    protected void writeParagraphEnd()
        throws IOException
    {
        super.writeParagraphEnd();
        // Paragraphs that received no lines are removed.
        if (_curPara.getChildCount() == 0)
        {
            _curZone.remove(_curPara);
        }
    }


    @Override
    protected void writeWordSeparator()
        throws IOException
    {
        super.writeWordSeparator();
        // The flag is consumed by the next writeString call.
        _nextWordHasWordSeparator = true;
    }


    /**
     * Formats a glyph's text and its raw and direction-adjusted X.
     */
    private String tpInfo(final TextPosition tp)
    {
        return String.format("'%s': %f (%f)", tp.getUnicode(), tp.getX(), tp.getXDirAdj());
    }


    private OcrChar getChar(
        final TextPosition tp)
    {
        // The language is taken from the full code point, while the character stored is the first
        // UTF-16 unit only.
        final int c = tp.getUnicode().codePointAt(0);
        final OcrChar result = new OcrChar(tp.getUnicode().charAt(0));
        // Full confidence, since the text comes from the PDF rather than from recognition.
        result.setConfidence(1.);
        result.setPointSize(tp.getFontSizeInPt());
        final PDFont font = tp.getFont();
        result.setFontType(getFontType(font));
        result.setItalic(getItalic(font));
        result.setBold(getBold(font));
        result.setUnderline(getUnderline(font));
        result.setSmallcaps(getSmallcaps(font));
        result.setLanguage(getCodepointLanguage(c));
        return result;
    }


    private OcrUnit.FontType getFontType(
        final PDFont font)
    {
        // Without a font descriptor the font counts as sans-serif; fixed pitch is checked before
        // serif.
        final PDFontDescriptor fd = font.getFontDescriptor();
        if (fd == null)
        {
            return OcrUnit.FontType.SansSerif;
        }
        if (fd.isFixedPitch())
        {
            return OcrUnit.FontType.Monospaced;
        }
        if (fd.isSerif())
        {
            return OcrUnit.FontType.Serif;
        }
        return OcrUnit.FontType.SansSerif;
    }


    private Boolean getItalic(
        final PDFont font)
    {
        return font.getFontDescriptor() != null && font.getFontDescriptor().isItalic();
    }


    private Boolean getBold(
        final PDFont font)
    {
        // Weight above 400 counts as bold, so 700 is bold and 400 is not; a force-bold flag also
        // counts.
        return font.getFontDescriptor() != null
            && (font.getFontDescriptor().isForceBold() || font.getFontDescriptor().getFontWeight() > 400);
    }


    private Boolean getUnderline(
        final PDFont font)
    {
        return null;
    }


    private Boolean getSmallcaps(
        final PDFont font)
    {
        return null;
    }


    private void setBBox(
        final OcrChar ch,
        final TextPosition tp,
        final double pageWidth,
        final double pageHeight)
        throws OcrException
    {
        // The box is given in page pixels and the start point is converted to relative page
        // coordinates.
        final GlyphInfo gi = new GlyphInfo(tp);

        ch.setbBoxPx(pageWidth, pageHeight,
            gi.left, gi.top, gi.w, gi.h);
        ch.setStart(OcrUnit.convPx2Rel(pageWidth, pageHeight, gi.startX,
            gi.startY));
    }


    private void addCharTo(
        final TextPosition pp,
        final OcrUnit parent)
        throws OcrException
    {
        final OcrChar ch = getChar(pp);
        // Added before its box is set; page size comes from the parent's page, and the baseline
        // from the direction-adjusted Y.
        parent.add(ch);
        final OcrPage op = parent.getPage();
        setBBox(ch, pp, op.getWidth(), op.getHeight());
        ch.setBaseLine(pp.getYDirAdj(), _curPage.getHeight());
    }


    private void addSpaceTo(
        final OcrUnit parent,
        final float width)
    {
        // font information is copied from the last leaf of the parent
        final OcrChar newChar = new OcrChar(' ');
        // The font attributes come from the last leaf under the parent, and the language is fixed
        // to the English id.
        final OcrUnit sample = (OcrUnit) parent.getLastLeaf();
        newChar.setConfidence(1.);
        newChar.setPointSize(sample.getPointSize());

        newChar.setFontType(sample.getFontType());
        newChar.setItalic(sample.getItalic());
        newChar.setBold(sample.getBold());
        newChar.setUnderline(sample.getUnderline());
        newChar.setSmallcaps(sample.getSmallcaps());
        newChar.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId());

        final OcrPage page = parent.getPage();
        final Rectangle2D bboxSample = sample.getbBoxAbs();
        // The space is added only if the sample has an absolute box; it takes that box's left
        // edge, top and height, the given width and the sample's baseline.
        if (bboxSample != null)
        {
            parent.add(newChar);
            final float xpos = (float) bboxSample.getMinX();
            final float ypos = (float) bboxSample.getMinY();
            final float height = (float) bboxSample.getHeight();
            newChar.setbBoxPx(page.getWidth(), page.getHeight(), xpos, ypos, width, height);
            newChar.setStart(OcrUnit.convPx2Rel(page.getWidth(), page.getHeight(), xpos,
                sample.getBaseLinePt().doubleValue()));
            newChar.setBaseLine(sample
                .getBaseLinePt().doubleValue(), _curPage.getHeight());
        }
    }


    /**
     * Determines the language by Unicode script of the code point
     *
     * @param codePoint   the Unicode code point
     * @return the language code
     */
    public static int getCodepointLanguage(final int codePoint)
    {
        // Maps the code point's Unicode script to a numeric language code; katakana and hiragana
        // share one code, and scripts not listed, including common punctuation and digits, get the
        // same code as HAN.
        final Character.UnicodeScript codePointScript = Character.UnicodeScript.of(codePoint);
        switch (codePointScript)
        {
        case LATIN:
            return 0;
        case GREEK:
            return 15;
        case ARABIC:
            return 124;
        case HEBREW:
            return 125;
        case KATAKANA:
        case HIRAGANA:
            return 119;
        case HAN:
            return 120;
        case HANGUL:
            return 122;
        case THAI:
            return 123;
        default:
            return 120;
        }
    }
}
