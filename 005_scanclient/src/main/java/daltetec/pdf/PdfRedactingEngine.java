/*
 * Copies one page's content into a new document and removes whatever lies under a redaction area.
 * It extends the PDFBox graphics stream engine, so every operator first reaches processOperator.
 * That method decides whether to copy the operator, hold it back, or drop it and let the engine's
 * callbacks rebuild it. The callbacks (path building and painting, showGlyph, drawImage, showForm)
 * write filtered operators through whichever ContentStreamWriter is current. Text is rebuilt glyph
 * by glyph, paths are cut by PdfPath2D, and images are painted black where covered and re-encoded.
 * State shared between processOperator and the callbacks (_filterMode, _xoName, _ignorable,
 * _textOperands) means operators must arrive in the engine's own nested call order.
 */
package daltetec.pdf;

import daltetec.pdf.PdfParserBase.FilterMode;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.media.jai.JAI;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import scanclient.model.pdf.PDFiumLibrary;

import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.util.G2DUtils;

class PdfRedactingEngine extends PDFGraphicsStreamEngine {

    private static final Logger LOG = LogManager.getLogger(PdfRedactingEngine.class);
    /**
     * Page handle used only by redactImageAreas, to decode JPX grey and binary images that are not
     * decoded through PdfBoxUtils.
     */
    private final AltPdfExtractor.PageHandle _apePage;
    /**
     * Destination page: processPage sets its content stream, and its resources receive copied or
     * replaced images at top level.
     */
    private final PDPage _newPage;
    private final PDDocument _newDoc;
    /**
     * Union of all redaction shapes, filled once in the constructor. Glyph boxes, paths, image
     * outlines and image pixels are all tested against this one area.
     */
    private final Area _masterRedaction = new Area();
    private final PdfRedactor.RedactionOptions _options;
    /**
     * Clones unredacted image XObjects into the new document. A caller can pass in a shared
     * cloner, otherwise each engine makes its own.
     */
    private final PDFCloneUtility _cloner;
    /**
     * Writer for the new page stream; _cswCurrent returns to it when the last open form is closed.
     */
    private ContentStreamWriter _cswPage;
    /**
     * Target of every writeOperator call. startForm points it at a form's writer and emitForm
     * points it back at the parent's.
     */
    private ContentStreamWriter _cswCurrent;
    /**
     * Forms currently being rewritten, innermost on top; when it is empty the engine is writing
     * page content.
     */
    private final Deque<XForm> _formStack = new ArrayDeque<>();
    /**
     * FIFO of operator names the engine will replay itself while executing a compound operator (TD
     * runs TL and Td). processOperator pops them and lets them through without filtering or
     * writing, so they are not emitted twice. Any other operator arriving while the queue is
     * non-empty throws.
     */
    private final Deque<String> _ignorable = new ArrayDeque<>();
    /**
     * Glyphs recorded by showGlyph during one showText call, rebuilt for every string shown.
     */
    private List <GlyphInfo> _glyphBoxes;
    /**
     * Rebuilt operands for the text operator in progress: strings holding kept glyphs, and numbers
     * standing for advances. Consecutive numbers are merged, so no two numbers sit side by side.
     */
    private Deque <COSBase> _textOperands;
    /**
     * Numbers of the current TJ array in source order, consumed one per applyTextAdjustment call.
     */
    private Deque <COSBase> _adjustments;

    /**
     * Which sequence is open. Path is set by m or re, the text modes and Draw by processOperator,
     * and None after painting or after an operator that is copied or dropped. The callbacks reject
     * calls that do not match it.
     */
    private FilterMode _filterMode = FilterMode.None;
    /**
     * XObject name from the current Do, reset to null for each operator. replaceImage swaps it for
     * a fresh name before the postponed Do is written.
     */
    private String _xoName;
    /**
     * Path under construction; it is replaced by an empty one after every painting, end-path or
     * shading operator.
     */
    private PdfPath2D _currPath = new PdfPath2D();
    /**
     * Path construction operators are never written here; the engine's moveTo/lineTo/... callbacks
     * collect them. Because this set is checked before the paint set, "h" always takes this
     * branch.
     */
    private final HashSet<String> _pathOpers = new HashSet<>(Arrays.asList(
            "c", "h", "l", "m", "re", "sh", "v", "y"));
    /**
     * Painting operators, accepted only while a path is pending ("n" is also allowed without one).
     * Their output comes from the engine's stroke/fill callbacks.
     */
    private final HashSet<String> _paintOpers = new HashSet<>(Arrays.asList(
            "b", "B", "b*", "B*", "f", "F", "f*", "h", "n", "s", "S"));
    /**
     * Clip operators, accepted only while a path is pending; clip() writes them after the path.
     */
    private final HashSet<String> _clipOpers = new HashSet<>(Arrays.asList(
            "W", "W*"));
    /**
     * Operators copied as they are. An operator not matched by any earlier branch and missing from
     * this set is dropped, with only a trace log. The quote operators listed here are caught
     * earlier by the text branches.
     */
    private final HashSet<String> _supportedOpers = new HashSet<>(Arrays.asList(
            "BI", "BT", "BX", "cm", "CS", "cs", "d", "d0", "d1",
            "EI", "ET", "G", "g", "gs", "i",
            "ID", "j", "J", "K", "k", "M", "q", "Q",
            "RG", "rg", "ri", "SC", "sc", "SCN", "scn", "T*", "Tc", "Td", "TD", "Tf",
            "TL", "Tm", "Tr", "Ts", "Tw", "Tz", "w",
            "'", "\""));
    /**
     * Saves not yet matched by restores. processPage writes this many extra "Q" at the end of the
     * page.
     */
    private int graphicsStateStackDepth = 0;
    File _debugDataFolder;

    /**
     * super(page) makes the engine read the source page. Area.add merges the caller's area into
     * this engine's own area.
     */
    private PdfRedactingEngine(PDPage page, AltPdfExtractor.PageHandle apetp, PDDocument newDoc,
            PDFCloneUtility cloner, PDPage newPage, Area redactArea, PdfRedactor.RedactionOptions options)
            throws IOException {
        super(page);
        this._apePage = apetp;
        this._newPage = newPage;
        this._newDoc = newDoc;
        this._options = options;
        _masterRedaction.add(redactArea);
        if (cloner != null) {
            _cloner = cloner;
        } else {
            _cloner = new PDFCloneUtility(_newDoc);
        }
    }

