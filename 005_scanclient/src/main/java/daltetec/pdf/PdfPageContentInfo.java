/*
 * Classifies one PDF page by running a content-stream parser over it and tallying what the page
 * really shows. The parser's callbacks update the outer object's counters while processPage runs:
 * renderable versus invisible text code points, whether any stroke, fill or shading reaches the
 * clip area, and how many images are drawn. Each image's placement, depth and colour data is
 * recorded, and an image that covers the page reclassifies the text and shapes drawn before it.
 * Once the constructor returns, the predicates read these tallies to tell a searchable scan (one
 * page image plus invisible text) from a plain image page.
 */
package daltetec.pdf;

import com.miriria.tc.model.object.ImageColorMode;
import com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderSpi;
import com.sun.media.imageioimpl.plugins.jpeg2000.J2KMetadata;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import scanclient.util.ImageUtils;

import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.util.G2DUtils;

class PdfPageContentInfo {
    private static final Logger LOG = LogManager.getLogger(PdfPageContentInfo.class);
    /**
     * Code points in text shown with any rendering mode except NEITHER; moved into the
     * unrenderable count whenever a page-covering image is drawn.
     */
    private long _renderableCodePoints;
    private long _unrenderableCodePoints;
    /**
     * Set by the first path or shading whose area meets the current clip; cleared again by a
     * page-covering image, so only shapes drawn after that image can set it back.
     */
    private boolean _hasVisibleShapes;
    private boolean _hasCoveringImage;
    /**
     * One entry per image draw that yields details: XObject images through drawImage and JPEG 2000
     * images through processOperator. Inline images are counted in _imageDrawCount but add no
     * entry.
     */
    private ArrayList<ImageInfo> _piiList = new java.util.ArrayList<ImageInfo>();
    /**
     * Filled only when the instance was built with keepGlyphs true.
     */
    private List<GlyphInfo> _gil = new java.util.ArrayList<GlyphInfo>();
    /**
     * Statistics on drawn paths and shadings; they count every call, including calls made after a
     * visible shape was already found.
     */
    private int _imageDrawCount;
    private int _statStrokedPaths;
    private int _statFilledPaths;
    private int _statFilledAndStrokedPaths;
    private int _statShadedAreas;
    private final int _rotation;
    private final MediaInfo _mediaInfo;
    private boolean _keepGlyphs;
    /**
     * Incremented on each save and decremented on each restore, so after parsing it is the net
     * imbalance of save and restore operators on the page.
     */
    private int _graphicsStateStackDepth;

    /**
     * Snapshot of the page boxes. The PDPage getters can return a value even when the key is
     * absent from this page's own dictionary, so each *Defined flag reads the page dictionary
     * directly to record whether the box is really present.
     */
    class MediaInfo {
    	public PDRectangle mediaBox;
    	public boolean mediaBoxDefined;
    	public PDRectangle cropBox;
    	public boolean cropBoxDefined;
    	public PDRectangle bleedBox;
    	public boolean bleedBoxDefined;
    	public PDRectangle trimBox;
    	public boolean trimBoxDefined;
    	public PDRectangle artBox;
    	public boolean artBoxDefined;
    	
    	public MediaInfo(PDPage     page) {
    		COSDictionary cos = page.getCOSObject();
			mediaBox = page.getMediaBox();
			mediaBoxDefined = cos.containsKey(COSName.MEDIA_BOX);
			cropBox = page.getCropBox();
			cropBoxDefined = cos.containsKey(COSName.CROP_BOX);
			bleedBox = page.getBleedBox();
			bleedBoxDefined = cos.containsKey(COSName.BLEED_BOX);
			trimBox = page.getTrimBox();
			trimBoxDefined = cos.containsKey(COSName.TRIM_BOX);
			artBox = page.getArtBox();
			artBoxDefined = cos.containsKey(COSName.ART_BOX);    		
    	}
    }
    
    PdfPageContentInfo(PDDocument doc, int pageNo)
            throws IOException {
    	this(doc, pageNo, false);
    }
    
