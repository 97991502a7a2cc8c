package daltetec.pdf;

import java.awt.geom.Area;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDDestinationOrAction;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import scanclient.model.annotations.Annotation;

import daltetec.pdf.pdfbox.PdfBoxUtils;

/** A class to redact information from a PDF.
 *
 * The redactor can be used to:
 *   1. Remove text from PDF's
 *   2. Permanently erase parts of PDF images
 *   3. Remove extra metadata and information from PDF's
 */
public class PdfRedactor {
    /** Options for what should be redacted.
     *
     * By default the redaction options will include nothing for redaction.
     */
    public static class RedactionOptions {
        //region OPTIONS

        /** The ways that a glyph can match a region to be redacted. */
        public enum GlyphRedactionMatching {
            /** Glyph's whose total bounding box is contained with the area will redacted. */
            BoundingBoxTotalInclusion,
            /** Glyph's whose center point resides within the redaction area will be redacted, even if parts of the glyph aren't within. */
            BoundingBoxCenterInclusion,
        }

        /**
         * Whether or not the text and other parts of the content stream should be compressed.
         *
         * Enabled by default.
         */
        public boolean compressContentStream = true;

        /**
         * Whether the parts of images that are not visible on the page should be redacted as well.
         * When enabled, pages are redacted even if there is no redaction area.
         */
        public boolean redactNonVisiblePartsOfImages = false;

        /** How glyphs in the document are matched to be redacted. */
        public GlyphRedactionMatching glyphRedactionMatchType = GlyphRedactionMatching.BoundingBoxCenterInclusion;

        /**
         * The document quality of images that are rewritten in the document.
         * <br>A float from between 0.0 and 1.0. Where 1.0 is lossless (larger file size) and 0.0 is the most lossy (smaller file size).
         */
        public float imageQuality = 0.85f;

        /** Whether document/page actions (like redirection links, opening of attachments, javascript, etc.) should be removed. */
        public boolean removeActions;
        /** Whether additional document metadata (from non-standard fields, etc.) should be removed. */
        public boolean removeAdditionalMetadata;
        /** Whether PDF annotations (user-created drawings, etc.) should be removed. */
        public boolean removeAnnotations;
        /** Whether PDF annotation authors should be replaced with the redaction text. */
        public boolean removeAnnotationAuthor;
        /** Whether PDF annotation creation dates should be removed. */
        public boolean removeAnnotationCreationDate;
        /** Whether PDF annotation modification dates should be removed. */
        public boolean removeAnnotationModDate;
        /** Whether PDF's ID's should be removed. */
        public boolean removeDocumentID;
        /** Whether PDF document authors should be replaced with the redaction text. */
        public boolean removeDocumentAuthor;
        /** Whether PDF document creation dates should be removed. */
        public boolean removeDocumentCreationDate;
        /** Whether PDF document creators (anything in the 'Creator' metadata field) should be replaced with the redaction text. */
        public boolean removeDocumentCreator;
        /** Whether PDF document keywords should be replaced with the redaction text. */
        public boolean removeDocumentKeywords;
        /** Whether PDF document modification dates should be removed. */
        public boolean removeDocumentModificationDate;
        /** Whether PDF document producers should be replaced with the redaction text. */
        public boolean removeDocumentProducer;
        /** Whether PDF document subject should be replaced with the redaction text. */
        public boolean removeDocumentSubject;
        /** Whether PDF document title should be replaced with the redaction text. */
        public boolean removeDocumentTitle;
        /** Whether any XMP metadata should be removed. */
        public boolean removeXMPMetadata;

        /** An array containing the various keys of Metadata to redact if found. */
        public String[] additionalDocumentMetadataToRedact = null;
        /** The text to use in place of the PDF's annotation author if redacting authors. */
        public String annotationAuthorRedactionText = null;
        /** The text to use in place of the PDF's document author if redacting authors. */
        public String documentAuthorRedactionText = null;
        /** The text to use in place of the PDF's document creator if redacting creators. */
        public String documentCreatorRedactionText = null;
        /** The text to use in place of the PDF's document keywords if redacting keywords. */
        public String documentKeywordsRedactionText = null;
        /** The text to use in place of the PDF's document producer if redacting producers. */
        public String documentProducerRedactionText = null;
        /** The text to use in place of the PDF's document subject if redacting subjects. */
        public String documentSubjectRedactionText = null;
        /** The text to use in place of the PDF's document title if redacting titles. */
        public String documentTitleRedactionText = null;

