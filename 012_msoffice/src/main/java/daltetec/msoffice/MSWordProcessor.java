/*
 * Loads a Word-format document through Aspose.Words and serves it as a DocumentProcessor: page
 * count, whole or single-page PDF export, page and thumbnail images, and per-page size info. A
 * file-path instance loads lazily on the first public call through init; the stream and Document
 * constructors load at once and leave the instance marked inited, so init returns immediately for
 * them. The page count read at load time bounds every page lookup, and Aspose page layout data is
 * cached per page and reused by rendering and size queries. Failures surface as
 * DocumentProcessingException, and a failed PDF save deletes the partial target file.
 */
package daltetec.msoffice;

import com.aspose.slides.exceptions.ArgumentOutOfRangeException;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;
import com.aspose.words.PageInfo;
import com.aspose.words.PdfSaveOptions;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

class MSWordProcessor implements DocumentProcessor {

    private static final Logger LOG;

    // message texts, kept encoded in the class file
    private static final String[] STRINGS = new String[10];

    static {
        // The first call fills STRINGS from index 0 and returns the next free index, where the
        // second call continues.
        int count = decodeStrings("", 39, 0);
        decodeStrings("", 6, count);
        LOG = LogManager.getLogger(MSWordProcessor.class);
    }

    private File _file;
    private String _password;
    private FileType _ft;

    /**
     * Guards init so a file is loaded at most once; set by every successful load path.
     */
    private boolean _inited;

    private Document _doc;

    /**
     * Read once at load; pageExists and getPageInfo both compare page numbers against it.
     */
    private int _pageCount;

    /**
     * Built on the first getRenditionInfos call and reused afterwards.
     */
    private ArrayList<RenditionInfo> _sizes;

    /**
     * Page layout info keyed by zero-based page number, filled on demand by getPageInfo.
     */
    private Map<Integer, PageInfo> _pageInfos = new HashMap<>();

