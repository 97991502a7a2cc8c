/*
 * Wraps a loaded PowerPoint Presentation behind the DocumentProcessor interface. It counts slides,
 * saves the whole deck as PDF, and turns single slides or runs of thumbnails into
 * PageRenditionBundle objects. The file constructor defers loading to init(), which every public
 * method calls first. The stream constructor loads at once, so init() then returns early and _file
 * is never read. Rendering runs renderThumbnails → renderThumbnail or renderPage →
 * getDocPageImageDpi → render, drawing the slide with Graphics2D into a BufferedImage and then
 * optionally reducing its colors. All slides share one size, _ptDims in points, read at load time.
 */
package daltetec.msoffice;

import com.aspose.slides.ISlide;
import com.aspose.slides.LoadOptions;
import com.aspose.slides.NotesCommentsLayoutingOptions;
import com.aspose.slides.PdfOptions;
import com.aspose.slides.Presentation;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

class MSPowerPointProcessor implements DocumentProcessor {
    // static
    private static final Logger LOG =
            LogManager.getLogger(MSPowerPointProcessor.class);


    // fields
    private File _file;
    /**
     * Kept so the deferred load in init() can still apply it; on the stream path preInit assigns
     * it just before loading.
     */
    private String _password;
    /**
     * Only used to stamp each RenditionInfo built by getRenditionInfos.
     */
    private FileType _ft;
    /**
     * Set true only after a load succeeds, so a failed init() leaves it false and the next public
     * call tries to load again.
     */
    private boolean _inited;
    private Presentation _doc;
    /**
     * Presentation-wide slide size in points; getRenditionInfos divides it by 72 to get inches,
     * and the resolution helpers size images from it.
     */
    private Dimension2D _ptDims;



    // constructor
    MSPowerPointProcessor(File file, String password, FileType ft) {
        _file = file;
        _password = password;
        _ft = ft;
    }

    /**
     * Loads eagerly, so a load failure escapes from the constructor instead of from the first
     * method call.
     */
    MSPowerPointProcessor(InputStream stream, String password, FileType ft) throws DocumentProcessingException {
        _ft = ft;
        preInit(stream, password);
    }


    // initialize
    private void init() throws DocumentProcessingException {
        // Makes init() idempotent; every public method calls it before touching _doc.
        if (_inited)
            return;

        try {
            LoadOptions lo = new LoadOptions();
            lo.setPassword(_password);
            // Reached only for the file constructor, because the stream constructor has already
            // set _inited.
            _doc = new Presentation(_file.getAbsolutePath(), lo);

            // page dimensions in points
            _ptDims = _doc.getSlideSize().getSize();

        } catch (Exception e) {
            // Any failure, checked or runtime, during loading or size reading is wrapped with the
            // same message and kept as cause.
            throw new DocumentProcessingException(messages[2], e);
        }

        _inited = true;
    }

    private void preInit(InputStream stream, String password) throws DocumentProcessingException {
        try {
            _password = password;
            LoadOptions lo = new LoadOptions();
            lo.setPassword(_password);
            _doc = new Presentation(stream, lo);

            // page dimensions in points
            _ptDims = _doc.getSlideSize().getSize();

        } catch (Exception e) {
            throw new DocumentProcessingException(messages[1], e);
        }

        _inited = true;
    }

    @Override
    public int getPageCount() throws DocumentProcessingException {
        init();
        return _doc.getSlides().size();
    }


