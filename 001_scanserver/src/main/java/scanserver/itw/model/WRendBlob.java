/*
 * Models a rendered blob as a list of BPage pages. analyze() fills that list from
 * GraphicsProcessor rendition infos, or from a single icon page when the content cannot be
 * rendered. Other methods build rendition and PDF-version file paths, derive child page blobs
 * through WPageBlob, decrypt into a child WBlob, and blank out unused pages. The message strings
 * used for logging and file naming are built once in the static initializer.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.UuidUtil;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

import daltetec.pdf.PdfPageInfo;

import scanserver.ScanAppException;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.GraphicsWorkerHandler;

public class WRendBlob extends WBlob {
    private static Logger logger;

    /**
     * Indexed by page number; after removeUnusedPageContent some entries may be null, so getPage
     * can return null.
     */
    protected List<BPage> pages = new ArrayList<>();
    /**
     * Defaults to 1 and is set to the page count at the end of analyze().
     */
    protected int imageCount = 1;
    /**
     * Once set to true during analyze() it stays true; analyze() never clears it.
     */
    protected boolean pdfHasVisibleFormFields = false;
    protected PageSize rasterizationSize;
    protected PageOrientation rasterizationOrientation;

    private static final String[] messages;

    static {
        // Fills four entries: the second unpack call continues at the index returned by the first.
        // Entry 0 is the PDF-version suffix, 1 and 2 are log patterns, and 3 is the rendition file
        // name pattern.
        String[] decoded = new String[4];
        int count = 0;
        count = unpack("", 7, 107, decoded, count);
        unpack("", 47, 104, decoded, count);
        messages = decoded;
        logger = LogManager.getLogger(WRendBlob.class);
    }

    // Splits a packed literal into length-prefixed chunks and decodes each of them
    private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each character is XORed with the key combined with a position value that repeats every 7
     * characters; the result is interned.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
        }
        return new String(chars).intern();
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 30;
            case 1:
                return 13;
            case 2:
                return 41;
            case 3:
                return 36;
            case 4:
                return 114;
            default:
                return 62;
        }
    }

    @Override
    protected void analyze() throws IOException {
        long time = System.currentTimeMillis();
        boolean isPdf = (this.getFileType() == FileType.PDF);
        List<RenditionInfo> rendInfos;
        // Unrenderable blobs skip GraphicsProcessor entirely and get one icon page.
        if (this.isRenderable()) {
            rendInfos = new ArrayList<>(GraphicsProcessor.getRenditionInfos(this.getBlobFile(), fileType, this.getPassword(),
                    this.getRasterizationSize(), this.getRasterizationOrientation()));
            boolean hasUnacceptableImageType;
            // For non-PDFs, any page with an unaccepted image type rejects the whole blob; for
            // PDFs, any page that is an XFA form does.
            if (!isPdf) {
                hasUnacceptableImageType = rendInfos.stream().anyMatch(
                        rendInfo -> !rendInfo.isAcceptedImageType());
            } else {
                hasUnacceptableImageType = rendInfos.stream().anyMatch(
                        rendInfo -> ((Object) rendInfo instanceof PdfPageInfo)
                                && ((PdfPageInfo) (Object) rendInfo).isXfaForm());
            }
            if (hasUnacceptableImageType) {
                rendInfos = Arrays.asList(RenditionInfo.getIcon32RenditionInfo());
                // Marking the blob unrenderable makes later analyses take the icon branch
                // directly.
                this.setRenderable(false);
            }
        } else {
            rendInfos = Arrays.asList(RenditionInfo.getIcon32RenditionInfo());
        }

        // Pages are rebuilt from scratch, so BPage objects from an earlier analysis are discarded.
        this.pages.clear();
        for (int i = 0; i < rendInfos.size(); i++) {
            BPage page = new BPage(this, i);
            RenditionInfo rendInfo = rendInfos.get(i);
            // A missing physical size is derived from pixels and the default DPI; for example, a
            // width of 2400 at a DPI of 300 gives 8.0.
            if (rendInfo.getPhysicalWidth() <= 0.0) {
                rendInfo.setPhysicalWidth((double) rendInfo.getWidth() / GraphicsWorkerHandler.DEFAULT_DPIX);
            }
            if (rendInfo.getPhysicalHeight() <= 0.0) {
                rendInfo.setPhysicalHeight((double) rendInfo.getHeight() / GraphicsWorkerHandler.DEFAULT_DPIY);
            }
            page.setRenditionInfo(rendInfo);
            // Only the first page that reports visible form fields is needed; later pages are not
            // checked once the flag is true.
            if (isPdf && !pdfHasVisibleFormFields && ((Object) rendInfo instanceof PdfPageInfo)) {
                pdfHasVisibleFormFields = ((PdfPageInfo) (Object) rendInfo).isHasVisibleFormFields();
            }
            pages.add(page);
        }

        this.imageCount = this.pages.size();

        time = System.currentTimeMillis() - time;

        logger.debug(messages[1], this.getBlobFile().getName(), this.getPageCount(), time);
    }

    /**
     * Walks up the parent chain to the root; a blob without a parent is its own top.
     */
    public WRendBlob getTopRendBlob() {
        WRendBlob top = this.getParent();

        if (top == null) {
            return this;
        }

        while (top.getParent() != null) {
            top = top.getParent();
        }

        return top;
    }

    @Override
    public WRendBlob getParent() {
        // Assumes every parent is a WRendBlob; any other type makes this cast throw
        // ClassCastException.
        return (WRendBlob) super.getParent();
    }

    public int getPageCount() {
        return pages.size();
    }

    public BPage getPage(int index) {
        return pages.get(index);
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public PageSize getRasterizationSize() {
        return rasterizationSize;
    }

    public void setRasterizationSize(PageSize rasterizationSize) {
        this.rasterizationSize = rasterizationSize;
    }

    public PageOrientation getRasterizationOrientation() {
        return rasterizationOrientation;
    }

    public void setRasterizationOrientation(PageOrientation rasterizationOrientation) {
        this.rasterizationOrientation = rasterizationOrientation;
    }

    /**
     * Places the rendition beside the source file, naming it from the source name, page index and
     * rendition index.
     */
    public static File getRendFile(File sourceFile, int pageIndex, int rendIndex) {
        return new File(
                sourceFile.getParentFile(),
                String.format(
                        messages[3],
                        sourceFile.getName(),
                        pageIndex,
                        rendIndex
                )
        );
    }

    public File getRendFile(int pageIndex, int rendIndex) {
        return getRendFile(this.getBlobFile(), pageIndex, rendIndex);
    }

    public String getPdfVersionFilename() {
        // The suffix comes from messages[0]; getPdfVersionPathname puts this name in the resource
        // directory.
        return this.getBlobFilename() + messages[0];
    }

    public File getPdfVersionPathname() {
        return new File(this.getResDir(), this.getPdfVersionFilename());
    }

    public boolean supportsConversionToPdf() {
        return FileType.isSupportedMSODocument(fileType);
    }

    public boolean hasRendFile(int pageIndex, int rendIndex) {
        return getRendFile(pageIndex, rendIndex).exists();
    }

    public boolean isRaster() {
        return FileType.isSupportedImage(this.fileType);
    }

    /**
     * Returns null when the operation leaves the page unchanged. A non-null uuid replaces the
     * generated one. The renderable flag comes from the page's owning blob, while session and
     * batch come from this blob.
     */
    public WPageBlob createChildPageBlob(String uuid, BPage page, BPageOp op) {
        try {
            WPageBlob childPageBlob = new WPageBlob(page, op);

            if (uuid != null) {
                EntityPropertySetters.setUuid(childPageBlob, uuid);
            }

            childPageBlob.setRenderable(page.getRendBlob().isRenderable());
            childPageBlob.setSession(this.getSession());
            childPageBlob.setBatchUuid(this.getBatchUuid());

            return childPageBlob;
        } catch (WPageBlob.BPageUnchangedException e) {
            return null;
        }
    }

    public List<BPage> getPages() {
        return pages;
    }

    public void setPages(List<BPage> pages) {
        this.pages = pages;
    }

    public boolean isPdfHasVisibleFormFields() {
        return pdfHasVisibleFormFields;
    }

    public void setPdfHasVisibleFormFields(boolean pdfHasVisibleFormFields) {
        this.pdfHasVisibleFormFields = pdfHasVisibleFormFields;
    }

    /**
     * Writes the decrypted content to a new UUID-named file in the containing directory, wraps it
     * in a new WBlob with this blob's type, name and rasterization settings, and attaches it as a
     * child of this blob.
     */
    public WBlob decrypt(byte[] decryptionKey, boolean isOriginal, boolean extractZipToFolder) throws
            IOException, WrongPasswordException, UnsupportedEncryptionException, ScanAppException {
        File sourceFile = this.getBlobFile();
        String filename = UuidUtil.generateUuid();
        File decryptedFile = new File(this.getContainingDir(), filename);

        FileUtils.decryptFile(sourceFile, this.getFileType(), this.getSourceFileName(), decryptedFile, decryptionKey);

        logger.debug(messages[2], sourceFile.getName(), decryptedFile.getName());

        // Unsupported file types are handled as archives, and so are supported documents whose
        // decrypted copy is not the original.
        boolean isArchive = !FileType.isSupportedFile(this.fileType);

        if (FileType.isSupportedDocument(this.fileType) && !isOriginal) {
            isArchive = true;
        }
        WBlob blob = WBlob.createFromFile(
                decryptedFile,
                this.getBatchUuid(),
                filename,
                extractZipToFolder,
                this.getFileType(),
                this.getSourceFileName(),
                isArchive,
                this.getRasterizationSize(),
                this.getRasterizationOrientation()
        );
        this.add(blob);
        return blob;
    }

    /**
     * Keeps the list size and positions stable by replacing unused pages with null. For example,
     * four pages with used indexes {0, 2} become [p0, null, p2, null], and getPageCount() stays 4.
     */
    public void removeUnusedPageContent(Set<Integer> usedPageIndexes) {
        List<BPage> pages = new ArrayList<>();
        for(int i = 0; i < this.pages.size(); i++) {
            if (usedPageIndexes.contains(i)) {
                pages.add(this.pages.get(i));
            } else {
                pages.add(null);
            }
        }
        this.pages = pages;
    }

}