        //endregion

        /** No redaction options */
        public RedactionOptions() { }

        /** Clones the options for the new redaction operation. */
        public RedactionOptions(RedactionOptions toClone) {
            this.compressContentStream = toClone.compressContentStream;

            this.redactNonVisiblePartsOfImages = toClone.redactNonVisiblePartsOfImages;

            this.glyphRedactionMatchType = toClone.glyphRedactionMatchType;

            // The value is copied without a range check. A value outside 0.0 to 1.0 is passed on
            // as is.
            this.imageQuality = toClone.imageQuality;

            this.removeActions = toClone.removeActions;
            this.removeAdditionalMetadata = toClone.removeAdditionalMetadata;
            this.removeAnnotations = toClone.removeAnnotations;
            this.removeAnnotationAuthor = toClone.removeAnnotationAuthor;
            this.removeAnnotationCreationDate = toClone.removeAnnotationCreationDate;
            this.removeAnnotationModDate = toClone.removeAnnotationModDate;
            this.removeDocumentAuthor = toClone.removeDocumentAuthor;
            this.removeDocumentCreationDate = toClone.removeDocumentCreationDate;
            this.removeDocumentCreator = toClone.removeDocumentCreator;
            this.removeDocumentID = toClone.removeDocumentID;
            this.removeDocumentKeywords = toClone.removeDocumentKeywords;
            this.removeDocumentModificationDate = toClone.removeDocumentModificationDate;
            this.removeDocumentProducer = toClone.removeDocumentProducer;
            this.removeDocumentSubject = toClone.removeDocumentSubject;
            this.removeDocumentTitle = toClone.removeDocumentTitle;
            this.removeXMPMetadata = toClone.removeXMPMetadata;

            // Only the array reference is copied, so both options objects share the same key
            // array.
            this.additionalDocumentMetadataToRedact = toClone.additionalDocumentMetadataToRedact;
            this.annotationAuthorRedactionText = toClone.annotationAuthorRedactionText;
            this.documentAuthorRedactionText = toClone.documentAuthorRedactionText;
            this.documentCreatorRedactionText = toClone.documentCreatorRedactionText;
            this.documentKeywordsRedactionText = toClone.documentKeywordsRedactionText;
            this.documentProducerRedactionText = toClone.documentProducerRedactionText;
            this.documentSubjectRedactionText = toClone.documentSubjectRedactionText;
            this.documentTitleRedactionText = toClone.documentTitleRedactionText;
        }

        /** Gets the highest security details for the redaction options.
         * This enables all redaction approaches.
         */
        public static RedactionOptions getHighSec() {
            RedactionOptions redactOpts = new RedactionOptions();
            // compressContentStream stays true and imageQuality stays 0.85. All redaction texts
            // stay null, so redacted text fields are set to null unless setAllRedactionTexts is
            // called.
            redactOpts.redactNonVisiblePartsOfImages = true;

            redactOpts.removeActions = true;
            redactOpts.removeAdditionalMetadata = true;
            redactOpts.removeAnnotations = true;
            redactOpts.removeAnnotationAuthor = true;
            redactOpts.removeAnnotationCreationDate = true;
            redactOpts.removeAnnotationModDate = true;
            redactOpts.removeDocumentAuthor = true;
            redactOpts.removeDocumentCreationDate = true;
            redactOpts.removeDocumentCreator = true;
            redactOpts.removeDocumentID = true;
            redactOpts.removeDocumentKeywords = true;
            redactOpts.removeDocumentModificationDate = true;
            redactOpts.removeDocumentProducer = true;
            redactOpts.removeDocumentSubject = true;
            redactOpts.removeDocumentTitle = true;
            redactOpts.removeXMPMetadata = true;

            return redactOpts;
        }

        /** Set the redaction affected texts */
        public void setAllRedactionTexts(String redactionText) {
            // This sets the seven replacement texts only. It does not affect which fields are
            // redacted or additionalDocumentMetadataToRedact.
            this.annotationAuthorRedactionText = redactionText;
            this.documentAuthorRedactionText = redactionText;
            this.documentCreatorRedactionText = redactionText;
            this.documentKeywordsRedactionText = redactionText;
            this.documentProducerRedactionText = redactionText;
            this.documentSubjectRedactionText = redactionText;
            this.documentTitleRedactionText = redactionText;
        }
    }

