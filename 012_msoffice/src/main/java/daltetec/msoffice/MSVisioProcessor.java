/*
 * Wraps a Diagram behind the DocumentProcessor interface. It counts pages, exports all pages or
 * one page to PDF, and renders pages or thumbnails into PageRenditionBundle objects. The file
 * constructor defers loading to init(), which each public method calls first, while the stream
 * constructor loads at once; both paths cache the page count in _pageCount through readstuff().
 * Pages may differ in size, so getRenditionInfos derives and caches a RenditionInfo per page from
 * width, height and scale, and renderPage uses it to choose a resolution. Pages are rasterized by
 * saving one page as an image into memory, decoding it with ImageIO and optionally reducing color,
 * and failed PDF exports delete their target file.
 */
package daltetec.msoffice;

import com.aspose.diagram.Diagram;
import com.aspose.diagram.DoubleValue;
import com.aspose.diagram.ImageSaveOptions;
import com.aspose.diagram.LoadOptions;
import com.aspose.diagram.PageProps;
import com.aspose.diagram.PdfSaveOptions;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;

class MSVisioProcessor implements DocumentProcessor {
    // static
    private static final Logger LOG =
            LogManager.getLogger(MSVisioProcessor.class);


    // fields
    private File _file;
    /**
     * Picks the load format in init() through ConvUtils.lfFromFileType and is stamped onto each
     * RenditionInfo.
     */
    private FileType _ft;
    /**
     * Set only after a successful load, so a failed init() is retried on the next call.
     */
    private boolean _inited;
    private Diagram _doc;
    /**
     * Page count captured at load time; getAllPages, toPDF, toPDFPage and getDocPageImageDpi rely
     * on it, while getPageCount and pageExists query the diagram again.
     */
    private int _pageCount;
    /**
     * Null until the first getRenditionInfos call fills it; only copies are ever returned.
     */
    private ArrayList<RenditionInfo> _sizes; // Dim of all pages in inch


    // constructor
    public MSVisioProcessor(File file, FileType ft) {
        _file = file;
        _ft = ft;
    }

    /**
     * No LoadOptions are built from ft on this path; ft is kept only for the RenditionInfo
     * objects.
     */
    public MSVisioProcessor(InputStream stream, FileType ft) throws DocumentProcessingException {
        _ft = ft;
        preInit(stream);
    }

    // initialize
    private void init() throws DocumentProcessingException {
        if (_inited)
            return;

        try {
            // The load format is derived from _ft, the file type given to the constructor.
            LoadOptions lo = new LoadOptions(ConvUtils.lfFromFileType(_ft));
            _doc = new Diagram(_file.getAbsolutePath(), lo);
            // Must run after _doc is assigned, since it reads the page count from the loaded
            // diagram.
            readstuff();

        } catch (Exception e) {
            // Any exception from loading or counting is wrapped with one message and kept as
            // cause; _inited stays false.
            throw new DocumentProcessingException(messages[1], e);
        }

        _inited = true;
    }

    private void preInit(InputStream stream) throws DocumentProcessingException {
        try {
            _doc = new Diagram(stream);
            readstuff();

        } catch (Exception e) {
            throw new DocumentProcessingException(messages[2], e);
        }

        _inited = true;
    }

    private void readstuff() throws Exception {
        _pageCount = _doc.getPages().getCount();
    }

    @Override
    public int getPageCount() throws DocumentProcessingException {
        init();
        return _doc.getPages().getCount();
    }


    @Override
    public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException {
        init();

        // Lazy cache built once per processor, one getRendInfo result per page in page order, so
        // list index equals page index.
        if (_sizes == null) {
            // _pageCount only sets the initial capacity; the loop bound is the live page count.
            _sizes = new ArrayList<>(_pageCount);

            // determine for all pages page information
            int pageCount = _doc.getPages().getCount();
            for (int i = 0; i < pageCount; i++) {
                RenditionInfo rendInfo = getRendInfo(i);
                _sizes.add(rendInfo);
            }
        }

        // return defensive copy
        return new ArrayList<>(_sizes);
    }


    @Override
    public int toPDF(File targetFile) throws DocumentProcessingException {
        init();
        try {
            // The nested try gives the outer handler one exception type: the inner catch wraps any
            // failure, and the outer catch removes a partial target file before rethrowing the
            // same exception.
            try {
                com.aspose.diagram.PdfSaveOptions vso = new PdfSaveOptions();

                vso.setSaveFormat(8);
                vso.setCompliance(2);

                _doc.save(targetFile.getAbsolutePath(), vso);

            } catch (Exception e) {
                throw new DocumentProcessingException(messages[5], e);
            }

            // Returns the load-time page count, not a count read from the written file.
            return _pageCount;
        } catch (DocumentProcessingException e) {
            // remove a partially written file
            if (targetFile.exists())
                targetFile.delete();
            throw e;
        }
    }