    /**
     * Entry point: builds an engine for one page and runs it. The result is left in newPage's
     * contents and resources, not returned.
     */
    static void getRedactedPage(PDPage originalPage, AltPdfExtractor.PageHandle apeTp,
            PDDocument newDoc, PDFCloneUtility cloner, PDPage newPage, Area redactionShapes,
            PdfRedactor.RedactionOptions options) throws IOException {
        PdfRedactingEngine eng =
                new PdfRedactingEngine(originalPage, apeTp, newDoc, cloner, newPage,
                        redactionShapes, options);
        eng.processPage();
    }

    /**
     * Runs over the page given to the constructor.
     */
    public void processPage() throws IOException {
        processPage(this.getPage());
    }

    @Override
    public void drawImage(PDImage pdimg) throws IOException {
        // super calls this after "Do" on an image XObject or after an inline image. An XObject
        // image is cloned under its original name or replaced under a fresh one, and the "Do" that
        // processOperator writes after super returns names that entry in the new resources.
        AffineTransform at = getCurrentTransform();
        // Keeps the transform in force when the image is drawn; every image is also added to
        // _imageBoxes.
        ImageInfo imgInfo = new ImageInfo(pdimg, at, _xoName);
        _imageBoxes.add(imgInfo);
        // If masterRedaction is empty then:
        // No redaction has been defined but we
        // are still recopying images one by one. This
        // is a non-lossy way to keep their image encoding
        // fidelity.
        if (isRedactedByShape(imgInfo)) {
            BufferedImage bim = null;
            // Covered pixels are painted black in image space. An inline image is then re-emitted
            // as BI/ID/EI, and an XObject is re-encoded under a fresh resource name.
            bim = redactImageAreas(imgInfo);
            if (pdimg instanceof PDInlineImage) {
                LOG.debug("Redacting inline image");
                emitInlineImage(getNewInlineImage(imgInfo, bim));
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Redacting image resource '%s'", _xoName));
                }
                replaceImage(imgInfo, bim);
            }
        } else {
            // Uncovered inline images are rebuilt from their original data, and uncovered XObjects
            // are cloned under their original name.
            if (pdimg instanceof PDInlineImage) {
                emitInlineImage(getNewInlineImage(imgInfo, null));
            } else {
                copyImage(imgInfo);
            }
        }
    }

    @Override
    public void showForm(PDFormXObject form) throws IOException {
        // The writer is redirected before super interprets the form, so the form's operators go
        // into the new form stream. The finally block pops the stack and restores the parent
        // writer even if that content fails.
        startForm(form);
        try {
            super.showForm(form);
        } finally {
            emitForm();
        }
    }

    @Override
    public void clip(int windingRule) throws IOException {
        // The engine calls this on W or W*, after the path is built and before the "n" that ends
        // it. The whole path is written, then the clip operator; the path is kept so that endPath
        // can discard it.
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'clip' outside path sequence");
        }
        AffineTransform at = getCurrentTransform();
        Deque<PdfPath.PdfOperation> dims = _currPath.getPathOperations(at);
        emitOperations(dims);
        if (windingRule == PathIterator.WIND_EVEN_ODD) {
            writeOperator(Operator.getOperator("W*"));
        } else {
            writeOperator(Operator.getOperator("W"));
        }
    }

    @Override
    public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) throws IOException {
        // re op
        _filterMode = FilterMode.Path;
        _currPath.appendRectangle(p0, p1, p2, p3);
    }

    @Override
    public void moveTo(float x, float y) throws IOException {
        // m op
        _filterMode = FilterMode.Path;
        _currPath.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) throws IOException {
        // l op
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'lineto' outside path sequence");
        }
        _currPath.lineTo(x, y);
    }

    @Override
    public void curveTo(float x1, float y1, float x2, float y2, float x3,
            float y3) throws IOException {
        // v | y | c
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'curveto' outside path sequence");
        }
        _currPath.curveTo(x1, y1, x2, y2, x3, y3);
    }

    @Override
    public Point2D getCurrentPoint() throws IOException {
        // The engine asks for this when it builds 'v' and 'y' curves, which start from the current
        // point.
        return _currPath.getCurrentPoint();
    }

    @Override
    public void closePath() throws IOException {
        // h op
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'closepath' outside path sequence");
        }
        _currPath.closePath();
    }

    @Override
    public void endPath() throws IOException {
        // n op
        writeOperator(Operator.getOperator("n"));
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void strokePath() throws IOException {
        // S | s ops
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'stroke' outside path sequence");
        }
        // PdfPath2D produces the operators for the part of the stroke that survives, given the
        // redaction area, the CTM and the current clip.
        Deque<PdfPath.PdfOperation> strokeOps =
                _currPath.getStrokePath(_masterRedaction, getCurrentTransform(), getCurrentClippingPath());
        emitOperations(strokeOps);
        // Resetting here means a second paint operator without a new path fails the Path-mode
        // check.
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void fillPath(int windingRule) throws IOException {
        // f | F | f* ops
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'fill' outside path sequence");
        }
        // The winding rule is passed through so that PdfPath2D emits the matching even-odd or
        // nonzero fill.
        Deque<PdfPath.PdfOperation> fillOps =
                _currPath.getFillPath(windingRule, _masterRedaction, getCurrentTransform(), getCurrentClippingPath());
        emitOperations(fillOps);
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void fillAndStrokePath(int windingRule) throws IOException {
        // B | B* ops
        if (_filterMode != FilterMode.Path) {
            throw new IOException("'fillstroke' outside path sequence");
        }
        // Fill and stroke are built together so that both are cut against the same pending path.
        Deque<PdfPath.PdfOperation> stOps = 
                _currPath.getFillAndStrokePath(windingRule, _masterRedaction, getCurrentTransform(), getCurrentClippingPath());
        emitOperations(stOps);
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void shadingFill(COSName shadingName) throws IOException {
        // sh op
        if (_filterMode != FilterMode.Path) {
            // With no pending path the shading is written unchanged with its resource name;
            // otherwise PdfPath2D builds it from the pending path.
            writeOperator(Operator.getOperator("sh"), shadingName);
        } else {
            Deque<PdfPath.PdfOperation> sfOps = 
                    _currPath.getShadingFillPath(shadingName, _masterRedaction, getCurrentTransform(), getCurrentClippingPath());
            emitOperations(sfOps);
        }
        _currPath = new PdfPath2D();
        _filterMode = FilterMode.None;
    }

    @Override
    public void processPage(PDPage page) throws IOException {
        // The new stream belongs to the destination document; it is Flate-compressed only when the
        // options ask for it.
        PDStream newContent = new PDStream(_newDoc);
        OutputStream os;
        if (_options.compressContentStream) {
            os = newContent.createOutputStream(COSName.FLATE_DECODE);
        } else {
            os = newContent.createOutputStream();
        }
        // Content is parsed only if there is something to redact or hidden image parts must be
        // cleared. Otherwise the decoded page content is copied byte for byte.
        if ( !_masterRedaction.isEmpty() || _options.redactNonVisiblePartsOfImages) {
            // The counter is reset for each run, because the loop below leaves it at -1.
            graphicsStateStackDepth = 0;
            _cswCurrent = _cswPage = new ContentStreamWriter(os);
            super.processPage(page);
            // equalize any unbalanced graphics statements
            while (graphicsStateStackDepth-- > 0) {
                writeOperator(Operator.getOperator("Q"));
            }
        } else {
            // just copy data
            try (InputStream is = page.getContents()) {
                IOUtils.copy(is, os);
            }
        }
        // The stream is closed before it is attached, so compressed data is flushed into the
        // page's stream.
        os.close();
        _newPage.setContents(newContent);
    }

    @Override
    protected void processOperator(Operator op, List<COSBase> operands) throws IOException {
        COSName xo;
        PDXObject xobj;
        boolean filterSackIgnore = false;
        String opstr = op.getName();
        // Operators replayed by the engine must match the queued names exactly and in order. They
        // still go to super, so text state updates, but nothing is written for them.
        if ( !_ignorable.isEmpty()) {
            String expected = _ignorable.remove();
            if (opstr.equals(expected)) {
                filterSackIgnore = true;
            } else {
                throw new IOException("Unexpected operator (not in 'ignore' stack)");
            }
        }
        if (LOG.isTraceEnabled()) {
            String str = PdfBoxUtils.dumpOperation(op, operands);
            LOG.trace("proc: " + str);
        } 
        boolean writesText = false;
        boolean writesOperator = false;
        // Reset for every operator, so a stale name can never reach the postponed Do.
        _xoName = null;
        if ( !filterSackIgnore) {
            // Queued before super runs, because super is what replays the nested operators.
            fillIgnorableQueue(opstr);
            // For each text operator the original is not written. Its strings are rebuilt in
            // showText and its numbers in applyTextAdjustment, and outputText writes the result
            // after super returns.
            if (opstr.equals("TJ")) {
                // initialize to get text strings from operands
                _textOperands = new ArrayDeque<>();
                _adjustments = getAdjustments(operands);
                _filterMode = FilterMode.TJ;
                writesText = true;
            } else if (opstr.equals("Tj")) {
                _textOperands = new ArrayDeque<>();
                _filterMode = FilterMode.Tj;
                writesText = true;
            } else if (opstr.equals("'")) {
                _textOperands = new ArrayDeque<>();
                _filterMode = FilterMode.NLText;
                writesText = true;
            } else if (opstr.equals("\"")) {
                _textOperands = new ArrayDeque<>();
                _filterMode = FilterMode.NLSPText;
                writesText = true;
            } else if (opstr.equals("Do")) {
                _filterMode = FilterMode.None;
                // A Do whose operand is not a name is passed to super without anything being
                // written or checked.
                COSBase b = operands.get(0);
                if (b instanceof COSName) {
                    xo = (COSName) b;
                    _xoName = xo.getName();
                    xobj = getXOResource(xo);
                    if (xobj instanceof PDImageXObject) {
                        // we postpone operator emission
                        // ** BUT ONLY when drawImage() is called does the redaction occur
                        // ** (if at all)
                        writesOperator = true;
                        // Draw mode marks the image sequence; the Do itself is written after
                        // super, using the name drawImage leaves in _xoName.
                        _filterMode = FilterMode.Draw;
                    } else if (xobj instanceof PDFormXObject) {
                        // the form's 'Do' is emitted by emitForm()
                    } else {
                        throw new IOException("XObject type is not supported");
                    }
                }
            // 'begin inline image data' op
            } else if (opstr.equals("BI")) {
                // The BI operator carries the whole inline image; drawImage writes a rebuilt
                // BI/ID/EI, so nothing is written here.
                _filterMode = FilterMode.Draw;
            } else if (_pathOpers.contains(opstr)) {
                // accumulate here. path ops supported by super()
            } else if (_paintOpers.contains(opstr)) {
                // path painting op!
                if (_filterMode == FilterMode.Path) {
                    // home in each painting operator
                } else if (opstr.equals("n") ) {
                    // 'end path' "dud" for clip op
                    // handled by super
                } else {
                    throw new IOException("Paint operator when no path present");
                }
            // 'test clipping path intersection' pseudo-op
            } else if (_clipOpers.contains(opstr)) {
                if (_filterMode == FilterMode.Path) { } // handle by super{} context
                else {
                    throw new IOException("Clip operator when no path present");
                }
            } else {
                // Operators that change state without drawing anything visible are copied, which
                // keeps the engine's state in step with the written stream.
                if (_supportedOpers.contains(opstr)) {
                    // supported ops by us
                    writeOperator(op, operands);
                } else {
                    // trace the ignored operation
                    if (LOG.isTraceEnabled()) {
                        String str = PdfBoxUtils.dumpOperation(op, operands);
                        LOG.trace("discarding: " + str);
                    }
                }
                // Any copied or dropped operator ends whatever path or text sequence was open.
                _filterMode = FilterMode.None;
            }
        }
        // handle operator on super
        super.processOperator(op, operands);
        // emit the filtered text or the postponed operator
        if (writesText) {
            outputText(opstr, operands);
        } else if (writesOperator) {
            writeOperator(op, COSName.getPDFName(_xoName));
        }
    }

    @Override
    protected void showText(byte[] string) throws IOException {
        // Glyphs may only be shown while a text operator is open, because _textOperands is created
        // only then.
        if ( _filterMode == null || _filterMode == FilterMode.None){
            throw new IOException("Unexpected text string rendering");
        }
        // Each string gets a fresh list, so filterGlyphs sees only this string's glyphs.
        _glyphBoxes = new ArrayList<>();
        super.showText(string);
        filterGlyphs();
    }

    @Override
    public void showTextStrings(COSArray array) throws IOException {
        super.showTextStrings(array);
    }

    @Override
    public void showAnnotation(PDAnnotation annotation) throws IOException {
        super.showAnnotation(annotation);
    }

    // invoked for each number in a 'TJ' array to adjust text position
    @Override
    protected void applyTextAdjustment(float tx, float ty) throws IOException {
        // The engine calls this for each number in a TJ array, in order, between the strings.
        if (_filterMode != FilterMode.TJ) {
            throw new IOException("Text adjustment outside a 'TJ' operator?");
        }
        if ( !_adjustments.isEmpty()) {
            // The original number is taken rather than tx, so the written value keeps the source's
            // units. Example: [(A) -100 -50] gives -100 and then a merged -150.
            COSBase c = _adjustments.pop();
            // Lastly added operand
            COSBase d = _textOperands.peekLast();
            // We consolidate consecutive adjustments
            if (d instanceof COSNumber) {
                // A trailing number may also come from redacted glyphs, so it can merge with their
                // advance as well.
                float adj = ((COSNumber) d).floatValue() +
                        ((COSNumber) c).floatValue();
                c = new COSFloat(adj);
                _textOperands.removeLast();
            }
            _textOperands.addLast(c);
            super.applyTextAdjustment(tx, ty);
        } else {
            throw new IOException("Out of adjustments from source");
        }
    }

    @Override
    protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode,
            Vector displacement) throws IOException {
        // Records the glyph's matrix, font, code and advance, so filterGlyphs can test its box and
        // reuse its encoded bytes.
        GlyphInfo gInfo = new GlyphInfo(textRenderingMatrix, font, code, unicode, displacement);
        _glyphBoxes.add(gInfo);
        super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
    }

    @Override
    public void saveGraphicsState() {
        // Counts every save, including those the engine makes itself; pairs that balance leave no
        // trace at the end of the page.
        graphicsStateStackDepth++;
        super.saveGraphicsState();
    }

    @Override
    public void restoreGraphicsState() {
        super.restoreGraphicsState();
        graphicsStateStackDepth--;
    }


/*
 * Below this point: all private ops
 */
    /**
     * Filtering of text, as glyph infos are gathered
     * from TJ, Tj, ', " operands initialized in any
     * of those operators.
     * @throws IOException
     */
    private void filterGlyphs() throws IOException {
        // Each glyph either adds its encoded bytes to the trailing string or becomes a negative TJ
        // number equal to its advance. Example: displacement x 0.5 gives -500, which moves the pen
        // 0.5 × font size just as the glyph did; if -100 already ends the list, the result is
        // -600.
        for (GlyphInfo gInfo : _glyphBoxes) {
            COSBase lastadj = _textOperands.peekLast();
            if (isRedacted(gInfo)) {
                double disp;
                // Vertical writing has a zero x advance, so the y advance is used instead.
                if (gInfo.getDisplacement().getX() != 0) {
                    disp = -gInfo.getDisplacement().getX();
                } else {
                    disp = -gInfo.getDisplacement().getY();
                }
                // multiply by 1000 to convert to text displacement
                disp *= 1000d;
                if (lastadj instanceof COSNumber) {
                    disp += ((COSNumber) lastadj).doubleValue();
                    _textOperands.removeLast();
                }
                // we register a control complement of the glyph widths
                // (as displacement is defined by the glyph ascent/quad,
                // origin positioned on the baseline)
                // cast to float for correct chaining operation
                _textOperands.addLast(new COSFloat((float)disp));
                // Boxes of removed glyphs are kept for drawGlyphBoxes.
                _redactedGlyphBoxes.add((Rectangle2D)gInfo.getBBox().clone());
            } else {
                // Any string at the tail was created by this method, so appending to it in place
                // does not touch the source.
                if (lastadj instanceof COSString) {
                    COSString str = (COSString) lastadj;
                    str.setValue(concat(str.getBytes(), gInfo.getEncoded()));
                } else {
                    COSString str = new COSString(gInfo.getEncoded());
                    _textOperands.addLast(str);
                }
            }
            // Tj, ' and " take a single string, so a second operand (a gap or another string)
            // forces TJ output. Example: (Hello) with "ll" removed gives (He) -1000 (o), assuming
            // each l advances 0.5.
            if (_textOperands.size() > 1) {
                _filterMode = FilterMode.TJ;
            }
        }
    }

    private void outputText(String s, List<COSBase> operands) throws IOException {
        // Numbers are merged as they are added, so at most one sits at the tail. It is kept for
        // its pen advance, which needs a TJ array.
        if (_textOperands.size() > 0 && _textOperands.peekLast() instanceof COSNumber) {
            _filterMode = FilterMode.TJ;
        }
        // With operands left, the switch picks the output form from the mode the original operator
        // set or that filterGlyphs switched to.
        if ( !_textOperands.isEmpty() ) {
            if (null == _filterMode) {
                throw new IOException("Filter mode is null");
            }
            switch (_filterMode) {
                case TJ:        // TJ
                    COSArray array = new COSArray();
                    array.addAll(_textOperands);
                    List<COSBase> operands1 = new ArrayList<>();
                    operands1.add(array);
                    // TJ has no line move, so the move done by ' (and the spacing set by ") is
                    // written as separate operators first, using the original operands.
                    if (s.equals("'"))        { // also perform the 'Td' pending op.
                        writeOperator(Operator.getOperator("T*"));
                    } else if (s.equals("\"")) {
                        writeOperator(Operator.getOperator("Tw"), operands.get(0));
                        writeOperator(Operator.getOperator("Tc"), operands.get(1));
                        writeOperator(Operator.getOperator("T*"));
                    }
                    writeOperator(Operator.getOperator("TJ"), operands1);
                    break;
                case Tj:        // Tj
                    writeOperator(Operator.getOperator("Tj"), new ArrayList<>(
                            _textOperands));
                    break;
                case NLText:        // ' op
                    writeOperator(Operator.getOperator("'"), new ArrayList<>(
                            _textOperands));
                    break;
                case NLSPText:        // " op
                    List<COSBase> newop = new ArrayList<>();
                    newop.add((operands).get(0)); // wc spacing
                    newop.add((operands).get(1)); // char spacing
                    newop.addAll(_textOperands);
                    writeOperator(Operator.getOperator("\""), newop);
                    break;
                default:        // impossible case
                    throw new IOException("Unexpected filter mode while text operands are waiting to be emited");
            }
        } else {
            // this is the case when all glyphs were redacted
            if (s.equals("'")) {
                writeOperator(Operator.getOperator("T*"));
            } else if (s.equals("\"")) {
                writeOperator(Operator.getOperator("Tw"), operands.get(0));
                writeOperator(Operator.getOperator("Tc"), operands.get(1));
                writeOperator(Operator.getOperator("T*"));
            }
        }
    }

    private void emitOperations(final Deque <PdfPath.PdfOperation> ops) throws IOException {
        // Written in the order PdfPath2D returned them, into the current page or form stream.
        for (PdfPath.PdfOperation o : ops) {
            writeOperator(o.operator, o.operands);
        }
    }

    // builds the inline image to emit; bim is null when no redaction applies
    private PDInlineImage getNewInlineImage(ImageInfo imginfo, BufferedImage bim)
            throws IOException {
        if (!(imginfo.img instanceof PDInlineImage)) {
            throw new IOException("Image not instance of PDInlineImage");
        }
        // Parameters are taken from a new dictionary built from the original's entries, so later
        // edits do not change the source image.
        PDInlineImage oldImg = (PDInlineImage) imginfo.img;
        COSBase cosob = oldImg.getCOSObject();
        COSDictionary pars;
        if (cosob instanceof COSDictionary) {
            pars = new COSDictionary((COSDictionary) cosob);
        } else {
            pars = new COSDictionary();
        }
        byte [] outBytes;
        // A redacted 1-bit mask keeps its original parameters, and only its bits are repacked,
        // honouring Decode.
        if (bim != null && PdfBoxUtils.inlineImageIsBinaryMask(pars)) {
            outBytes = encodeInlineBWMaskImg(pars, bim);
            return new PDInlineImage(pars, outBytes, getCurResources());
        } else {
            PDInlineImage inlimg;
            if (bim == null) {
                inlimg = PdfBoxUtils.getInlineImage(imginfo.img, getCurResources());
            } else {
                // A redacted image in any other format is re-encoded from the bitmap, carrying
                // over the flags PdfBoxUtils reads from the old image.
                COSDictionary params = PdfBoxUtils.getInlineImageFlags(oldImg);
                inlimg = PdfBoxUtils.getInlineImage(bim, getCurResources(), params);
            }
            return inlimg;
        }
    }

    private void emitInlineImage(final PDInlineImage img) throws IOException {
        // ContentStreamWriter writes a BI operator as the parameters, ID, the data and EI, so a
        // single token is enough.
        Operator op = Operator.getOperator("BI");
        op.setImageParameters((COSDictionary) img.getCOSObject());
        op.setImageData(img.getData());
        _cswCurrent.writeToken(op);
    }

    private void startForm(PDFormXObject f) throws IOException {
        // The form's Do name is kept; a new form stream is opened and becomes the target of all
        // writes until emitForm.
        XForm xf = new XForm(f, _xoName);
        _formStack.push(xf);
        _cswCurrent = xf.csw;
    }

    private void emitForm() throws IOException {
        XForm xf = _formStack.pop();
        // The writer is restored before the Do is written, so the Do lands in the parent page or
        // form stream.
        if (_formStack.isEmpty()) {
            _cswCurrent = _cswPage;
        } else {
            _cswCurrent = _formStack.peek().csw;
        }
        // Closing finishes the form's (possibly compressed) content before the form is registered.
        xf.os.close();
        // The new form is added to the parent's resources under a name generated with the prefix
        // "Frm", not under the source name.
        COSName xname = putXOResource(xf.f, "Frm");
        writeOperator(Operator.getOperator("Do"), xname);
    }

    private byte[] concat(byte[] a, byte[] b) {
        // When one side is empty the other array itself is returned, with no copy made.
        if (a.length == 0) {
            return b;
        }
        if (b.length == 0) {
            return a;
        }
        byte[] dest = new byte[a.length + b.length];
        System.arraycopy(a, 0, dest, 0, a.length);
        System.arraycopy(b, 0, dest, a.length, b.length);
        return dest;
    }

    private Deque <COSBase> getAdjustments(List <COSBase> operands) throws IOException {
        // TJ must have exactly one array operand. Only its numbers are kept here; its strings are
        // handled by showText.
        if (operands.size() != 1) {
            throw new IOException("'TJ' operands length not 1");
        }
        Deque<COSBase> adjacents = new ArrayDeque<>();
        COSBase base = operands.get(0);
        if ( !(base instanceof COSArray)) {
            throw new IOException("'TJ' operand not an array");
        }
        COSArray ary = (COSArray) base;
        for (Object o : ary) {
            COSBase obj = (COSBase) o;
            if (obj instanceof COSNumber) {
                adjacents.addLast(obj);
            }
        }
        return adjacents;
    }

    private boolean isRedacted(GlyphInfo glInfo) throws IOException {
        // Center inclusion removes a glyph whose box center is inside the area; total inclusion
        // removes it only when the whole box is. A glyph half inside, with its center inside, is
        // removed only in center mode.
        switch (_options.glyphRedactionMatchType) {
            case BoundingBoxCenterInclusion:
                if (_masterRedaction.contains(G2DUtils.getCenter(glInfo.getBBox()))) {
                    return true;
                } else {
                    return false;
                }
            case BoundingBoxTotalInclusion:
                if (_masterRedaction.contains(glInfo.getBBox())) {
                    return true;
                } else {
                    return false;
                }
            default:
                throw new IOException("Unexpected GlyphRedactionMatching value");
        }
    }

    private boolean isRedactedByShape(ImageInfo img) {
        // The pixel rectangle (0,0,w,h) is mapped onto the page to get the image's outline in page
        // space.
        AffineTransform aptr = img.getATForPDFRender();
        Shape bbox = aptr.createTransformedShape(img.bbox);
        Area iark = new Area(bbox);
        // With this option, any part of the outline outside the page box counts as redacted, even
        // with no redaction shapes, so the hidden part gets painted.
        if (_options.redactNonVisiblePartsOfImages) {
            Area intar = (Area) iark.clone();
            Area pgar = new java.awt.geom.Area(PdfBoxUtils.getPageRect(this._newPage.getBBox()));
            intar.subtract(pgar);
            if ( !intar.isEmpty()) {
                // image part lies on invisible page area
                return true;
            }
        }
        iark.intersect(_masterRedaction);
        return ( !iark.isEmpty());
    }

    private void writeOperator(final Operator op, final List<COSBase> operands)
            throws IOException {
        if (operands != null) {
            // A null list writes the operator with no operands.
            writeOperator(op, operands.toArray(new COSBase[0]));
        } else {
            writeOperator(op);
        }
    }

    private void writeOperator(final Operator op, final COSBase... operands)
            throws IOException {
        // PDF operators are postfix, so the operands are written first and the operator last.
        if (operands != null && operands.length > 0) {
            _cswCurrent.writeTokens((Object[]) operands);
        }
        _cswCurrent.writeToken(op);
        if (LOG.isTraceEnabled()) {
            String str = PdfBoxUtils.dumpOperation(op, operands);
            LOG.trace("emit: " + str);
        }
    }

    private List<COSBase> getMatrixOpers(final Matrix mat) {
        // Yields the six numbers a b c d e f in matrix order, as operands for cm.
        COSArray cosAry = mat.toCOSArray();
        List<COSBase> opers = new ArrayList<>(6);
        for (Object o : cosAry) {
            COSBase obj = (COSBase) o;
            opers.add(obj);
        }
        return opers;
    }

    private void fillIgnorableQueue(final String op) {
        // The names must be in the exact order the engine replays them, inner replays included: '
        // runs T*, T* runs Td, then Tj follows.
        if (op.equals("TD")) {
            _ignorable.addLast("TL");
            _ignorable.addLast("Td");
        } else if (op.equals("T*")) {
            _ignorable.addLast("Td");
        } else if (op.equals("'")) {
            _ignorable.addLast("T*");
            _ignorable.addLast("Td");
            _ignorable.addLast("Tj");
        } else if (op.equals("\"")) {
            _ignorable.addLast("Tw");
            _ignorable.addLast("Tc");
            _ignorable.addLast("'");
            _ignorable.addLast("T*");
            _ignorable.addLast("Td");
            _ignorable.addLast("Tj");
        }
    }

    /**
     * XForm stuff
     *
     */
    private class XForm {

        /**
         * f is the form being written; source is the original, which is only read.
         */
        PDFormXObject f;
        PDFormXObject source;
        OutputStream os;
        ContentStreamWriter csw;
        String name;

        /**
         * Bounding box, matrix and resources come from the original. getCurResources reads from
         * source, so resource names added while inside this form are looked up there.
         */
        XForm(PDFormXObject original, String xoName) throws IOException {
            source = original;
            f = new PDFormXObject(_newDoc);
            f.setBBox(source.getBBox());
            f.setMatrix(source.getMatrix().createAffineTransform());
            f.setResources(source.getResources());
            // mandatory
            f.setFormType(1);
            name = xoName;
            PDStream stmOut = f.getContentStream();
            if (_options.compressContentStream) {
                os = stmOut.createOutputStream(COSName.FLATE_DECODE);
            } else {
                os = stmOut.createOutputStream();
            }
            // All operators of this form are written through this writer while the form is on top
            // of the stack.
            csw = new ContentStreamWriter(os);
        }
    }

    /**
     * Helper stuff for drawing objects
     *
     */
    private PDXObject getXOResource(COSName xoname) throws IOException {
        // Looks in the resources the engine is reading, either the source page's or the current
        // source form's.
        PDResources r = this.getResources();
        return r.getXObject(xoname);
    }

    private COSName putXOResource(PDXObject obj, String objCategory) {
        // PDResources.add picks a key that is not yet used with this prefix and returns it.
        PDResources r = this.getCurResources();
        return r.add(obj, objCategory);
    }

    private void copyImage(ImageInfo imginfo) throws IOException {
        //get the name of the image as it appears on the content of the page
        COSName outName = COSName.getPDFName(imginfo.xoname);
        PDXObject obj = getXOResource(outName);
        PDResources r = getCurResources();
        // The clone belongs to the new document, so the destination does not reference objects of
        // the source document.
        COSBase objcl = _cloner.cloneForNewDocument(obj);
        PDXObject objin = PDXObject.createXObject(objcl, r);
        r.put(outName, objin);
    }

    private PDResources getCurResources() {
        PDResources r;
        // Destination resources: the new page at top level, otherwise those of the form on top of
        // the stack.
        if (_formStack.isEmpty()) {
            r = _newPage.getResources();
        } else {
            r = _formStack.peek().source.getResources();
        }
        return r;
    }

    private PDImageXObject getAsImageXO(ImageInfo oldImg, BufferedImage bim) throws IOException {
        PDImageXObject iobj;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The encoder is chosen by bitmap type: 8-bit grey through PdfBoxUtils, 1-bit through
        // CCITT, anything else JPEG if the source was lossy, else lossless.
        int imbImgType = bim.getType();
        switch (imbImgType) {
            case BufferedImage.TYPE_BYTE_GRAY : // grey (8 bit)
                iobj = PdfBoxUtils.createFromGrayImageFix(bim, _newDoc);
                break;
            case BufferedImage.TYPE_BYTE_BINARY : // binary (1 bit): we only handle CCITT images
                iobj = CCITTFactory.createFromImage(_newDoc, bim);
                break;
            default:
                if (PdfBoxUtils.isCompressedLossy(oldImg.img)) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("encoding type %d as JPEG", imbImgType));
                    }
                    // clamp the quality to at most 1.0
                    float qat = Math.min(_options.imageQuality, 1f);
                    iobj = JPEGFactory.createFromImage(_newDoc, bim, qat);
                } else {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("encoding type %d as lossless", imbImgType));
                    }
                    iobj = LosslessFactory.createFromImage(_newDoc, bim);
                }
        }
        // A stencil mask stays a stencil. For image type code 12 a Decode array [1 0] is also set.
        if (oldImg.img.isStencil()) {
            iobj.setStencil(true);
            if (imbImgType == 12) {
                COSArray aries = new COSArray();
                aries.add(COSInteger.ONE);
                aries.add(COSInteger.ZERO);
                iobj.setDecode(aries);
            }
        }
        return iobj;
    }

    private void replaceImage(ImageInfo imginfo, BufferedImage bim) throws IOException {
        PDResources r = getCurResources();
        if (imginfo.img instanceof PDImageXObject) {
            PDImageXObject img = getAsImageXO(imginfo, bim);
            // Added under a fresh name, which the "Do" written after drawImage uses, so other
            // placements of the same source image keep their own entry. The name is free in the
            // source resources too, so a later copy under a source name cannot overwrite it.
            COSName newImgName;
            // Example: if Im1 and Im2 exist in either resource set, the new image is stored as
            // Im3.
            int n = 0;
            do {
                newImgName = COSName.getPDFName("Im" + (++n));
            } while (r.getXObject(newImgName) != null || getResources().getXObject(newImgName) != null);
            r.put(newImgName, img);
            _xoName = newImgName.getName();
        } else {
            throw new IOException("Image not instance of PDImageXObject");
        }
    }

    private byte[] encodeInlineBWMaskImg(COSDictionary pars, BufferedImage bim) throws IOException {
        // No Decode entry means no inversion. A Decode of [1 0] inverts the bit sense, and any
        // array not of size 2 throws.
        boolean mustinvert = false;
        // map Decode key -> {1.0, 0.0} to one bit per pixel data buffer
        COSBase obb = pars.getDictionaryObject(COSName.D, COSName.DECODE);
        if (obb != null && obb instanceof COSArray) {
            COSArray imDecode = (COSArray) obb;
            int size = imDecode.size();
            if (size != 2) {
                throw new IOException("Decode array not of size 2");
            }
            int n = imDecode.getInt(0);
            int m = imDecode.getInt(1);
            mustinvert = (n == 1 && m == 0);
        }
        return PdfBoxUtils.getBytesFromBWImage(bim, mustinvert);
    }

    private AffineTransform getCurrentTransform() {
        // The CTM in force now, as an AWT transform.
        return this.getGraphicsState().getCurrentTransformationMatrix().createAffineTransform();
    }

    private Area getCurrentClippingPath() {
        // The clip area from the current graphics state; it is passed to PdfPath2D with each
        // paint.
        return this.getGraphicsState().getCurrentClippingPath();
    }

    @SuppressWarnings("unused")
    private Stroke getCurrentStroke() {
        float lineWidth = getGraphicsState().getLineWidth();
        int lineCap = getGraphicsState().getLineCap();
        return new BasicStroke(lineWidth);
    }

    @SuppressWarnings("unused")
    private BufferedImage getPageImage() {
        // Blank white RGB canvas sized to the new page's box, with each size truncated to whole
        // units.
        PDRectangle r = _newPage.getBBox();
        int w = (int) r.getWidth();
        int h = (int) r.getHeight();
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return bi;
    }

    private BufferedImage redactImageAreas(ImageInfo imginfo) throws IOException {
        BufferedImage bim;
        // JPX grey and binary images are decoded by the page handle from the image size and stream
        // length. All others are decoded by PdfBoxUtils.
        if (PdfBoxUtils.isJPXGrey_BuggyDecoder(imginfo.img)) {
            try {
                bim = _apePage.getJPXGrayscaleImage(imginfo.img.getWidth(), 
                        imginfo.img.getHeight(), imginfo.dataLength);
            } catch (PDFiumLibrary.PDFiumLibraryException ex) {
                throw new IOException(ex);
            }
        } else if (PdfBoxUtils.isBinaryImage(imginfo.img)) {
            try {
                bim = _apePage.getBinaryImage(imginfo.img.getWidth(), 
                        imginfo.img.getHeight(), imginfo.dataLength);
            } catch (PDFiumLibrary.PDFiumLibraryException ex) {
                throw new IOException(ex);
            }
        } else {
            bim = PdfBoxUtils.getImage(imginfo.img);
        }
        Graphics2D g = bim.createGraphics();
        // A half-unit shift is combined with the image-to-page transform; its inverse is set on
        // the Graphics2D so that filling page-space shapes paints pixels.
        AffineTransform xat = AffineTransform.getTranslateInstance(-0.5d, -0.5d);
        AffineTransform iatat = imginfo.getATForPDFRender(bim.getWidth(), bim.getHeight());
        xat.concatenate(iatat);
        g.setColor(Color.BLACK);
        try {
            // draw masks on image coordinates
            AffineTransform gat = xat.createInverse();
            g.transform(gat);
            // area originally on page coordinates
            g.fill(_masterRedaction);
            if (_options.redactNonVisiblePartsOfImages) {
                // area originally on page coordinates
                Shape ishp = xat.createTransformedShape(imginfo.bbox);
                java.awt.geom.Area intArea = new java.awt.geom.Area(ishp);
                // avoid a rigor situation where an image touches 
                // an edge of the mediabox
                PDRectangle brect = _newPage.getBBox();
                Rectangle2D.Double pgrect = PdfBoxUtils.getPageRect(brect);
                double sx = xat.getScaleX();
                double sy = xat.getScaleY();
                // The page box is widened by one pixel's extent along each axis (when the image is
                // not rotated), toward the right and top. Example: scaleX 0.24 adds 0.24 to the
                // width.
                pgrect.width += Math.abs(sx);
                pgrect.height += Math.abs(sy);
                Area pgin = new Area(pgrect);
                intArea.subtract(pgin);
                if ( !intArea.isEmpty()) {
                    // this func uses the transform on the Grpahics2D obj
                    g.fill(intArea);
                }
            }
        } catch (NoninvertibleTransformException ex1) {
            // The inverse fails when the image transform is singular, for example when the CTM
            // collapses the image to a line.
            throw new IOException("Unable to map redaction to image", ex1);
        }
        g.dispose();
        return bim;
    }

    @SuppressWarnings("unused")
    private void saveAsPNG(File f, BufferedImage bi) throws FileNotFoundException, IOException {
        // Writes the bitmap to a PNG file through JAI's encode operation.
        FileOutputStream stream = new FileOutputStream(f);
        JAI.create("encode", bi, stream, "PNG");
        stream.close();
    }

    @Deprecated
    private static void drawArea(final Area ra, final PDPageContentStream cstream)
            throws IOException {
        // Outlines an area in red on a content stream. Segments are collected first, then written,
        // so that path iteration and writing do not interleave.
        cstream.saveGraphicsState();
        cstream.setLineWidth(1f);
        cstream.setStrokingColor(Color.RED);
        // we'll draw the paths in 2 iterations, as we can't intermix
        // our drawing conversion process with the path iteration
        // process.
        java.awt.geom.PathIterator pit = ra.getPathIterator(null);
        List<Map.Entry<Integer, double[]>> segs = new ArrayList<>();
        while ( !pit.isDone()) {
            double[] coords = new double[6];
            int cPar = pit.currentSegment(coords);
            segs.add(new AbstractMap.SimpleEntry<>(cPar, coords));
            pit.next();
        }
        for (Map.Entry<Integer, double[]> e : segs) {
            int seg = e.getKey();
            double[] coords = e.getValue();
            switch (seg) {
                case java.awt.geom.PathIterator.SEG_MOVETO:
                    cstream.moveTo((float) coords[0], (float) coords[1]);
                    break;
                case java.awt.geom.PathIterator.SEG_LINETO:
                    cstream.lineTo((float) coords[0], (float) coords[1]);
                    break;
                case java.awt.geom.PathIterator.SEG_CLOSE:
                    // Each closed subpath is stroked as soon as it closes.
                    cstream.closeAndStroke();
                    break;
                case java.awt.geom.PathIterator.SEG_CUBICTO:
                    cstream.curveTo((float) coords[0], (float) coords[1],
                            (float) coords[2], (float) coords[3],
                            (float) coords[4], (float) coords[5]);
                    break;
                default:
                    break;
            }
        }
        cstream.restoreGraphicsState();
    }

    /**
     * Every image seen by drawImage, kept for drawImageRects.
     */
    private final List<ImageInfo> _imageBoxes = new ArrayList<>();

    /**
     * Captures one image draw: its pixel rectangle, the CTM at draw time, the image, its resource
     * name and its stream length.
     */
    private class ImageInfo {

        /**
         * Rectangle in pixel units, from (0,0) to (width,height).
         */
        Rectangle2D.Float bbox;
        AffineTransform iato;
        PDImage img;
        String xoname;
        int dataLength;

        private ImageInfo(PDImage img, AffineTransform at, String name) {
            int w = img.getWidth();
            int h = img.getHeight();
            bbox = new Rectangle2D.Float(0f, 0f, w, h);
            // The constructor copies the CTM, so later changes to the graphics state do not alter
            // it.
            iato = new AffineTransform(at);
            this.img = img;
            this.xoname = name;
            COSDictionary cosd = (COSDictionary) this.img.getCOSObject();
            // The stream /Length, which the page handle's decoders use for JPX grey and binary
            // images.
            this.dataLength = cosd.getInt(COSName.LENGTH);
        }

        private AffineTransform getATForPDFRender() {
            // Uses the image's own pixel size; redactImageAreas passes the decoded bitmap's size
            // instead.
            return this.getATForPDFRender(img.getWidth(), img.getHeight());
        }

        private AffineTransform getATForPDFRender(int iw, int ih) {
            double cx = iato.getTranslateX();
            double cy = iato.getTranslateY();
            PDRectangle r = getCurrentPage().getBBox();
            // Maps pixels to page space, measured from the page box's lower-left corner. Example
            // with iw=100, ih=50: pixel (0,0), the top-left, goes to unit point (0,1) before the
            // CTM; pixel (100,50) goes to (1,0).
            AffineTransform at = AffineTransform.getTranslateInstance(-r.getLowerLeftX(),
                    -r.getLowerLeftY());
            at.concatenate(iato);
            // The y flip turns image rows, which count downward, into PDF's upward unit square.
            at.scale(1d / iw, -1d / ih);
            at.translate(0d, -ih);
            return at;
        }
    }

    @Deprecated
    private void drawImageRects() throws IOException {
        // Appends a magenta outline around each drawn image to the new page, then red outlines of
        // each image's parts outside the redaction area.
        PDPageContentStream cstream = new PDPageContentStream(_newDoc, _newPage, PDPageContentStream.AppendMode.APPEND, _options.compressContentStream);
        for (final ImageInfo ii : _imageBoxes) {
            cstream.saveGraphicsState();
            AffineTransform at = ii.getATForPDFRender();
            Rectangle2D.Float r = ii.bbox;
            cstream.transform(new Matrix(at));
            cstream.setLineWidth(1f);
            cstream.setStrokingColor(Color.MAGENTA);
            cstream.addRect(r.x, r.y, r.width, r.height);
            cstream.stroke();
            cstream.restoreGraphicsState();
        }
        for (final ImageInfo ii : _imageBoxes) {
            AffineTransform at = ii.getATForPDFRender();
            Shape iark = at.createTransformedShape(ii.bbox);
            java.awt.geom.Area ra = new Area(iark);
            ra.subtract(_masterRedaction);
            if ( !ra.isEmpty()) {
                cstream.saveGraphicsState();
                drawArea(ra, cstream);
                cstream.restoreGraphicsState();
            }
        }
        cstream.close();
    }

    /**
     * Boxes of removed glyphs, filled by filterGlyphs.
     */
    private final List<Rectangle2D> _redactedGlyphBoxes = new ArrayList<>();

    @Deprecated
    private void drawGlyphBoxes() throws IOException {
        // Appends an orange box with a red crosshair at each removed glyph's center to the new
        // page.
        PDPageContentStream cstream =
                new PDPageContentStream(_newDoc, _newPage,
                        PDPageContentStream.AppendMode.APPEND, _options.compressContentStream);
        cstream.saveGraphicsState();
        for (Rectangle2D r : _redactedGlyphBoxes) {
            PdfBoxUtils.paintRect(r, 0.25f, Color.ORANGE, cstream);
            PdfBoxUtils.paintXHair(G2DUtils.getCenter(r), 0.1f, 1f, Color.RED, cstream);
        }
        cstream.restoreGraphicsState();
        cstream.close();
    }

    @Deprecated
    private static String getATdescr(AffineTransform at) {
        // One-line summary of a transform; it is reported invertible when the determinant is
        // non-zero.
        return String.format("Trans: %f/%f Scale: %f/%f Shear: %f/%f Invertible: %b",
                new Object[]{at.getTranslateX(), at.getTranslateY(),
                    at.getScaleX(), at.getScaleY(), at.getShearX(), at.getShearY(),
                    (at.getDeterminant() != 0.0d)
                });
    }
}