    /** The {@link MemoryUsageSetting} used with PDFBox. */
    public static MemoryUsageSetting mu = null;

    private final RedactionOptions _opts;
    /**
     * RGB components 0, 0, 0, used as the interior colour of the added square annotations.
     */
    private final PDColor BLACK = new PDColor(new float[] { 0, 0, 0 }, PDDeviceRGB.INSTANCE);

    PdfRedactor(RedactionOptions options) {
        // The options are copied, so later changes to the caller's object do not affect this
        // redactor. The metadata key array is still shared.
        this._opts = new RedactionOptions(options);
    }

    PDPage processPage(PDPage origPage, AltPdfExtractor.PageHandle pageHandle, PDDocument tarDoc, PDFCloneUtility cloner, Area redactionAreaMm, Set<COSBase> clonedItems) throws IOException, PdfRedactionException {
        PDPage newPage = PdfBoxUtils.copyPage(origPage, tarDoc, cloner);

        // Runs before prepareForRedaction so that a page whose resource dictionary was already
        // recorded in clonedItems gets its own copy. Otherwise clearing its XObject entries would
        // also change the dictionary another page uses.
        fixResources(origPage, newPage, cloner, clonedItems);

        // Annotations are copied only when they are kept. The opts are passed through, so the
        // annotation copy gets the same author and date settings.
        if (!_opts.removeAnnotations) {
            PdfBoxUtils.copyAnnotations(origPage, newPage, _opts);
        }

        // If there is no redaction area, and we aren't looking at removing hidden parts of the image - just return the page.
        if ((redactionAreaMm == null || redactionAreaMm.isEmpty()) && !_opts.redactNonVisiblePartsOfImages) {
            // We can just return the new page then.
            return newPage;
        }

        // Must run before redactPage. Without it, the cloned unredacted XObjects would stay
        // reachable from the new page's resources.
        prepareForRedaction(newPage);

        redactPage(origPage, pageHandle, tarDoc, cloner, newPage, redactionAreaMm, _opts);

        // Return the newly created redacted page.
        return newPage;
    }

    static void copyDocInfo(PDDocument origDoc, PDDocument tarDoc, RedactionOptions opts) throws PdfRedactionException {
        tarDoc.setVersion(origDoc.getVersion());

        if (!opts.removeDocumentID) {
            tarDoc.setDocumentId(origDoc.getDocumentId());
        }

        // This is the source document's own information object. The edits below change origDoc as
        // well, and the same object is then set on tarDoc.
        PDDocumentInformation info = origDoc.getDocumentInformation();
        // A field is only replaced when it is present, so an absent field never gains redaction
        // text. If the matching redaction text is null, the field is set to null.
        if (opts.removeDocumentAuthor && info.getAuthor() != null) {
            info.setAuthor(opts.documentAuthorRedactionText);
        }
        if (opts.removeDocumentCreationDate && info.getCreationDate() != null) {
            info.setCreationDate(null);
        }
        if (opts.removeDocumentCreator && info.getCreator() != null) {
            info.setCreator(opts.documentCreatorRedactionText);
        }
        if (opts.removeDocumentKeywords && info.getKeywords() != null) {
            info.setKeywords(opts.documentKeywordsRedactionText);
        }
        if (opts.removeDocumentModificationDate && info.getModificationDate() != null) {
            info.setModificationDate(null);
        }
        if (opts.removeDocumentProducer && info.getProducer() != null) {
            info.setProducer(opts.documentProducerRedactionText);
        }
        if (opts.removeDocumentSubject && info.getSubject() != null) {
            info.setSubject(opts.documentSubjectRedactionText);
        }
        if (opts.removeDocumentTitle && info.getTitle() != null) {
            info.setTitle(opts.documentTitleRedactionText);
        }
        // A null array means no custom keys are cleared. Each listed key is set to null, whether
        // or not it exists.
        if (opts.additionalDocumentMetadataToRedact != null) {
            for (String metadataKey : opts.additionalDocumentMetadataToRedact) {
                info.setCustomMetadataValue(metadataKey, null);
            }
        }
        tarDoc.setDocumentInformation(info);

        copyCatalogInfo(origDoc, tarDoc, opts);
    }