    @Override
    public int toPDF(File targetFile) throws DocumentProcessingException {
        init();
        PdfOptions opts = new PdfOptions();
        opts.setCompliance(1);
        opts.setJpegQuality((byte) 90);
        try {
            _doc.save(targetFile.getAbsolutePath(), 1, opts);
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        // The result is the slide count read after saving.
        return _doc.getSlides().size();
    }

    @Override
    public void toPDFPage(File targetFile, int pageIndex) throws DocumentProcessingException {
        // Always throws the unchecked UnsupportedOperationException, not
        // DocumentProcessingException, so callers catching only the latter will see it propagate.
        throw new UnsupportedOperationException(messages[4]);
    }


    @Override
    public PageRenditionBundle renderPage(int pageIndex, int render_dpi, int maxResult, ColorReduceMode reduceTo) throws DocumentProcessingException {

        init();
        if (!pageExists(pageIndex))
            return new PageRenditionBundle(); // pageIndex out of range, no exception

        // Every slide's info carries the same inch size; withDpi attaches the requested resolution
        // so calcWidth and calcHeight can give the pixel size at render_dpi.
        RenditionInfo ri = getRenditionInfos().get(pageIndex).withDpi(render_dpi, render_dpi);

        int w1 = ri.calcWidth(render_dpi);
        int h1 = ri.calcHeight(render_dpi);

        // check max size
        if ((0 < maxResult) && (w1 > maxResult || h1 > maxResult)) {
            // sub-sample, override render_dpi
            double subsample_dpi = ConvUtils.getResForSize(_ptDims, maxResult);
            // The int cast truncates the replacement resolution, e.g. 95.8 becomes 95, whereas
            // renderThumbnail rounds the same kind of value to 96.
            return getDocPageImageDpi(pageIndex, (int) subsample_dpi, reduceTo);
        }

        // Reached when maxResult is zero or negative, or when both sides fit within it.
        return getDocPageImageDpi(pageIndex, render_dpi, reduceTo);
    }

    @Override
    public PageRenditionBundle renderThumbnail(int pageIndex, int maxResult) throws DocumentProcessingException {
        init();
        // Unlike renderPage, the resolution always comes from maxResult whether or not the slide
        // would fit, and the result is always full color.
        float subsample_dpi = ConvUtils.getResForSize(_ptDims, maxResult);
        return getDocPageImageDpi(pageIndex, Math.round(subsample_dpi), ColorReduceMode.COLOR);
    }

    // render thumbnails of all or selected pages
    @Override
    public boolean renderThumbnails(DocProcessor.RenditionStream stream, int maxResult, int[] pages) throws DocumentProcessingException {
        init();
        // Stays true for an empty selection or when every post is accepted; a false from
        // postRendition ends the loop and becomes the result.
        boolean running = true;

        int[] sel_pages = null;

        // Null and empty both select every slide from 0 to count-1; a given array is used as is,
        // so duplicates render twice and indices past the last slide yield empty bundles.
        if (pages == null || pages.length == 0)
            // go all pages
            sel_pages = getAllPages();
        else
            sel_pages = pages;


        for (int p : sel_pages) {
            PageRenditionBundle prb = renderThumbnail(p, maxResult);
            running = stream.postRendition(p, prb);

            if (!running)
                break;
        }

        return running;
    }


    @Override
    public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException {
        init();
        int pageCount = _doc.getSlides().size();

        List<RenditionInfo> sizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            // Position arguments are zero and the size goes from points to inches at 72 points per
            // inch, e.g. a 720 × 540 pt slide gives 10 × 7.5 in; all entries are identical because
            // the size is presentation-wide.
            RenditionInfo ri = new RenditionInfo(0, 0, _ptDims.getWidth() / 72.0, _ptDims.getHeight() / 72.0);
            ri.setFileType(_ft);
            sizes.add(ri);
        }

        // A new list is built on each call, so callers may change it freely.
        return sizes;
    }


