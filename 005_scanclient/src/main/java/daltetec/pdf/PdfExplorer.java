package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.pdf.pdfbox.PdfSig;
import daltetec.pdf.pdfbox.PdfSigInfo;
import daltetec.util.G2DUtils;

/**
 * Gives access to various PDF metadata.
 */
public class PdfExplorer implements AutoCloseable {
	private static final Logger LOG = Logger.getLogger(PdfExplorer.class);
	public static final String MU_SETTING_PROPERTY = "daltetec.pdf.PdfExplorer.MUSetting";
	/**
	 * A single static setting shared by every instance that does not pass its own.
	 */
	static final MemoryUsageSetting DEFAULT_MU = MemoryUsageSetting.setupTempFileOnly();

	private MemoryUsageSetting _mu = null;
	private File _file;                 // File to read
	private PDDocument _doc;            // PDFbox document
	private String _password;           // Password used to read it
	private Boolean _isForm;            // Form fields present in the document; if not, we don't care at all about their visibility
	private final List<PDPage> _pages;  // All pages of a *non-empty* document
	private PdfSigInfo _siginfo = null; // Signed PDF information

	/**
	 * Cache of results of several methods to avoid recomputing them.
	 * Used methods:<ui>
	 *	<li>getPdfPageContentInfo(int) </li>
	 *	<li>showsFormFields(int) </li>
	 *  <li>getImagesOnPage(int) </li>
	 *  <li>getImageCountOnPage(int) </li></ui>
	 * Keys for  cache entries (no nesting):
	 * <ui>
	 *  <li>getPdfPageContentInfo(int) -> "getPdfPageContentInfo(int)" </li>
	 *  <li>showsFormFields(int) -> "showsFormFields(int)" </li>
	 *  <li>getImagesOnPage(int) -> "getImagesOnPage(int)" </li>
	 *  <li>getImageCountOnPage(int) -> "getImageCountOnPage(int)" </li></ul>
	 * Notice: methods are not re-synchronized as the worst case scenario
	 * is only wasted CPU time by unnecessary recomputation.
	 */
	private Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());


	/**
	 * Main: for MU testing
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		File f = new File("C:/sample-images/PDF/22192pages.pdf");
		MemoryUsageSetting.setupTempFileOnly();
		// Opens and closes the same file without end so memory use can be watched across
		// iterations.
		while(true){
			PdfExplorer pdfExplorer = new PdfExplorer(f, "");
			pdfExplorer.getPdfPageInfo(0);
			pdfExplorer.getPdfPageInfo(1);
			pdfExplorer.close();
			System.out.println("done");
		}
	}

	/**
	 * c'tor with default memory usage settings
	 * @param file  File to read
	 * @param password Password to decrypt file
	 * @throws IOException
	 */
	public PdfExplorer(File file, String password) throws IOException {
		this(file, password, null);
	}


	/**
	 * c'tor with file name and user password
	 * @param sFileName Name of file to read
	 * @param userPassword Password to decrypt file
	 * @throws IOException
	 */
	public PdfExplorer(String sFileName, String userPassword) throws IOException {
		this(new File(sFileName), userPassword);
	}


	/**
	 * c'tor with configurable memory usage settings
	 * @param file
	 * @param password
	 * @param mu MemoryUsage
	 * @throws IOException
	 */
	public PdfExplorer(File file, String password, MemoryUsageSetting mu) throws IOException {
		// getMU may return null, which is why the load below has two branches.
		mu = getMU(mu);
		_mu = mu; //for debugging
		_file = file;
		// Use MU if value is set, otherwise w/o it
		if (_mu != null) {
			LOG.debug("Starting with mu: " + _mu.toString());
			_doc = PDDocument.load(file, password, _mu);
		} else {
			LOG.debug("Starting with default mu");
			_doc = PDDocument.load(file, password);
		}

		// Flags the document so that any later save writes it without encryption.
		_doc.setAllSecurityToBeRemoved(true);

		PDPageTree allPages = _doc.getPages();
		// Pages are copied once into a list so that getPage is a plain index lookup. For an empty
		// document, every page index throws IndexOutOfBoundsException.
		_pages = new ArrayList<PDPage>(allPages.getCount());
		for ( PDPage pg : allPages ) {
			_pages.add(pg);
		}
		_password = password;
	}

	/**
	 * Get page info for given page index
	 * @param pageIndex 0-based page number
	 * @return
	 * @throws IOException
	 */
    public PdfPageInfo getPdfPageInfo(int pageIndex) throws IOException {

        PdfPageContentInfo pdfPageContentInfo = getPdfPageContentInfo(pageIndex);
        boolean hasAnnotations = getVisibleAnnotationsCount(pageIndex) > 0;
        // Unlike isImageOnlyPage, a page that isReadablePdf also counts as image-only here.
        boolean isImageOnly = (
            pdfPageContentInfo.isPlainImageContainer()
            || pdfPageContentInfo.isReadablePdf())
            && !hasAnnotations;

        PDPage page = getPage( pageIndex );
        PDRectangle bbox = page.getBBox();
        // The bbox is in points, so dividing by 72 gives inches. For example, 612x792 pt becomes
        // 8.5x11 in.
        PdfPageInfo pageInfo = new PdfPageInfo(
            bbox.getWidth() / 72f,
            bbox.getHeight() / 72f,
            page.getRotation());
        pageInfo.setImageOnly(isImageOnly);
        pageInfo.setHasAnnotations(hasAnnotations);
        // This is the number of image draws in the content, not the number of image XObjects
        // counted by getImageCountOnPage.
        pageInfo.setImageCount(pdfPageContentInfo.getImageDrawCount());
        pageInfo.setHasVisibleFormFields(showsFormFields(pageIndex));
        pageInfo.setHasVisibleText(pdfPageContentInfo.hasVisibleText());

        if (isImageOnly) {
            // Reached only when isImageOnly is true, so the page is expected to have a first
            // image.
            PdfImageInfo_PdfBox firstImage = getPage1stImage(pageIndex);
            boolean imageCanBeExtractedWithoutRendering
                = isImageCanBeExtractedWithoutRendering(pageIndex, firstImage);
            pageInfo.setFirstImage(firstImage);
            // also init the imageColorMode field
            pageInfo.setImageColorMode(firstImage.getColorMode());
            pageInfo.setSearchablePdfPage(pdfPageContentInfo.isReadablePdf());
            pageInfo.setImageCanBeExtractedWithoutRendering(imageCanBeExtractedWithoutRendering);

            // set image size to original size
            if (imageCanBeExtractedWithoutRendering) {
            	pageInfo.setWidth(firstImage.getWidth());
            	pageInfo.setHeight(firstImage.getHeight());
            }
        }

        // signature and XFA information is only reported with the first page
        if (pageIndex != 0) {
            return pageInfo;
        }
        if (isSigned()) {
            pageInfo.setSigInfo(getSignatureInfo());
        }

        PDAcroForm form = _doc.getDocumentCatalog().getAcroForm();
        // Without an AcroForm, xfaForm is left at the PdfPageInfo default.
        if (form != null){
            if (!form.hasXFA()) {
                pageInfo.setXfaForm(false);
            }else {
            	// the catalog's NeedsRendering entry tells whether the XFA form must be rendered
                pageInfo.setXfaForm(_doc.getDocumentCatalog().getCOSObject().getBoolean(COSName.getPDFName("NeedsRendering"), false));
            }
        }
        return pageInfo;
    }

    /**
     * Get page info with for given page index, given resolution
     * @param pageIndex 0-based page number
     * @param resolution given resolution
     * @return
     * @throws IOException
     */
    public PdfPageInfo getPdfPageInfo(int pageIndex, int resolution) throws IOException {
    	PdfPageInfo pageInfo = getPdfPageInfo(pageIndex);
    	// Recomputes width and height from the resolution, replacing any inch or pixel value set
    	// above.
    	pageInfo.setWidth(pageInfo.calcWidth(resolution));
    	pageInfo.setHeight(pageInfo.calcHeight(resolution));
    	return pageInfo;
    }

    public boolean isEncrypted() {
        return _doc.isEncrypted();
    }

	public boolean isSigned() throws IOException {
        return PdfBoxUtils.isSigned(_doc);
    }

    public PdfSigInfo getSignatureInfo() throws IOException{
    	// Computed once and then reused until this object is discarded.
    	if (_siginfo == null) {
    		_siginfo = new PdfSig(_doc,_file).getInfo();
    	}
    	return _siginfo;
    }


    /**
     * Checks presence of Acro form in document. This only checks of the AcroForm
     * exists, but not whether it is supposed to be seen.
     * For the latter, use showsFormFields
     *
     * @return true if AcroForm data is present, false otherwise
     */
    public boolean isAcroForm() {
        // A null value means not yet computed. An AcroForm with an empty field list counts as no
        // form.
        if (_isForm == null) {
            _isForm = false; //assume no
            PDDocumentCatalog catalog = _doc.getDocumentCatalog();
            PDAcroForm form = catalog.getAcroForm();
            List<PDField> fields = form != null ? form.getFields() : null;

            if (form != null && fields != null && fields.size() > 0) {
                _isForm = true;
            }

        }
        return _isForm;
    }

    /**
     * Checks visibility of Acro form fields in document.This goes through
     * all AcroForm fields and checks their widget annotation.
     *
     * Explanation:
     * An AcroForm field has one or more child widget annotations.
     * If at least one visible widget annotation is found, we can be sure the AcroForm
     * is supposed to be seen.
     *
     * @return true if at least one form field widget is visible, false otherwise
     */
    public boolean showsFormFields() {
        // Stops at the first visible widget. Fields without widgets are skipped.
        if (isAcroForm()) {
        	PDDocumentCatalog catalog = _doc.getDocumentCatalog();
            PDAcroForm form = catalog.getAcroForm();
            List<PDField> fields = form.getFields();
            for (PDField field: fields) {
                if (null != field.getWidgets() && field.getWidgets().size() > 0) {
                    for (PDAnnotationWidget widget : field.getWidgets()) {
                        if (isVisible(widget) ) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks widget annotations for a single page, so we can
     * Check if *that* page has form annotations or not.
     * @param pageIndex
     * @return
     */
    public boolean showsFormFields(int pageIndex) throws IOException {
        // The key includes the page, for example "showsFormFields(3)". The separate containsKey
        // and get are not atomic, and the class comment accepts the cost of recomputing.
        String key = String.format("showsFormFields(%d)", pageIndex);
        if (cache.containsKey(key)) return (Boolean) cache.get(key);

        boolean result = false;
        if (isAcroForm()) {
        	List<PDAnnotation> widgetAnnotations =
        			getPage(pageIndex).getAnnotations(new AnnotationFilter() {
						@Override
						public boolean accept(PDAnnotation annotation) {
							return annotation.getSubtype().equals(COSName.WIDGET.getName());
						}
					});

            for (PDAnnotation anno: widgetAnnotations) {
                if(isVisible(anno)){
                    result = true;
                    break;
                }
            }
        }
        cache.put(key, result);
        return result;
    }

    /**
     * Use white list approach so the worst case is we treat some file with forms as simple
     * image page.
     *
     * @see PDAnnotation#getRectangle()
     * @see PDAnnotation#isInvisible()
     * @see PDAnnotation#isHidden()
     * @see PDAnnotation#isPrinted()
     * @param anno
     * @return true if annotation is visible
     */
    private static boolean isVisible(PDAnnotation anno) {
        // All conditions must hold: positive width and height, the Invisible flag off, the Hidden
        // flag off, and the Print flag on. An annotation without the Print flag therefore counts
        // as not visible.
        boolean result = false;
        boolean hasSize = anno.getRectangle().getHeight() > 0 && anno.getRectangle().getWidth() > 0;

        if (hasSize && !anno.isInvisible()) {
            if (! anno.isHidden()) {
                result = anno.isPrinted();
            }
        }

        return result;
    }

    public int getPageCount() {
        return _pages.size();
    }

    /**
     * Size in points
     *
     * @param nPageIndex 0-based page index
     * @return (width, height) in points
     */
    public Rectangle2D.Double getPtPageSize(int nPageIndex) {
        PDRectangle bbox = getPage(nPageIndex).getBBox();
        return new Rectangle2D.Double(0, 0, bbox.getWidth(), bbox.getHeight());
    }

    /**
     * Size in inches
     *
     * @param pageIndex 0-based page number
     * @return (width, height) in inches
     */
    public Rectangle2D.Double getInPageSize(int pageIndex) {
        Rectangle2D.Double bbox = getPtPageSize(pageIndex);
        bbox.width /= 72.0;
        bbox.height /= 72.0;
        return bbox;
    }

    public int getPageRotation(int pageIndex) {
    	return getPage(pageIndex).getRotation();
    }

    /**
     * Count the annotations that is actually visible
     * @param pageIndex 0-based page number
     * @return number of annotations on the page that are not invisible
     * @throws IOException
     */
    public int getVisibleAnnotationsCount(int pageIndex) throws IOException {
    	// This checks only the Invisible flag, so hidden, unprinted or zero-size annotations are
    	// still counted. That is stricter than isVisible for the image-only tests.
    	List<PDAnnotation> annotations = getPage(pageIndex).getAnnotations();
		if (annotations == null) return 0;

		int count = 0;
		for (PDAnnotation a : annotations) {
			if (!a.isInvisible()) {
				count++;
			}
		}

		return count;
    }

    private PDPage getPage(int pageIndex) {
        return _pages.get(pageIndex);
    }

    public boolean isImageOnlyPage(int pageIndex) throws IOException {
    	PdfPageContentInfo pdfPageContentInfo = getPdfPageContentInfo(pageIndex);
    	// Here isReadablePdf alone is not enough, unlike in getPdfPageInfo.
    	if (!pdfPageContentInfo.isPlainImageContainer()) {return false;}
    	if (getVisibleAnnotationsCount(pageIndex) != 0) {return false;}
    	return true;
    }

    /**
     * @param pageIndex 0-based page number
     * @return isBWImageOnlyPage for page defined by pageIndex param. Single B/W image.
     * @throws IOException
     **/
    public boolean isBWImageOnlyPage(int pageIndex) throws IOException {
    	if (!isImageOnlyPage(pageIndex)) {return false;}
    	// get(0) relies on isImageOnlyPage having passed. One bit per sample means black and
    	// white.
    	PdfImageInfo_PdfBox pageImg = getImagesOnPage(pageIndex).get(0);
        return 1 == pageImg.getBps();
    }

    /**
     * Returns true only for a Gray or sRGB image that is neither a mask nor soft-masked, has no
     * flip or general rotation or transform, whose page and image rotations cancel, and whose
     * scale keeps the pixel aspect. As a side effect it fills in a zero dpi on the passed
     * instance.
     */
    private boolean isImageCanBeExtractedWithoutRendering(int pageIndex, PdfImageInfo_PdfBox pageImgInfo) {

    	boolean colorSpaceOk = false;

    	// handle the major colorspaces
        if ( pageImgInfo.colorSpace == PdfColorspace.Gray ||
        	 pageImgInfo.colorSpace == PdfColorspace.sRGB) {
        	colorSpaceOk = true;
        }

        if (!colorSpaceOk) {
        	return false;
        }

        LOG.debug(String.format("Colorspace is %s", pageImgInfo.colorSpace));
        if (pageImgInfo._isMask || pageImgInfo._hasSoftMask) {
        	if (LOG.isTraceEnabled()) {LOG.trace(String.format(
        	    "PDF page %d image is a mask or has a soft mask; cannot extract as is",
        	    pageIndex));}
        	return false;
        }

        // don't allow flips/rotations/general transformations
        AffineTransform at = pageImgInfo.getTransformation();
        int transformType = at.getType();

        if (G2DUtils.transformHas(transformType, AffineTransform.TYPE_FLIP)
        	|| G2DUtils.transformHas(transformType, AffineTransform.TYPE_GENERAL_ROTATION)
        	|| G2DUtils.transformHas(transformType, AffineTransform.TYPE_GENERAL_TRANSFORM)) {

        	if (LOG.isTraceEnabled()) {LOG.trace(String.format(
        			"PDF page %d image has a flip/rotation/general transformation, cannot extract as is",
        			pageIndex));}
        	return false;
        }

        int imageRotation = 0;
        PDPage page = getPage(pageIndex);
        // a page rotation or a quadrant rotation of the image is only accepted
        // when page and image rotation together add up to 0
        if (page.getRotation() % 360 != 0 || G2DUtils.transformHas(at, AffineTransform.TYPE_QUADRANT_ROTATION)) {

        	if (LOG.isTraceEnabled()) LOG.trace(String.format(
        		    "PDF page %d has %d degrees rotation or image has quadrant rotation",
        		    pageIndex, page.getRotation()));

        	if (G2DUtils.transformHas(at, AffineTransform.TYPE_QUADRANT_ROTATION)) {
        		try {
        			imageRotation = (int)(Math.round(G2DUtils.extractAngleDeg(at)));
        		} catch (IllegalArgumentException e) {
					if (LOG.isTraceEnabled()) LOG.trace("PDF image has a transformation that does not allow rotation to be calculated");
        			return false;
        		}
        	}

        	// Java's % keeps the sign, so -90 + 0 gives -90 and is rejected rather than wrapped to
        	// 270.
        	int totalRotation = (imageRotation + page.getRotation()) % 360;
        	if (LOG.isTraceEnabled()) {LOG.trace(String.format("PDF image has %d degrees rotation, totalRotation is %d", imageRotation, totalRotation));}

        	if (totalRotation != 0){
        		return false;
        	}
        } // end check for combined page + transformation rotation

        // only scale transformations are accepted
        if (!G2DUtils.transformHas(at, AffineTransform.TYPE_GENERAL_SCALE)
        		&& !G2DUtils.transformHas(at, AffineTransform.TYPE_UNIFORM_SCALE)) {
        	return false;
        }

        // quadrant rotation with a scale swaps the axes
        boolean rotate90 = (Math.abs(imageRotation % 180) == 90);
        double transformScaleX = rotate90 ? Math.abs(at.getShearY()) : at.getScaleX();
        double transformScaleY = rotate90 ? Math.abs(at.getShearX()) : at.getScaleY();

        // Compares pixels per point on both axes, with a tolerance of 0.1 (7.2 dpi). For example,
        // 2550x3300 px drawn at 612x792 pt gives 4.1667 on both axes, so it passes.
        if (Math.abs(pageImgInfo.getWidth() / transformScaleX - pageImgInfo.getHeight() / transformScaleY) > 0.1) {
        	LOG.trace(String.format("PDF image has non-uniform x-y scale, cannot be extracted as is"));
        	return false;
        }
        if (LOG.isTraceEnabled()) {LOG.trace("PDF image only has a scale transformation, can be used as is");}

        // derive the DPI from the scale when it is not known
        if ( pageImgInfo.getDpiX() == 0 || pageImgInfo.getDpiY() == 0) {
        	// dpi = pixels / (points / 72). For example, 2550 px over 612 pt (8.5 in) gives 300
        	// dpi.
        	pageImgInfo.setDpiX(pageImgInfo.getWidth() / (transformScaleX/72.0));
        	pageImgInfo.setDpiY(pageImgInfo.getHeight() / (transformScaleY/72.0));
        	if (LOG.isTraceEnabled()) {LOG.trace(String.format("PDF image dpiX=%.3f, dpiY=%.3f", pageImgInfo.getDpiX(), pageImgInfo.getDpiY()));}
        }
        return true;
    }

    /**
     * It might be better to rename it into hasSearchableText
     *
     * @param nPageIndex 0-based page number
     * @return true if the page has text
     * @throws IOException
     */
    public boolean hasText(int nPageIndex) throws IOException {
        return getPdfPageContentInfo(nPageIndex).hasText();
    }

    /**
     * Returns number of image XObjects in the page resources,
     * including those in the resources of nested forms.
     * @param pageIndex
     * @return Number of images
     */
    public int getImageCountOnPage(int pageIndex) throws IOException {
        String key = String.format("getImageCountOnPage(%d)", pageIndex);
        if (cache.containsKey(key)) return (Integer)cache.get(key);

        PDPage page = getPage(pageIndex);
        // Identity comparison. The set stops recursion through form XObjects that reference each
        // other, directly or through a cycle.
        Set<PDXObject> seenImages = Collections.newSetFromMap(new IdentityHashMap<PDXObject,Boolean>());
        int imgCnt = imageCountFromResources(page.getResources(), seenImages);
        cache.put(key, imgCnt);
        return imgCnt;
    }

    /**
     * Gets info for all the images in the given page.
     * For each image returns
     *  * width
     *  * height
     *  * image type as given by PDfBox (similar to but not quite TIFF tags)
     *  * data length in bytes
     *
     * @param pageIndex  0-based page index
     * @return list of dimension (px), resolution (dpi), image type, length (compressed bytes) for every image on given page
     * @throws IOException
     */
    List<PdfImageInfo_PdfBox> getImagesOnPage(int pageIndex) throws IOException {
        String key = String.format("getImagesOnPage(%d)", pageIndex);
        // Every caller receives the same cached list instance.
        if (cache.containsKey(key)) return (List)cache.get(key);

        List<PdfImageInfo_PdfBox> imgCol = new ArrayList<PdfImageInfo_PdfBox>();
        PdfPageContentInfo pdfPage = getPdfPageContentInfo(pageIndex);
        for ( PdfPageContentInfo.ImageInfo ii: pdfPage.getImageInfos()) {
            imgCol.add(new PdfImageInfo_PdfBox(ii));
        }

        cache.put(key, imgCol);
        return imgCol;
    }

    @SuppressWarnings("unchecked")
	private <T> T getCacheItem(String key) {
    	return (T)cache.get(key);
    }

    private PdfPageContentInfo getPdfPageContentInfo(int pageIndex) throws IOException {
		String key = String.format("getPdfPageContentInfo(%d)", pageIndex);
        if (cache.containsKey(key)) return (PdfPageContentInfo)cache.get(key);
        PdfPageContentInfo result = new PdfPageContentInfo(_doc, pageIndex);
        cache.put(key, result);
        return result;

    }

	/**
	 * Builds a new instance on every call. It is not taken from the getImagesOnPage cache, so dpi
	 * values set on it do not reach cached entries.
	 */
	PdfImageInfo_PdfBox getPage1stImage(int pageIndex) throws IOException {
		PdfPageContentInfo.ImageInfo img = getPdfPageContentInfo(pageIndex).get1stImgInfo();
        return new PdfImageInfo_PdfBox(img);
    }

	/**
	 * Save entire content stream
	 * @param pageIndex - 0 based page number
	 * @param target file to write the content stream to
	 * @throws IOException
	 */
	public void saveContent(int pageIndex, File target) throws IOException {
		InputStream ips = getContent(pageIndex);

		OutputStream ops = null;
		try {
			// An existing target file is overwritten.
			ops = new BufferedOutputStream(new FileOutputStream(target));
			IOUtils.copy(ips, ops);

			ops.close();
		} finally {
			IOUtils.closeQuietly(ops);
			ips.close();
		}
	}

	public InputStream getContent(int pageIndex) throws IOException {
		return getPage(pageIndex).getContents();
	}

	/**
	 * Frees reader resources. DO NOT reuse the reader after calling this method.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		// Every accessor dereferences _doc, so any use after close fails.
		_doc.close();
		_doc = null;
	}	

/**
 * Transient fields are not serialized and come back null or false, so only the inherited fields
 * survive serialization.
 */
static class PdfImageInfo_PdfBox extends PdfImageInfo {
	// data besides the serializable info
	protected transient COSStream _stream;
	protected transient BufferedImage _image; //cache
	// derived from COSStream
	protected transient boolean _isMask;
	protected transient boolean _hasSoftMask;

	/**
	 * Constructor from ImageInfo
	 * @param ii
	 * @throws IOException
	 */
    PdfImageInfo_PdfBox(PdfPageContentInfo.ImageInfo ii) throws IOException {

		width = ii.pii.pxImgWidth;
		height = ii.pii.pxImgHeight;
		type = ii.type;
		bps = ii.bitsPerComponent;
		_isMask = ii.isMask;
		_hasSoftMask = ii.hasSoftMask;
		colorMode = ii.colorMode;
		colorSpace = ii.colorSpace;
		_stream = ii.imgStream;
		// The length of the stream as stored, in bytes.
		dataLength = _stream.getLength();

		if (ii.pii.atImageToPage != null) {
			// Copied so this info does not share the transform object with the content info.
			this.transformation = new AffineTransform(ii.pii.atImageToPage);
		}

		dpiX = ii.pii.dpiX;
		dpiY = ii.pii.dpiY;
	}

	/**
	 * Get PDF Image - deprecated and throws IOException not only for rendering, but also if the image stream is not readable.
	 * @throws IOException
	 */
	@Override
	@Deprecated
	public BufferedImage getImage() throws IOException {
		// Decoded once and then served from _image.
		if (_image != null) return _image;
		else if (bps == 1) {
			_image = getBWImageFromStream();
		} else {
			_image = getImageFromStream();
		}
		return _image;
	}    
	
	/**
	 * Get B/W image from the stream without rendering.
	 * Will not work if bits per sample (pixel) is not 1
	 * @return
	 * @throws IOException
	 */
	private BufferedImage getBWImageFromStream() throws IOException {
		// Decoded stream, because the 1-bit converter expects raw bits of width x height.
		InputStream ips = _stream.createInputStream();
		BufferedImage image = null;
		try {
			image = PdfBoxUtils.getBWImageFromBitStream(ips, width, height);
		} finally {
			ips.close();
		}
		return image;
	}

	/**
	 * get image from stream without rendering
	 * @return
	 * @throws IOException
	 */
	private BufferedImage getImageFromStream() throws IOException {
		// Undecoded bytes, so ImageIO parses the stored encoding directly.
		InputStream ips = _stream.createRawInputStream();
		BufferedImage image = null;
		try {
			image = ImageIO.read(ips);
		} finally {
			ips.close();
		}
		return image;
	}
	}

/**
 * Recursively calculates images in the given resources
 * @param resources
 * @param seenImages
 * @return
 * @throws IOException
 */
private int imageCountFromResources(PDResources resources, Set<PDXObject> seenImages) throws IOException {
    int cnt = 0;

    for (COSName name: resources.getXObjectNames()) {
        // Each XObject entry is read as a dictionary, and its Subtype decides whether it is an
        // image or is descended into.
        COSDictionary objects = (COSDictionary) resources.getCOSObject().getDictionaryObject(COSName.XOBJECT);
        COSDictionary xobj = (COSDictionary) objects.getDictionaryObject(name);
        String strType = xobj.getNameAsString(COSName.SUBTYPE);

        if (COSName.IMAGE.getName().equals(strType)) {
            cnt++;
        } else {
        	// check if we've seen this thing before
            PDXObject xObject = resources.getXObject(name);
            if (seenImages.contains(xObject)) {
            	continue;
            }

            seenImages.add(xObject);
            if (xObject instanceof PDFormXObject) {
                PDResources group = ((PDFormXObject) xObject).getResources();
                if (group != null) {
                    cnt += imageCountFromResources(group, seenImages);
                }
            }
        }
    }
    return cnt;
}

/**
 * The system property overrides the argument. "DEFAULT" returns null, so the document loads
 * without a MemoryUsageSetting. "FILE_ONLY" returns a new temp-file-only setting and ignores the
 * argument. An absent or unrecognised value keeps the argument, or DEFAULT_MU when the argument is
 * null.
 */
static MemoryUsageSetting getMU(MemoryUsageSetting mu) {
	String configMU = System.getProperty(MU_SETTING_PROPERTY);

	MemoryUsageSetting retVal = mu == null ? DEFAULT_MU : mu;

	if (configMU == null) {
		return retVal;

	} else if (configMU.equals("DEFAULT")) {

		return null; //forces default reader work configuration

	} else if (configMU.equals("FILE_ONLY")) {

		return MemoryUsageSetting.setupTempFileOnly();

	} else {
		return retVal;
	}

}

}