    private static void copyCatalogInfo(PDDocument origDoc, PDDocument tarDoc, RedactionOptions opts) throws PdfRedactionException {
        PDDocumentCatalog origCatalog = origDoc.getDocumentCatalog();
        PDDocumentCatalog tarCatalog = tarDoc.getDocumentCatalog();

        try {
            // Any IOException from the catalog getters or setters below is rethrown as a
            // PdfRedactionException.
            tarCatalog.setVersion(origCatalog.getVersion());

            tarCatalog.setPageLayout(origCatalog.getPageLayout());
            tarCatalog.setPageMode(origCatalog.getPageMode());

            // The outline is always copied, whatever the options say. Its page destinations are
            // pointed at the target's pages, so that the original pages are not written with it.
            PDDocumentOutline outline = origCatalog.getDocumentOutline();
            if (outline != null) {
                retargetOutline(outline, origDoc.getPages(), tarDoc.getPages());
            }
            tarCatalog.setDocumentOutline(outline);

            // Open action and document actions are copied only when both annotations and actions
            // are kept. Setting removeAnnotations alone drops them too. The open action's page is
            // the target's, as the outline's are.
            if (!opts.removeAnnotations) {
                if (!opts.removeActions) {
                    PDDestinationOrAction openAction = origCatalog.getOpenAction();
                    retargetDestination(openAction, origDoc.getPages(), tarDoc.getPages());
                    tarCatalog.setOpenAction(openAction);
                    tarCatalog.setActions(origCatalog.getActions());
                }
            }

            // XMP metadata is copied only when it is kept. The information dictionary redactions
            // above do not touch it.
            if (!opts.removeXMPMetadata) {
                tarCatalog.setMetadata(origCatalog.getMetadata());
            }

            tarCatalog.setLanguage(origCatalog.getLanguage());
        }
        catch (IOException ioEx) {
            throw new PdfRedactionException("Error copying catalog info", ioEx);
        }
    }

    private static void retargetOutline(PDOutlineNode node, PDPageTree origPages, PDPageTree tarPages) throws IOException {
        for (PDOutlineItem item : node.children()) {
            retargetDestination(item.getDestination() != null ? item.getDestination() : item.getAction(), origPages, tarPages);
            retargetOutline(item, origPages, tarPages);
        }
    }

    /** Points a page destination, or a go-to action's, at the target page of the same index. */
    private static void retargetDestination(Object destOrAction, PDPageTree origPages, PDPageTree tarPages) throws IOException {
        Object dest = destOrAction instanceof PDActionGoTo ? ((PDActionGoTo) destOrAction).getDestination() : destOrAction;
        if (dest instanceof PDPageDestination && ((PDPageDestination) dest).getPage() != null) {
            // A page that the target does not hold yet, or that is not in the original's page
            // tree, leaves the destination without a page.
            int index = origPages.indexOf(((PDPageDestination) dest).getPage());
            ((PDPageDestination) dest).setPage(index >= 0 && index < tarPages.getCount() ? tarPages.get(index) : null);
        }
    }

    private static void prepareForRedaction(PDPage newPage) throws PdfRedactionException {
        // Set all XObject resources of the new page to null.
        PDResources resources = newPage.getResources();
        // The names are collected into a list first so the XObject dictionary is not changed while
        // its names are being iterated.
        Iterable<COSName> resNames = resources.getXObjectNames();
        List<COSName> imgNameList = new ArrayList<>();
        for (COSName curName : resNames) {
            imgNameList.add(curName);
        }

        for (COSName curName : imgNameList) {
            // The cast selects the PDXObject overload of put. Every XObject name on the new page
            // is set to null, images and forms alike.
            resources.put(curName, (PDXObject) null);
        }
    }

    private void redactPage(
            PDPage origPage,
            AltPdfExtractor.PageHandle pageHandle,
            PDDocument tarDoc,
            PDFCloneUtility cloner,
            PDPage newPage,
            Area redactionAreaMm, RedactionOptions opts) throws PdfRedactionException {

        try {
            // An IOException from the engine is wrapped, so callers only handle
            // PdfRedactionException besides the IOException from the earlier copy steps.
            PdfRedactingEngine.getRedactedPage(origPage, pageHandle, tarDoc, cloner, newPage, redactionAreaMm, opts);
        }
        catch (IOException ioEx) {
            throw new PdfRedactionException("Error during redaction rendering", ioEx);
        }
    }