    /**
     * Fields the callbacks depend on, above all _keepGlyphs, must be set before processPage runs,
     * because processPage drives every parser callback that fills this object. With keepGlyphs
     * false no glyph list is built.
     */
    PdfPageContentInfo(PDDocument doc, int pageNo, boolean keepGlyphs)
            throws IOException {
        try {
            PDPage page = doc.getPage(pageNo);
            PdfPageContentInfo.ContentInfoParser parser = new PdfPageContentInfo.ContentInfoParser(page);
            _rotation = page.getRotation();
            _mediaInfo = new MediaInfo(page);
            _keepGlyphs = keepGlyphs;

            long ts = System.currentTimeMillis();
            parser.processPage(page);
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Page %d parsed in %d ms", pageNo, System.currentTimeMillis() - ts));
            }
        } catch (IOException ioe) {
            throw ioe;
        } catch (RuntimeException re) {
            throw re;
        }
    }

    boolean hasVisibleText() {
        return this._renderableCodePoints > 0L;
    }

    boolean hasText() {
        return this._renderableCodePoints + this._unrenderableCodePoints > 0L;
    }

    /**
     * True for a page that looks like a scan with a hidden text layer: no visible text, at least
     * one invisible code point, no visible shapes, and exactly one image draw, which covers the
     * page. Visible text drawn before that image has already been moved to the invisible count, so
     * it still qualifies.
     */
    boolean isReadablePdf() {
        if((this._renderableCodePoints != 0L) || (this._unrenderableCodePoints <= 0L))
        	return false;
        if(this._hasVisibleShapes)
        	return false;
        if(!this._hasCoveringImage)
        	return false;
        if(this._imageDrawCount != 1)
        	return false;
        return true;
    }

    /**
     * Same as isReadablePdf except that the page must carry no text at all, visible or invisible.
     */
    boolean isPlainImageContainer() {
        if((this._renderableCodePoints + this._unrenderableCodePoints) != 0L)
        	return false;
        if(this._hasVisibleShapes)
        	return false;
        if(!this._hasCoveringImage)
        	return false;
        if(this._imageDrawCount != 1)
        	return false;
        return true;
    }

    long getRenderableCodePoints() {
        return this._renderableCodePoints;
    }

    long getUnrenderableCodePoints() {
        return this._unrenderableCodePoints;
    }

    /**
     * Returns null when no image details were collected, even when inline images were drawn.
     */
    PdfPageContentInfo.ImageInfo get1stImgInfo() {
        if(this._piiList.size() > 0)
        	return this._piiList.get(0); 
        return null;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    List<PdfPageContentInfo.ImageInfo> getImageInfos() {
        return this._piiList;
    }

    int getImageDrawCount() {
    	return this._imageDrawCount;
    }
    
    boolean hasVisibleShapes() {
        return this._hasVisibleShapes;
    }

    List<GlyphInfo> getGlyphInfo() {
        return this._gil;
    }

    public int getGraphicsStateStackDepth() {
        return _graphicsStateStackDepth;
    }
    
	/**
	 * Per-image record. For JPEG 2000 images, components and bitsPerComponent come from the stream
	 * dictionary or from the codestream metadata rather than from a decoded image.
	 */
	static class ImageInfo {
        PdfImageInfo.ImageType type;
        COSStream imgStream;
        int bitsPerComponent;
        int components;
        boolean isMask;
        boolean hasSoftMask;
        ImageColorMode colorMode;
        PdfColorspace colorSpace;
        PdfBoxUtils.PdfImageInfo pii;
    }

    /**
     * Inner class, so every callback writes straight into the enclosing PdfPageContentInfo; one
     * parser instance serves exactly one constructor call.
     */
    private class ContentInfoParser extends PdfParserBase {
        public ContentInfoParser(PDPage inPage) {
            super(inPage);
        }

        /**
         * Clipping needs no accounting here; the visibility checks read the current clip path from
         * the graphics state instead.
         */
        protected void clip(Path2D path, int windingRule) {
        }

        protected void strokePath(Path2D path) {
            PdfPageContentInfo.this._statStrokedPaths++;
            if(PdfPageContentInfo.this._hasVisibleShapes) // already found
                return;
            // A stroke counts as visible when the path, intersected with the clip, still has at
            // least one segment.
            PdfPageContentInfo.this._hasVisibleShapes = checkStroke(path);
        }

        protected void fillPath(Path2D path, int windingRule) {
            PdfPageContentInfo.this._statFilledPaths++;
            if(PdfPageContentInfo.this._hasVisibleShapes) // already found
                return;
            // The winding rule has to be set before the Area is built, because Area takes the fill
            // interior from the path's rule (even-odd versus non-zero).
            path.setWindingRule(windingRule);
            Area surface = new Area(path);
            PdfPageContentInfo.this._hasVisibleShapes = checkFill(surface);
        }

        protected void fillAndStrokePath(Path2D path, int windingRule) {
            PdfPageContentInfo.this._statFilledAndStrokedPaths++;
            if(PdfPageContentInfo.this._hasVisibleShapes)
                return;
            Area surface = new Area(path);
            // The fill is tested first; the stroke is checked only when the filled interior lies
            // wholly outside the clip.
            PdfPageContentInfo.this._hasVisibleShapes = checkFill(surface);
            if(PdfPageContentInfo.this._hasVisibleShapes)
                return;
            PdfPageContentInfo.this._hasVisibleShapes = checkStroke(path);
        }

        protected void shadingFill(Path2D path, COSName shadingName) throws IOException {
            PdfPageContentInfo.this._statShadedAreas++;
            if(PdfPageContentInfo.this._hasVisibleShapes)
                return;
            if(path == null) { // no bounding path: the shading counts as visible
                PdfPageContentInfo.this._hasVisibleShapes = true;
                return;
            }
            Area surface = new Area(path);
            PdfPageContentInfo.this._hasVisibleShapes = checkFill(surface);
        }

        public void drawImage(PDImage pdImage) throws IOException {
            if(pdImage instanceof PDImageXObject) {
                PdfPageContentInfo.ImageInfo ii = getImageInfo((PDImageXObject)pdImage);
                // Only XObject images get an ImageInfo entry; every image, inline ones included,
                // adds to the draw count.
                PdfPageContentInfo.this._piiList.add(ii);
            }

            PdfPageContentInfo.this._imageDrawCount++;
        }

        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {        
            // Intercepts Do for image XObjects whose type is JPX and handles them here without
            // passing them to the base processor, so their details come from the dictionary and
            // metadata. Form XObjects, other image types and non-name operands all fall through to
            // the base processing.
            if(operator.getName().equals("Do")) {
                COSBase operand = operands.get(0);
                if(!(operand instanceof COSName)) {
                    super.processOperator(operator, operands);
                    return;
                }
                COSName objectName = (COSName)operand;
                if(!COSName.IMAGE.equals(PdfBoxUtils.getXOResType(getCurResources(), objectName)))
                	super.processOperator(operator, operands);	            
            	else if (PdfBoxUtils.getImageType(getCurResources(), objectName) == PdfImageInfo.ImageType.JPX) {
                    PdfPageContentInfo.ImageInfo pii = getImageInfoJ2K(objectName);
                    PdfPageContentInfo.this._imageDrawCount++;
                    PdfPageContentInfo.this._piiList.add(pii);
            	}
            	else {
            		super.processOperator(operator, operands);
            	}
            }
            else {
            	super.processOperator(operator, operands);
            }
        }

        private PdfPageContentInfo.ImageInfo getImageInfo(PDImageXObject image) throws IOException {
            // The CTM maps the unit square onto the page, so together with the pixel size it gives
            // the image's placed area, which PdfBoxUtils compares against the page bounding box.
            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();

            PdfBoxUtils.PdfImageInfo pii = PdfBoxUtils.getPdfImageInfo(getCurrentPage().getBBox(), 
            		                                          ctm.createAffineTransform(), 
            		                                          image.getWidth(), 
            		                                          image.getHeight());
            // coversPage is used only when the helper could work out the placement details.
            boolean coversPage = pii.haveDetails && pii.coversPage;

            if(coversPage) {
                PdfPageContentInfo.this._hasCoveringImage = true;
                PdfPageContentInfo.this._hasVisibleShapes = false; // shapes, if any covered by image, are invisible
                // Text drawn so far sits under the image, so its count moves to unrenderable; text
                // shown after this image stays renderable.
                PdfPageContentInfo.this._unrenderableCodePoints += PdfPageContentInfo.this._renderableCodePoints; // text, if any, is unreadable
                PdfPageContentInfo.this._renderableCodePoints = 0; 
            }
            
            PdfPageContentInfo.ImageInfo ii = new PdfPageContentInfo.ImageInfo();
            ii.pii = pii;
            ii.bitsPerComponent = image.getBitsPerComponent();
            PDColorSpace colorSpace = image.getColorSpace();
            ii.components = colorSpace.getNumberOfComponents();
            // Colour mode depends on both the colour space and the stream filters.
            ii.colorMode = PdfBoxUtils.getColorMode(colorSpace, image.getStream().getFilters());
            ii.colorSpace = PdfColorspace.fromPDColorSpace(colorSpace.getClass());
            ii.isMask = image.isStencil();
            ii.hasSoftMask = image.getSoftMask() != null;   
            ii.imgStream = image.getStream().getCOSObject();
            java.util.List<COSName> filters = PdfBoxUtils.getFilters(image.getCOSObject());
            ii.type = PdfImageInfo.ImageType.fromFilters(filters);
            return ii;
        }

        private PdfPageContentInfo.ImageInfo getImageInfoJ2K(COSName xobjName) throws IOException {
        	// Resolves the name in the current resources' XObject dictionary and treats that entry
        	// as the image stream.
        	return getImageInfoJ2K((COSStream) getCurResources().getCOSObject()
        			                                            .getCOSDictionary(COSName.XOBJECT)
        			                                            .getCOSDictionary(xobjName));
        }
        
        private PdfPageContentInfo.ImageInfo getImageInfoJ2K(COSStream imgStream) throws IOException {

            int bitsPerComponent;
            int channels;
            J2KMetadata metaData = null;
            PDColorSpace colorSpace = null;
            // use the colour space from the stream dictionary, if present
            COSName colSpec = imgStream.getCOSName(COSName.COLORSPACE);
            if (colSpec != null) {
                colorSpace = PDColorSpace.create(colSpec);
                channels = colorSpace.getNumberOfComponents();
            }
            else {
                // get from metadata
                if (metaData == null) {
                    // Metadata is read lazily and at most once, and only when the dictionary lacks
                    // ColorSpace or BitsPerComponent.
                    metaData = getJ2KMetadata(imgStream);
                }
                channels = ImageUtils.getNumChannelsFromImageMetadata(metaData);
            }
            // use bits per component from the stream dictionary, if present
            if (imgStream.containsKey(COSName.BITS_PER_COMPONENT)) {
                bitsPerComponent = imgStream.getInt(COSName.BITS_PER_COMPONENT);
            }
            else {
                // get bpc from the metadata
                if (metaData == null) {
                    metaData = getJ2KMetadata(imgStream);
                }
                int[] bps = ImageUtils.getBitsPerSampleFromImageMetadata(metaData);
                //
                // Use the maximum bits per sample as the image representation depth.
                //
                bitsPerComponent = Collections.max(Arrays.asList(ArrayUtils.toObject(bps)));
            }

            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();

            PdfPageContentInfo.ImageInfo ii = new PdfPageContentInfo.ImageInfo();
            
            ii.pii = PdfBoxUtils.getPdfImageInfo(getCurrentPage().getBBox(), 
            		                                ctm.createAffineTransform(), 
            		                                imgStream.getInt(COSName.WIDTH), 
            		                                imgStream.getInt(COSName.HEIGHT));
            // Same covering-image bookkeeping as in getImageInfo: hide earlier shapes and move
            // earlier visible text to the unrenderable count.
            if(ii.pii.haveDetails && ii.pii.coversPage) {
                PdfPageContentInfo.this._hasCoveringImage = true;
                PdfPageContentInfo.this._hasVisibleShapes = false; // shapes, if any covered by image, are invisible
                PdfPageContentInfo.this._unrenderableCodePoints += PdfPageContentInfo.this._renderableCodePoints; // text, if any, is unreadable
                PdfPageContentInfo.this._renderableCodePoints = 0; 
            }
            ii.bitsPerComponent = bitsPerComponent;
            ii.components = channels;
            // Derived from the channel count alone. Three channels give COLOR and one gives GRAY.
            ii.colorMode = (channels > 1) ? ImageColorMode.COLOR : ImageColorMode.GRAY;
            ii.colorSpace = (colorSpace != null) ? PdfColorspace.fromPDColorSpace(colorSpace.getClass())
            					                 : PdfColorspace.JPX;

            ii.isMask = imgStream.getBoolean(COSName.IMAGE_MASK,false);
            // check for smask
            ii.hasSoftMask = imgStream.getCOSObject(COSName.SMASK) != null;
            ii.imgStream = imgStream;
            java.util.List<COSName> filters = PdfBoxUtils.getFilters(imgStream);
            ii.type = PdfImageInfo.ImageType.fromFilters(filters);
            return ii;
        }
        
        
        /**
         * Reads the raw, undecoded stream bytes, which for a JPX image are the JPEG 2000 data, and
         * asks the JPEG 2000 reader for the metadata of image index 0. The finally block disposes
         * the reader and closes both streams even when reading fails.
         */
        private J2KMetadata getJ2KMetadata (COSStream imgStream) throws IOException {
            InputStream inStream = imgStream.createRawInputStream();
            ImageInputStream imgInputStream = ImageIO.createImageInputStream(inStream);
            J2KImageReaderSpi  j2kReaderSpi = new J2KImageReaderSpi();
            ImageReader imageReader = j2kReaderSpi.createReaderInstance();
            try {
            	imageReader.setInput(imgInputStream);
                return (J2KMetadata) imageReader.getImageMetadata(0);        	
            } finally {
				imageReader.dispose();
                imgInputStream.close();
                inStream.close();
        	}
        }

        private boolean checkFill(Area surface) {
            Area clip = getCurrentClippingPath();

            // Area.intersect changes surface in place, so the caller's Area is consumed; callers
            // build a fresh Area for each check.
            surface.intersect(clip);
            return !surface.isEmpty();
        }

        private boolean checkStroke(Path2D path) {
            Path2D surface = G2DUtils.intersect(path, getCurrentClippingPath());
            // Intersects the path with the clip area and calls the stroke visible if any segment
            // survives.
            return G2DUtils.segmentCount(surface) > 0;
        }

        private RenderingMode getCurrentRenderingMode() {
            PDTextState textState = getGraphicsState().getTextState();
            return textState.getRenderingMode();
        }

        private void updateTextCount(byte[] string, RenderingMode mode) throws IOException {
            long cp = countCodepoints(string);
            // Only invisible text (neither fill nor stroke) counts as unrenderable; clip-only and
            // other modes count as renderable.
            if(mode == RenderingMode.NEITHER)
                PdfPageContentInfo.this._unrenderableCodePoints = PdfPageContentInfo.this._unrenderableCodePoints + cp;
            else
                PdfPageContentInfo.this._renderableCodePoints = PdfPageContentInfo.this._renderableCodePoints + cp;
        }

        private int countCodepoints(byte[] string) throws IOException {
            PDFont font = getGraphicsState().getTextState().getFont();

            int cp = 0;
            ByteArrayInputStream bais = new ByteArrayInputStream(string);

            while (bais.available() > 0) {
                // readCode takes one or more bytes per code depending on the current font's
                // encoding. For instance, with a single-byte font the string "A B" is read as
                // three codes, and if the space is judged whitespace the result is 2.
                int code = font.readCode(bais);
                boolean isWS = PdfBoxUtils.codeIsWhitespace(font, code);
                if (!isWS) 
                	cp++;
            }

            return cp;
        }

        public void showTextString(byte[] string) throws IOException {
            RenderingMode mode = getCurrentRenderingMode();
            updateTextCount(string, mode);
            super.showTextString(string);
        }

        public void showTextStrings(COSArray array) throws IOException {
            // The rendering mode is read once for the whole array; numeric kerning entries are
            // skipped and only string elements are counted.
            RenderingMode mode = getCurrentRenderingMode();

            for(int i = 0; i < array.size(); ++i) {
                COSBase obj = array.getObject(i);
                if(obj instanceof COSString)
                	updateTextCount(((COSString)obj).getBytes(), mode);
            }

            super.showTextStrings(array);
        }

        /**
         * Showing text character hook - extracts glyphs
         */
        @Override
        protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode,
                Vector displacement) throws IOException {
        	// Glyphs are recorded only on request, since a page can hold many of them. Counting
        	// still runs through showTextString and showTextStrings either way.
        	if (PdfPageContentInfo.this._keepGlyphs) {
	            GlyphInfo gi = new GlyphInfo(textRenderingMatrix, font, code, unicode, displacement);
	            PdfPageContentInfo.this._gil.add(gi);
        	}
            super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
        }

        public void saveGraphicsState() {
        	PdfPageContentInfo.this._graphicsStateStackDepth++;
            // The depth is raised before delegating, and restore lowers it only after the base
            // restore succeeds, so a restore that throws leaves the depth unchanged.
            super.saveGraphicsState();
        }
        
        public void restoreGraphicsState() {
            super.restoreGraphicsState();
            PdfPageContentInfo.this._graphicsStateStackDepth--;
        }
        
        
    }
}