    private PageRenditionBundle getDocPageImageDpi(int pageIndex, int dpi, ColorReduceMode reduceTo) throws DocumentProcessingException {

        if (!pageExists(pageIndex))
            return new PageRenditionBundle(); // pageIndex out of range, no exception

        ISlide slide = _doc.getSlides().get_Item(pageIndex);
        // Read again instead of using _ptDims; both come from the same presentation, so the values
        // agree.
        Dimension2D pageSize = _doc.getSlideSize().getSize();
        double ptWidth = pageSize.getWidth();
        double ptHeight = pageSize.getHeight();

        int w = ConvUtils.ptsToPixels(ptWidth, dpi);
        int h = ConvUtils.ptsToPixels(ptHeight, dpi);
        // The buffer is always created as full color; any reduction works afterwards on the
        // finished raster.
        BufferedImage pageImg = new BufferedImage(w, h, DocProcessor.getBIType(ColorReduceMode.COLOR));

        render(slide, pageImg);

        // Reduction is skipped for COLOR and NONE, so those modes return the rendered image
        // itself.
        BufferedImage finalRendering = pageImg;
        // converting color
        if (reduceTo != ColorReduceMode.COLOR && reduceTo != ColorReduceMode.NONE)
            finalRendering = ConvUtils.reduceColorImageTo(pageImg, reduceTo, false);

        // The bundle records the dpi actually used, which may be the subsampled value chosen by
        // the caller.
        return new PageRenditionBundle(finalRendering, dpi);
    }

    private static void render(ISlide slide, BufferedImage imgDest) {
        NotesCommentsLayoutingOptions commentsLayoutingOptions = new NotesCommentsLayoutingOptions();

        Graphics2D graphics = imgDest.createGraphics();

        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setBackground(Color.WHITE);
        // Filling the whole raster white first keeps areas the slide leaves unpainted from showing
        // the image's initial zero-valued pixels.
        graphics.clearRect(0, 0, imgDest.getWidth(), imgDest.getHeight());

        // Scales the slide to the full pixel size of the target image.
        slide.renderToGraphics(commentsLayoutingOptions, graphics, imgDest.getWidth(), imgDest.getHeight());
        // Releases the graphics context; the drawing stays in the image.
        graphics.dispose();
    }

    private int[] getAllPages() throws DocumentProcessingException {
        int pageCount = 0;
        try {
            // A failure reading the count gets its own message; a count of zero yields an empty
            // array.
            pageCount = _doc.getSlides().size();
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[3], e);
        }
        return IntStream.range(0, pageCount).toArray();
    }

    private boolean pageExists(int pageIndex) {
        try {
            // Compares against the live slide count, so an index equal to the count is already out
            // of range.
            return pageIndex < _doc.getSlides().size();
        } catch (UnsupportedOperationException e) {
            throw e;
        }
    }

    /**
     * Built once during class initialization; indices 0 to 4 serve toPDF, preInit, init,
     * getAllPages and toPDFPage in that order.
     */
    private static final String[] messages = decodeMessages();

    // messages are stored scrambled: each blob holds length-prefixed segments, XOR-ed with a repeating key
    private static String[] decodeMessages() {
        String[] blobs = { "", "" };
        // Only the first segment length of each blob is given here; later lengths are read from
        // the blob itself.
        char[] firstLengths = { '\u001b', '%' };
        String[] result = new String[5];
        int count = 0;
        // Each blob is cut in sequence: take len chars, then the next char, if any, gives the
        // length of the following segment. For example, a first length of 3 and a fourth char of
        // value 2 yield chars 0–2 and 4–5 as two messages.
        for (int b = 0; b < blobs.length; b++) {
            String blob = blobs[b];
            int len = firstLengths[b];
            int pos = 0;
            while (true) {
                // count runs on across both blobs, so the second blob's messages continue the
                // numbering after the first's, within the five slots of result.
                result[count++] = unscramble(blob.substring(pos, pos + len));
                pos += len;
                if (pos >= blob.length())
                    break;
                len = blob.charAt(pos);
                pos++;
            }
        }
        return result;
    }

    /**
     * Each char is XOR-ed with a key picked by its position modulo 7, so the key pattern repeats
     * every seven chars, and applying it twice gives back the input.
     */
    private static String unscramble(String segment) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 7) {
                case 0:
                    k = 82;
                    break;
                case 1:
                    k = 66;
                    break;
                case 2:
                    k = 94;
                    break;
                case 3:
                    k = 39;
                    break;
                case 4:
                    k = 3;
                    break;
                case 5:
                    k = 43;
                    break;
                default:
                    k = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        // Interned so each decoded text is shared through the string pool.
        return new String(chars).intern();
    }

}