    private void addRedactionRectsAsAnnot(PDPage newPage, List<Annotation> areaList) throws IOException {
        List<PDAnnotation> annotList = newPage.getAnnotations();
        for (Annotation curArea : areaList) {
            // Each area becomes a square annotation with a black interior. The rectangle comes
            // from the area's bounding box mapped against the page's BBox.
            PDAnnotationSquareCircle annot = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
            annot.setInteriorColor(BLACK);
            annot.setRectangle(PdfBoxUtils.getPdfRect(newPage.getBBox(), curArea.getBoundingBox()));
            annotList.add(annot);
        }
    }

    private void fixResources(PDPage origPage, PDPage newPage, PDFCloneUtility cloner, Set<COSBase> clonedItems) throws IOException {
        COSDictionary pageResDict = origPage.getCOSObject().getCOSDictionary(COSName.RESOURCES);
        PDResources origRes = origPage.getResources();

        COSDictionary newPageResDict = newPage.getCOSObject().getCOSDictionary(COSName.RESOURCES);
        boolean needAddlRes = false;

        // Duplicate the resources if the new page's resource dictionary has already been seen, or if the
        // new page has none while the original page has resources that are not set directly on its dictionary.
        if (newPageResDict != null) {
            // A null clonedItems turns off the shared-dictionary check, so only the
            // missing-dictionary case below can force new resources.
            needAddlRes = clonedItems != null && clonedItems.contains(newPageResDict);
        }
        else {
            // When the new page has no resource dictionary and the original has none set directly,
            // the resources returned by getResources are cloned onto the new page.
            needAddlRes = pageResDict == null && origRes != null;
        }

        if (needAddlRes) {
            PDResources newRes = new PDResources();
            newPage.setResources(newRes);

            // These are the eight resource categories. Any other key in the original resource
            // dictionary is not carried over to the new resources.
            clonePageRes(origRes, newRes, COSName.EXT_G_STATE, cloner);
            clonePageRes(origRes, newRes, COSName.COLORSPACE, cloner);
            clonePageRes(origRes, newRes, COSName.PATTERN, cloner);
            clonePageRes(origRes, newRes, COSName.SHADING, cloner);
            clonePageRes(origRes, newRes, COSName.XOBJECT, cloner);
            clonePageRes(origRes, newRes, COSName.FONT, cloner);
            clonePageRes(origRes, newRes, COSName.PROC_SET, cloner);
            clonePageRes(origRes, newRes, COSName.PROPERTIES, cloner);
        }

        // The original resource dictionary and each of its direct values are recorded, so a later
        // page whose copied resources match one of them gets its own resources.
        if (clonedItems != null && origRes != null) {
            clonedItems.add(origRes.getCOSObject());
            for (COSBase curRes : origRes.getCOSObject().getValues()) {
                clonedItems.add(curRes);
            }
        }
    }

    private void clonePageRes(PDResources origRes, PDResources newRes, COSName resName, PDFCloneUtility cloner) throws IOException {
        // The whole category entry is read as stored, with no per-key filtering. A category that
        // is absent is skipped and stays absent on the new page.
        COSBase curObj = origRes.getCOSObject().getItem(resName);
        if (curObj == null) {
            // Trying to add a null won't do anything.
            return;
        }

        // A non-dictionary value is cloned whole and stored under the same category name.
        if (!(curObj instanceof COSDictionary)) {
            // Put the clone of this object in.
            newRes.getCOSObject().setItem(resName, cloner.cloneForNewDocument(curObj));
            return;
        }

        // A new dict will be iterated inside, and new objects need to be added independently.
        COSDictionary curDict = (COSDictionary)curObj;
        // Each category gets a fresh dictionary, so the new page never holds the original category
        // dictionary object itself. Only its entries are cloned, one by one.
        COSDictionary newResDict = new COSDictionary();
        newRes.getCOSObject().setItem(resName, newResDict);
        for (Map.Entry<COSName, COSBase> resCur : curDict.entrySet()) {
            newResDict.setItem(resCur.getKey(), cloner.cloneForNewDocument(resCur.getValue()));
        }
    }
}