    @Override
    public void toPDFPage(File targetFile, int pageIndex) throws DocumentProcessingException {
        init();
        // Fails fast before any file is touched, with the index appended to the message; e.g.
        // index 3 in a three-page diagram is rejected.
        if (pageIndex >= _pageCount)
            throw new DocumentProcessingException(messages[4] + pageIndex);

        try {
            try {
                com.aspose.diagram.PdfSaveOptions vso = new PdfSaveOptions();

                vso.setSaveFormat(8);
                vso.setCompliance(2);
                // Limits the export to exactly the one zero-based page requested.
                vso.setPageIndex(pageIndex);
                vso.setPageCount(1);

                _doc.save(targetFile.getAbsolutePath(), vso);
            } catch (Exception e) {
                throw new DocumentProcessingException(messages[0], e);
            }
        } catch (DocumentProcessingException e) {
            // remove a partially written file
            if (targetFile.exists())
                targetFile.delete();
            throw e;
        }
    }


    // render thumbnails of all or selected pages
    @Override
    public boolean renderThumbnails(DocProcessor.RenditionStream stream, int maxResult, int[] pages)
            throws DocumentProcessingException {
        init();
        boolean running = true;

        int[] sel_pages;

        // Null and empty both select pages 0 to _pageCount-1; a given array is used as is, so
        // duplicates render twice.
        if (pages == null || pages.length == 0)
            // go all pages
            sel_pages = getAllPages();
        else
            sel_pages = pages;


        for (int p : sel_pages) {
            PageRenditionBundle prb = renderThumbnail(p, maxResult);
            // Each bundle is handed to the stream right after rendering; a false return stops
            // further rendering and becomes the method's result.
            running = stream.postRendition(p, prb);

            if (!running)
                break;
        }

        return running;
    }


    @Override
    public PageRenditionBundle renderPage(int pageIndex, int render_dpi, int maxResult, ColorReduceMode reduceTo) throws DocumentProcessingException {

        init();
        if (!pageExists(pageIndex))
            return new PageRenditionBundle(); // pageIndex out of range, no exception

        // Uses the cached info for this page, so its own size and scale decide the pixel size at
        // render_dpi.
        RenditionInfo ri = getRenditionInfos().get(pageIndex).withDpi(render_dpi, render_dpi);

        int w1 = ri.calcWidth(render_dpi);
        int h1 = ri.calcHeight(render_dpi);

        // check max size
        if ((0 < maxResult) && (w1 > maxResult || h1 > maxResult)) {
            // sub-sample, override render_dpi
            double subsample_dpi = DiagramUtils.getResForSize(ri, maxResult);

            // The resolution comes from this page's RenditionInfo rather than a shared size; the
            // int cast truncates, e.g. 72.9 becomes 72, before the value widens back to float.
            return getDocPageImageDpi(pageIndex, (int) subsample_dpi, reduceTo);
        }

        // Used when maxResult is not positive or the page fits at render_dpi.
        return getDocPageImageDpi(pageIndex, render_dpi, reduceTo);
    }

    @Override
    public PageRenditionBundle renderThumbnail(int pageIndex, int maxResult) throws DocumentProcessingException {
        init();
        // Reads the page properties directly instead of from the cache, and passes the float
        // resolution on without rounding.
        RenditionInfo rri = getRendInfo(pageIndex);

        // adjust dpi
        float subsample_dpi = DiagramUtils.getResForSize(rri, maxResult);

        return getDocPageImageDpi(pageIndex, subsample_dpi, ColorReduceMode.COLOR);
    }


    /**
     * @param pageIndex the page to render to image
     * @param resolution is pixel/inch
     * @param reduceTo color reduction applied to the rendered image
     * @return the rendered page, or an empty bundle if the page does not exist
     * @throws DocumentProcessingException if rendering fails
     */
    private PageRenditionBundle getDocPageImageDpi(int pageIndex, float resolution, ColorReduceMode reduceTo) throws DocumentProcessingException {

        // Checked against the load-time count; out-of-range indices give an empty bundle instead
        // of an exception.
        if (pageIndex >= _pageCount) {
            return new PageRenditionBundle();
        }
        BufferedImage reducedImage;
        try {

            BufferedImage pageImg = null;


            // Rendering goes through an in-memory image file: the page is saved into this buffer,
            // then decoded back into a BufferedImage.
            ByteArrayOutputStream bufferedImage = new ByteArrayOutputStream();

            ImageSaveOptions iso = new ImageSaveOptions(5);

            // set page resolution
            iso.setResolution(resolution);

            // One-page window starting at pageIndex.
            iso.setPageIndex(pageIndex);
            iso.setPageCount(1);


            _doc.save(bufferedImage, iso);
            pageImg = ImageIO.read(new ByteArrayInputStream(bufferedImage.toByteArray()));

            reducedImage = reduceColor(pageImg, reduceTo);

        } catch (Exception e) {
            // Failures in saving, decoding and color reduction all come out as one wrapped
            // exception.
            throw new DocumentProcessingException(messages[3], e);
        }

        // The bundle keeps the float resolution used for rendering.
        return new PageRenditionBundle(reducedImage, resolution);
    }