    /**
     * Decodes the length-prefixed, XOR-masked chunks of {@code packed} into STRINGS,
     * starting at {@code index}; returns the index after the last decoded string.
     */
    private static int decodeStrings(String packed, int firstLength, int index) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            // Each chunk's length is taken from the char just after the previous chunk; only the
            // first length is passed in.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            // The XOR key depends on the position within the chunk and restarts at zero for each
            // chunk.
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ mask(k));
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return index;
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Key for position k; the seven values repeat every seven characters.
     */
    private static int mask(int k) {
        switch (k % 7) {
            case 0:
                return 57;
            case 1:
                return 7;
            case 2:
                return 23;
            case 3:
                return 20;
            case 4:
                return 120;
            case 5:
                return 39;
            default:
                return 83;
        }
    }

    /**
     * Only stores the arguments; loading waits until the first public method calls init.
     */
    MSWordProcessor(File file, String password, FileType ft) {
        _file = file;
        _password = password;
        _ft = ft;
    }

    MSWordProcessor(InputStream is, String password, FileType ft) throws DocumentProcessingException {
        _ft = ft;
        preInit(is, password);
    }

    /**
     * No file type is given here, so _ft stays null for documents built this way.
     */
    public MSWordProcessor(Document doc) throws DocumentProcessingException {
        _doc = doc;
        initFromDoc();
    }

    private void init() throws DocumentProcessingException {
        // The stream and Document constructors already set _inited, so only the file constructor
        // reaches the load below.
        if (_inited) return;
        try {
            _doc = new Document(_file.getAbsolutePath(), new LoadOptions(_password));
            initFromDoc();
        } catch (Exception e) {
            throw new DocumentProcessingException(STRINGS[3], e);
        }
        _inited = true;
    }

    private void preInit(InputStream is, String password) throws DocumentProcessingException {
        try {
            _password = password;
            _doc = new Document(is, new LoadOptions(_password));
            initFromDoc();
        } catch (Exception e) {
            throw new DocumentProcessingException(STRINGS[1], e);
        }
        _inited = true;
    }

    /**
     * Shared by all three load paths; wraps any failure from reading page data.
     */
    private void initFromDoc() throws DocumentProcessingException {
        try {
            readstuff();
        } catch (Exception e) {
            throw new DocumentProcessingException(STRINGS[5], e);
        }
        _inited = true;
    }

    private void readstuff() throws Exception {
        _pageCount = _doc.getPageCount();
    }

    @Override
    public int getPageCount() throws DocumentProcessingException {
        init();
        return _pageCount;
    }

    @Override
    public int toPDF(File targetPdfFile) throws DocumentProcessingException {
        // Called outside the try, so a load failure leaves the target file untouched.
        init();
        try {
            PdfSaveOptions opts = new PdfSaveOptions();
            opts.setSaveFormat(40);
            opts.setCompliance(3);
            try{
                _doc.save(targetPdfFile.getAbsolutePath(), opts);
            } catch (Exception e) {
                throw new DocumentProcessingException(STRINGS[7], e);
            }
        } catch (DocumentProcessingException e) {
            // Removes any partly written PDF before the error is passed on.
            if (targetPdfFile.exists())
                targetPdfFile.delete();
            throw e;
        }
        // Returns the page count read at load time, not a count taken from the saved PDF.
        return _pageCount;
    }

    @Override
    public void toPDFPage(File targetPdfFile, int pageNo) throws DocumentProcessingException {
        init();
        // Only the upper bound is compared against _pageCount.
        if (!pageExists(pageNo))
            throw new DocumentProcessingException(STRINGS[4] + pageNo);
        try {
            PdfSaveOptions opts = new PdfSaveOptions();
            opts.setSaveFormat(40);
            opts.setCompliance(3);
            // The zero-based page number is used as the start index, with a count of one so
            // exactly that page is exported.
            opts.setPageIndex(pageNo);
            opts.setPageCount(1);

            try {
                _doc.save(targetPdfFile.getAbsolutePath(), opts);
            } catch (Exception e) {
                throw new DocumentProcessingException(STRINGS[0], e);
            }
        } catch (DocumentProcessingException e) {
            if (targetPdfFile.exists())
                targetPdfFile.delete();
            throw e;
        }
    }

    @Override
    public PageRenditionBundle renderPage(int pageNo, int res, int targetSize, ColorReduceMode crm) throws DocumentProcessingException {
        init();
        // A missing page yields an empty bundle whose image is null and dpi is 0.
        if (!pageExists(pageNo))
            return new PageRenditionBundle();
        float actualRes = res;
        PageInfo pi = getPageInfo(pageNo);
        Dimension sizeInPixels = pi.getSizeInPixels(1.0f, res);
        // A non-positive targetSize means no limit. Example: at res 150 a page measuring 1275 x
        // 1650 pixels with targetSize 1000 exceeds it in both directions, so the resolution is
        // recomputed from the page info.
        if (targetSize > 0 && (sizeInPixels.width > targetSize || sizeInPixels.height > targetSize))
            actualRes = WordsUtils.getResForSize(pi, targetSize);
        return getDocPageImageDpi(pageNo, actualRes, crm);
    }

    @Override
    public PageRenditionBundle renderThumbnail(int pageNo, int res) throws DocumentProcessingException {
        init(); //make sure it gets inited here once
        if(!pageExists(pageNo))
            return new PageRenditionBundle();
        PageInfo pi = getPageInfo(pageNo);
        // The res argument is used as the target size for WordsUtils.getResForSize, not directly
        // as a resolution.
        float actualRes = WordsUtils.getResForSize(pi, res);
        return getDocPageImageDpi(pageNo, actualRes, ColorReduceMode.COLOR);
    }

    @Override
    public boolean renderThumbnails(DocProcessor.RenditionStream rs, int res, int[] pageNoArray) throws DocumentProcessingException {
        init();
        boolean ok = true;
        int[] pageNos = pageNoArray;
        // A null or empty page list means every page, in order from 0.
        if (pageNos == null || pageNos.length == 0) {
            pageNos = getAllPages();
        }

        for (int p : pageNos) {
            PageRenditionBundle pb = renderThumbnail(p, res);
            // Stops at the first page the stream rejects and returns false; with no pages to post
            // it returns true.
            ok = rs.postRendition(p, pb);
            if (!ok)
                break;
        }
        return ok;
    }

    @Override
    public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException {
        init();
        if(_sizes == null) {
            // Page sizes go from points to inches by dividing by 72, so a 612 x 792 point page is
            // recorded as 8.5 x 11.
            _sizes = new ArrayList<>(_pageCount);
            for (int pageNo = 0; pageNo < _pageCount; pageNo++) {
                PageInfo pi = getPageInfo(pageNo);
                RenditionInfo ri = new RenditionInfo(0, 0,
                        pi.getWidthInPoints()/72f, pi.getHeightInPoints()/72f);
                ri.setFileType(_ft);
                _sizes.add(ri);
            }
        }

        // Callers get a new list, so adding or removing entries does not change the cache; the
        // RenditionInfo objects are shared.
        return new ArrayList<RenditionInfo>(_sizes);
    }

    private PageRenditionBundle getDocPageImageDpi(int pageNo, float dpi, ColorReduceMode crm) throws DocumentProcessingException {
        if(!pageExists(pageNo))
            return new PageRenditionBundle();
        PageInfo pi = getPageInfo(pageNo);
        // Pixel size comes from the page size at scale 1.0 and the given dpi, and the image is
        // allocated to match exactly.
        Dimension sizeInPixels = pi.getSizeInPixels(1.0f, dpi);
        BufferedImage img = new BufferedImage((int) sizeInPixels.getWidth(),
                (int) sizeInPixels.getHeight(), DocProcessor.getBIType(crm));
        try{
            render(img, pageNo);
        } catch (Exception e) {
            throw new DocumentProcessingException(STRINGS[2], e);
        }
        // Dithering runs after rendering and replaces the image, so the bundle holds the converted
        // one.
        if(crm == ColorReduceMode.BINARY_WITH_DITHERING)
            img = ConvUtils.convertToBinaryDithering(img);
        return new PageRenditionBundle(img, dpi);
    }

    private PageInfo getPageInfo(int pageNo) throws DocumentProcessingException {
        // Throws the unchecked ArgumentOutOfRangeException rather than DocumentProcessingException
        // when the page is past the end.
        if (pageNo >= _pageCount)
            throw new ArgumentOutOfRangeException(STRINGS[8], STRINGS[9] + pageNo);
        PageInfo pi = _pageInfos.get(pageNo);
        if(pi == null){
            try{
                pi = _doc.getPageInfo(pageNo);
            } catch (Exception e) {
                throw new DocumentProcessingException(STRINGS[6], e);
            }
            // Cached only after a successful fetch, so a failed page is fetched again next time.
            _pageInfos.put(pageNo, pi);
        }
        return pi;
    }

    private boolean pageExists(int pageNo) {
        return pageNo < _pageCount;
    }

    private void render(BufferedImage bi, int pageNo) throws Exception {
        Graphics2D g2d = bi.createGraphics();
        try{
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The image is cleared to white first so areas the page does not paint are white, not
            // the image's initial pixel value.
            g2d.setBackground(Color.WHITE);
            g2d.clearRect(0, 0, bi.getWidth(), bi.getHeight());
            // Draws the page scaled to fill the whole image from its top-left corner.
            _doc.renderToSize(pageNo, g2d, 0,0, bi.getWidth(), bi.getHeight());
        } finally {
            if (g2d != null)
                g2d.dispose();
        }
    }

    private int[] getAllPages() throws DocumentProcessingException {
        // Zero-based indices 0 through _pageCount - 1; empty when the document has no pages.
        return IntStream.range(0, _pageCount).toArray();
    }

}