    private BufferedImage reduceColor(BufferedImage pageImg, ColorReduceMode reduceTo) {
        BufferedImage reducedImage = pageImg;
        // Only GRAY and the two binary modes change the image; COLOR, NONE and any other mode
        // return the input unchanged.
        switch (reduceTo) {
            case GRAY:
                reducedImage = ImageUtils.convertToGrayScale(pageImg);
                break;
            case BINARY_WITHOUT_DITHERING:
                reducedImage = ImageUtils.convertToBinary(pageImg);
                break;
            case BINARY_WITH_DITHERING:
                reducedImage = ImageUtils.convertToBinaryDithering(pageImg);
                break;
            default:
                break;
        }
        return reducedImage;
    }

    private RenditionInfo getRendInfo(int pageIndex) {
        PageProps pp = _doc.getPages().get(pageIndex).getPageSheet().getPageProps();

        DoubleValue dvw = pp.getPageWidth();
        DoubleValue dvh = pp.getPageHeight();

        DoubleValue dvps = pp.getPageScale();
        DoubleValue dvds = pp.getDrawingScale();

        // Physical size is page size times page scale over drawing scale; e.g. width 11 with page
        // scale 1 and drawing scale 4 gives 2.75. A drawing scale of 0 yields Infinity or NaN
        // under double arithmetic rather than an exception.
        double vd_scale = dvps.getValue() / dvds.getValue();

        double po_w = dvw.getValue() * vd_scale;
        double po_h = dvh.getValue() * vd_scale;


        // Only physical size and file type are set; other RenditionInfo fields keep their
        // defaults.
        RenditionInfo rendInfo = new RenditionInfo();
        rendInfo.setPhysicalWidth(po_w);
        rendInfo.setPhysicalHeight((po_h));
        rendInfo.setFileType(_ft);

        return rendInfo;
    }


    private int[] getAllPages() throws DocumentProcessingException {
        // Built from the cached count, so it covers the pages present at load time.
        return IntStream.range(0, _pageCount).toArray();
    }

    private boolean pageExists(int pageIndex) {
        try {
            // Asks the diagram for its current page count on each call.
            return pageIndex < _doc.getPages().getCount();
        } catch (RuntimeException e) {
            throw e;
        }
    }


    /**
     * Six messages, used by index: 0 toPDFPage save, 1 init, 2 preInit, 3 getDocPageImageDpi, 4
     * toPDFPage bound check, 5 toPDF.
     */
    private final static String[] messages = decodeMessages();

    // messages are stored scrambled: each blob holds length-prefixed segments, XOR-ed with a repeating key
    private static String[] decodeMessages() {
        String[] blobs = { "", "" };
        // Holds only each blob's first segment length; every later length is the char that follows
        // the previous segment.
        char[] firstLengths = { '\'', '!' };
        String[] result = new String[6];
        int count = 0;
        for (int b = 0; b < blobs.length; b++) {
            String blob = blobs[b];
            int len = firstLengths[b];
            int pos = 0;
            while (true) {
                // Takes len chars as one message; count keeps rising across both blobs, filling
                // the six slots of result in order.
                result[count++] = unscramble(blob.substring(pos, pos + len));
                pos += len;
                if (pos >= blob.length())
                    break;
                // The char after a segment is not text but the length of the next segment, hence
                // the extra pos step.
                len = blob.charAt(pos);
                pos++;
            }
        }
        return result;
    }

    /**
     * XORs each char with one of seven keys chosen by position modulo 7; applying it twice
     * restores the input.
     */
    private static String unscramble(String segment) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 7) {
                case 0:
                    k = 91;
                    break;
                case 1:
                    k = 126;
                    break;
                case 2:
                    k = 67;
                    break;
                case 3:
                    k = 37;
                    break;
                case 4:
                    k = 63;
                    break;
                case 5:
                    k = 8;
                    break;
                default:
                    k = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        // Interned so each decoded message is shared through the string pool.
        return new String(chars).intern();
    }

}
