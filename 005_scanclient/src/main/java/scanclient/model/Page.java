package scanclient.model;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ImageColorMode;

import daltetec.geom.PerspectiveTransform;

import scanclient.model.annotations.Annotation;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;
import scanclient.util.MD5Checksum;

/**
 * A page: one image file in its batch's folder (or in the folder it was given), with its size,
 * resolution, annotations, barcodes and registration data.
 */
public class Page extends WNode implements Cloneable {
    private static final Logger logger = Logger.getLogger(Page.class);

    public static final int MAX_THUMB_SIZE = 256;

    /** Whether the back side of a duplex page is turned like its front when auto-rotating. */
    public static boolean autoRotateBothSides = false;

    /** A thumbnail with the versions of the image and the annotations it was made from. */
    public static class ThumbVerHolder {
        public BufferedImage image;
        public final int size;
        public final int version;
        public final int annotVersion;

        public ThumbVerHolder(BufferedImage image, int size, int version, int annotVersion) {
            this.image = image;
            this.size = size;
            this.version = version;
            this.annotVersion = annotVersion;
        }
    }

    protected String fileName;
    protected String sourceName;
    protected String sourcePath;
    protected FileType sourceFileType;
    protected String md5hash;
    protected String title;
    protected double dpiX;
    protected double dpiY;
    protected int imageWidth;
    protected int imageHeight;
    protected Integer blackPixelCount;
    protected Integer whitePixelCount;
    protected Boolean blank;
    protected IPage.Side side;
    protected ImageColorMode imageScanMode;
    protected boolean fullImageExists;
    protected boolean thumbnailExists;
    protected boolean forTestOnly;
    protected int imageVersion;
    protected int annotVersion;
    protected List<Annotation> annotations = new ArrayList<Annotation>();
    protected List<BarcodeData> barcodeData = new ArrayList<BarcodeData>();
    protected List<PageData> pageData = new ArrayList<PageData>();
    protected PageRegistrationData registrationData;
    protected BlobRes blobRes;
    private transient String baseFolderOverride;
    private transient boolean obfuscateImages;
    private transient ThumbVerHolder thumbCache;
    /** The scaled image that the scanner gave with the page, shown by the live preview; null for none. */
    private transient BufferedImage previewImage;

    @Override
    public boolean indexingRequired() {
        return false;
    }

    @Override
    public boolean supportsStats() {
        return true;
    }

    @Override
    public Page clone() {
        Page that = (Page) super.clone();
        that.annotations = new ArrayList<Annotation>();
        for (Annotation a : annotations) {
            that.annotations.add((Annotation) a.clone());
        }
        that.barcodeData = new ArrayList<BarcodeData>(barcodeData);
        that.pageData = new ArrayList<PageData>(pageData);
        return that;
    }

    /**
     * Takes over the image and its data from the other page (as a rescan does).
     */
    public synchronized void replaceWith(Page page) {
        fileName = page.fileName;
        baseFolderOverride = page.baseFolderOverride;
        dpiX = page.dpiX;
        dpiY = page.dpiY;
        imageWidth = page.imageWidth;
        imageHeight = page.imageHeight;
        blank = page.blank;
        imageScanMode = page.imageScanMode;
        fullImageExists = page.fullImageExists;
        barcodeData = new ArrayList<BarcodeData>(page.barcodeData);
        imageVersion++;
        firePropertyChange("image", null, this);
    }

    // ------------------------------------------------------------------ files

    /**
     * The folder of the page's file: the one it was given, else its batch's folder.
     */
    public String getBaseFolder() {
        if (baseFolderOverride != null) {
            return baseFolderOverride;
        }
        Batch batch = getBatch();
        return batch == null ? "" : batch.getBatchFolder();
    }

    public void setBaseFolderOverride(String folder) {
        baseFolderOverride = folder == null || folder.endsWith(File.separator) ? folder : folder + File.separator;
    }

    /**
     * Gives the folder before the page is in a batch; with moveFile the file is expected there.
     */
    public void setBaseFolderEarly(String folder, boolean moveFile) {
        if (getBatch() == null) {
            setBaseFolderOverride(folder);
        }
    }

    public String getFullPath() {
        return new File(getBaseFolder(), fileName == null ? "" : fileName).getPath();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbFileName(int size) {
        return fileName + ".thumb" + size + ".jpg";
    }

    /** Deletes the page's image file and its thumbnails. */
    public void deleteFiles() {
        if (fileName == null) {
            return;
        }
        File image = new File(getFullPath());
        File[] thumbs = image.getParentFile() == null ? null : image.getParentFile().listFiles();
        for (File f : thumbs == null ? new File[0] : thumbs) {
            if (f.getName().startsWith(image.getName() + ".thumb")) {
                f.delete();
            }
        }
        image.delete();
        fullImageExists = false;
        thumbnailExists = false;
        thumbCache = null;
    }

    public boolean getFullImageExists() {
        return fullImageExists;
    }

    public void setFullImageExists() {
        fullImageExists = true;
    }

    public void setFullImageMissing(boolean missing) {
        fullImageExists = !missing;
    }

    public boolean getThumbnailExists() {
        return thumbnailExists;
    }

    /**
     * The thumbnail whose longer edge is size, read from its file or made from the image and
     * written beside it; null when the image can't be read.
     */
    public BufferedImage getThumbnail(int size) {
        return getThumbnailAndVersion(size).image;
    }

    /** The thumbnail with the image and annotation versions it shows. */
    public synchronized ThumbVerHolder getThumbnailAndVersion(int size) {
        BufferedImage cached = getThumbnailFromCache(size);
        if (cached != null) {
            return new ThumbVerHolder(cached, size, imageVersion, annotVersion);
        }
        BufferedImage thumb = null;
        File file = new File(getBaseFolder(), getThumbFileName(size));
        try {
            if (file.isFile() && file.lastModified() >= new File(getFullPath()).lastModified()) {
                thumb = ImageIO.read(file);
            }
            if (thumb == null) {
                BufferedImage img = getImage();
                if (img != null) {
                    thumb = ImageUtils.createThumbnail(img, Math.min(size, Math.max(img.getWidth(), img.getHeight())));
                    thumbnailExists = ImageIO.write(thumb, "jpg", file);
                }
            }
        } catch (IOException e) {
            logger.warn("Cannot write thumbnail " + file, e);
        }
        thumbCache = new ThumbVerHolder(thumb, size, imageVersion, annotVersion);
        return new ThumbVerHolder(thumb, size, imageVersion, annotVersion);
    }

    /** The thumbnail last made in this size for the current image, or null. */
    public BufferedImage getThumbnailFromCache(int size) {
        ThumbVerHolder c = thumbCache;
        return c != null && c.size == size && c.version == imageVersion ? c.image : null;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMd5hash() {
        return md5hash;
    }

    public void setMd5hash(String md5hash) {
        this.md5hash = md5hash;
    }

    /**
     * The MD5 hash of the page's file.
     */
    public String calculateMd5hash() throws IOException {
        File file = new File(getFullPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return MD5Checksum.getMD5Checksum(file);
    }

    public FileType getSourceFileType() {
        return sourceFileType;
    }

    public void setSourceFileType(FileType sourceFileType) {
        this.sourceFileType = sourceFileType;
    }

    public void setObfuscateImages(boolean obfuscateImages) {
        this.obfuscateImages = obfuscateImages;
    }

    public BlobRes getBlobRes() {
        return blobRes;
    }

    public void setBlobRes(BlobRes blobRes) {
        this.blobRes = blobRes;
    }

    // ------------------------------------------------------------------ image

    /**
     * The image of the page read from its file, or null when it can't be read.
     */
    public BufferedImage getImage() {
        try {
            return ImageIO.read(new File(getFullPath()));
        } catch (Exception e) {
            logger.error("Cannot read page image " + getFullPath(), e);
            return null;
        }
    }

    /**
     * The image in a type that Java2D draws directly.
     */
    public BufferedImage getCompatibleImage() {
        BufferedImage img = getImage();
        if (img == null || img.getType() == BufferedImage.TYPE_INT_RGB || img.getType() == BufferedImage.TYPE_BYTE_GRAY
                || img.getType() == BufferedImage.TYPE_BYTE_BINARY) {
            return img;
        }
        BufferedImage c = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.getGraphics().drawImage(img, 0, 0, null);
        return c;
    }

    /**
     * Takes the size of the page's image, written to the page's file.
     */
    public void setPageImage(BufferedImage image) {
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        imageVersion++;
    }

    public BufferedImage getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(BufferedImage previewImage) {
        this.previewImage = previewImage;
    }

    public boolean isEDoc() {
        return false;
    }

    /** The longer edge of the image in pixels. */
    public int getImageMaxEdge() {
        return Math.max(imageWidth, imageHeight);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public boolean isPageSizeExists() {
        return imageWidth > 0 && imageHeight > 0;
    }

    public double getDpiX() {
        return dpiX;
    }

    public void setDpiX(double dpiX) {
        this.dpiX = dpiX;
    }

    public double getDpiY() {
        return dpiY;
    }

    public void setDpiY(double dpiY) {
        this.dpiY = dpiY;
    }

    /** Width in inches, 0 without a resolution. */
    public double getPhysicalWidth() {
        return dpiX > 0 ? imageWidth / dpiX : 0;
    }

    /** Height in inches, 0 without a resolution. */
    public double getPhysicalHeight() {
        return dpiY > 0 ? imageHeight / dpiY : 0;
    }

    public ImageColorMode getImageScanMode() {
        return imageScanMode;
    }

    public void setImageScanMode(ImageColorMode imageScanMode) {
        this.imageScanMode = imageScanMode;
    }

    public int getImageVersion() {
        return imageVersion;
    }

    public int getAnnotVersion() {
        return annotVersion;
    }

    public Boolean isBlank() {
        return blank;
    }

    public void setBlank(Boolean blank) {
        this.blank = blank;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }

    /**
     * Whether the page's image is blank at the threshold (percent of dark pixels); false without
     * an image.
     */
    public boolean isImageBlank(float thresholdPercent) {
        BufferedImage img = getImage();
        return img != null && ImageUtils.isBlank(img, thresholdPercent);
    }

    public IPage.Side getSide() {
        return side;
    }

    public void setSide(IPage.Side side) {
        this.side = side;
    }

    /**
     * The page on the other side of the same sheet: the next page for a front side, the previous
     * one for a back side; null when that neighbour is not a page of the other side.
     */
    public Page getOtherSide() {
        boolean back = getSideWithCheck() == IPage.Side.BACK;
        TreeNode n = back ? getPreviousSibling() : getNextSibling();
        if (n instanceof Page && ((Page) n).getSideWithCheck() != getSideWithCheck()) {
            return (Page) n;
        }
        return null;
    }

    /**
     * The side, FRONT when none was set.
     */
    public IPage.Side getSideWithCheck() {
        return side == null ? IPage.Side.FRONT : side;
    }

    public String getTitle() {
        return title != null ? title : fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isForTestOnly() {
        return forTestOnly;
    }

    public void setForTestOnly(boolean forTestOnly) {
        this.forTestOnly = forTestOnly;
    }

    // ------------------------------------------------------------------ data

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public boolean hasAnnotations() {
        return annotations != null && !annotations.isEmpty();
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
        annotVersion++;
    }

    public void addAnnotation(Annotation annotation) {
        annotations.add(annotation);
        annotVersion++;
    }

    public void removeAnnotation(Annotation annotation) {
        if (annotations.remove(annotation)) {
            annotVersion++;
        }
    }

    public List<PageData> getPageData() {
        return pageData;
    }

    public void addPageData(PageData data) {
        pageData.add(data);
    }

    /** Drops the page data of that type. */
    public void removePageData(PageData.Type type) {
        pageData.removeIf(data -> data.getType() == type);
    }

    /** Records the page's classification (its class id, confidence and whether it matched) in its properties. */
    public void setPageClassificationData(String clsId, double confidence, boolean matched) {
        setProperty(ClsfProp.CLSID.propName(), clsId);
        setProperty(ClsfProp.CONFIDENCE.propName(), String.valueOf(confidence));
        setProperty(ClsfProp.MATCHED.propName(), String.valueOf(matched));
    }

    public PageRegistrationData getRegistrationData() {
        return registrationData;
    }

    public void setRegistrationData(PageRegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public void clearRegistrationData() {
        registrationData = null;
    }

    /**
     * The rectangle (relative to the sample page) moved onto this page by its registration; the
     * same rectangle object without registration data.
     */
    public Rectangle2D getRegisteredZoneRect(Rectangle2D rect) {
        if (rect == null || registrationData == null || registrationData.getTransform() == null) {
            return rect;
        }
        double sw = registrationData.getSampleWidth(), sh = registrationData.getSampleHeight();
        PerspectiveTransform t = registrationData.getTransform();
        Point2D a = t.transform(new Point2D.Double(rect.getMinX() * sw, rect.getMinY() * sh), null);
        Point2D b = t.transform(new Point2D.Double(rect.getMaxX() * sw, rect.getMaxY() * sh), null);
        double w = imageWidth > 0 ? imageWidth : sw, h = imageHeight > 0 ? imageHeight : sh;
        Rectangle2D r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(a.getX() / w, a.getY() / h, b.getX() / w, b.getY() / h);
        return r;
    }

    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(List<BarcodeData> barcodeData) {
        this.barcodeData = barcodeData;
    }

    /**
     * The barcodes from top to bottom, then from left to right.
     */
    public List<BarcodeData> getBarcodeDataSorted() {
        List<BarcodeData> l = new ArrayList<BarcodeData>(barcodeData);
        l.sort(Comparator.comparingDouble((BarcodeData b) -> b.getRect() == null ? 0 : b.getRect().getY())
                .thenComparingDouble(b -> b.getRect() == null ? 0 : b.getRect().getX()));
        return l;
    }

    /**
     * Reads the barcodes of the types on the page's image and adds those not yet known.
     */
    public void detectBarcodes(Set<BarcodeType> barcodeTypes) {
        detectBarcodes(barcodeTypes, null);
    }

    private void detectBarcodes(Set<BarcodeType> barcodeTypes, List<BarcodeReaderConfiguration> configurations) {
        if (barcodeTypes == null || barcodeTypes.isEmpty()) {
            return;
        }
        BufferedImage img = getImage();
        if (img == null) {
            return;
        }
        List<BarcodeData> found = BarCodeDetection.readBarcodes(getFullPath(), img, img.getWidth(), img.getHeight(),
                barcodeTypes, configurations);
        if (found != null) {
            for (BarcodeData b : found) {
                if (!barcodeData.contains(b)) {
                    barcodeData.add(b);
                }
            }
        }
    }

    /**
     * Reads the barcodes that the job's form types are identified by.
     */
    public void detectFormTypeBarcodes() {
        Job job = getJob();
        if (job == null) {
            return;
        }
        if (job.getRecognitionProfile() != null) {
            detectBarcodes(RecognitionProfile.getBarcodeTypes(job.getRecognitionProfile()));
        }
    }

    /**
     * Runs the barcode profiles at scan time, on the sides asked for (all sides when none are).
     */
    public void executeRecognition(Collection<RecognitionProfile> profiles, List<BarcodeReaderConfiguration> configurations,
            Set<IPage.Side> sides) {
        if (sides != null && !sides.isEmpty() && !sides.contains(getSideWithCheck())) {
            return;
        }
        Set<BarcodeType> types = EnumSet.noneOf(BarcodeType.class);
        for (RecognitionProfile p : profiles) {
            types.addAll(RecognitionProfile.getBarcodeTypes(p));
        }
        detectBarcodes(types, configurations);
    }

    // ------------------------------------------------------------------ image edits

    /** Copies of the page's file from before each edit, oldest first; and those of the edits undone. */
    private transient List<File> undoImages;
    private transient List<File> redoImages;

    /**
     * Rotates the image by the angle in degrees; keepUndo keeps the image before for restoreImage,
     * fireChange tells the page's listeners.
     */
    public void rotate(double degrees, boolean keepUndo, boolean fireChange) throws IOException {
        BufferedImage image = readImageForEdit();
        if (degrees % 90 != 0) {
            writeEditedImage(ImageUtils.rotateImage(image, degrees), keepUndo, fireChange);
            return;
        }
        // quarter turns keep every pixel: the sides swap on 90 and 270
        int quarters = (((int) degrees / 90) % 4 + 4) % 4;
        int w = image.getWidth(), h = image.getHeight();
        BufferedImage turned = new BufferedImage(quarters % 2 == 1 ? h : w, quarters % 2 == 1 ? w : h, image.getType());
        AffineTransform at = AffineTransform.getTranslateInstance(quarters == 1 || quarters == 2 ? turned.getWidth() : 0,
                quarters >= 2 ? turned.getHeight() : 0);
        at.quadrantRotate(quarters);
        Graphics2D g = turned.createGraphics();
        g.drawImage(image, at, null);
        g.dispose();
        writeEditedImage(turned, keepUndo, fireChange);
    }

    public void invert() throws IOException {
        writeEditedImage(new RescaleOp(-1f, 255f, null).filter(toRescalable(readImageForEdit()), null), true, true);
    }

    /** Scales each colour value by the contrast factor and adds the brightness offset. */
    public void adjustBrightnessContrast(float brightness, float contrast) throws IOException {
        writeEditedImage(new RescaleOp(contrast, brightness, null).filter(toRescalable(readImageForEdit()), null), true, true);
    }

    public void deskew() throws IOException {
        writeEditedImage(new DeskewOperation().applyOperation(readImageForEdit(), null, fileName, null), true, true);
    }

    public void removeBlackBorder(boolean crop) throws IOException {
        BlackBorderRemovalOperation op = new BlackBorderRemovalOperation();
        op.setCropBorder(crop);
        writeEditedImage(op.applyOperation(readImageForEdit(), fileName, null), true, true);
    }

    /**
     * Puts back an earlier image: step -1 the one before the last edit, 1 the one of the last edit
     * undone, 0 the original. Going back to the original with keepUndo keeps the image it replaces
     * for an undo, else the edits are forgotten.
     */
    public void restoreImage(int step, boolean keepUndo) throws IOException {
        initImageHistory();
        File file = new File(getFullPath());
        if (step < 0 && !undoImages.isEmpty()) {
            redoImages.add(keepImageCopy(file, ".redo" + redoImages.size()));
            moveImage(undoImages.remove(undoImages.size() - 1), file);
        } else if (step > 0 && !redoImages.isEmpty()) {
            undoImages.add(keepImageCopy(file, ".undo" + undoImages.size()));
            moveImage(redoImages.remove(redoImages.size() - 1), file);
        } else if (step == 0 && !undoImages.isEmpty()) {
            File original = undoImages.get(0);
            if (keepUndo) {
                undoImages.add(keepImageCopy(file, ".undo" + undoImages.size()));
                FileUtils.copyFile(original, file);
            } else {
                moveImage(original, file);
                discardImages(undoImages);
            }
            discardImages(redoImages);
        } else {
            return;
        }
        file.setLastModified(System.currentTimeMillis());
        setPageImage(getImage());
        firePropertyChange("image", null, this);
    }

    private void initImageHistory() {
        if (undoImages == null) {
            undoImages = new ArrayList<File>();
            redoImages = new ArrayList<File>();
        }
    }

    private BufferedImage readImageForEdit() throws IOException {
        BufferedImage image = getCompatibleImage();
        if (image == null) {
            throw new IOException("Cannot read page image " + getFullPath());
        }
        return image;
    }

    /** The image as grey levels when it has an indexed colour model, which RescaleOp can't take. */
    public static BufferedImage toRescalable(BufferedImage image) {
        if (!(image.getColorModel() instanceof IndexColorModel)) {
            return image;
        }
        BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = gray.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return gray;
    }

    private File keepImageCopy(File file, String suffix) throws IOException {
        File copy = new File(file.getPath() + suffix);
        FileUtils.copyFile(file, copy);
        return copy;
    }

    /** Deletes the kept copies and forgets them. */
    private static void discardImages(List<File> copies) {
        for (File f : copies) {
            f.delete();
        }
        copies.clear();
    }

    private static void moveImage(File from, File to) throws IOException {
        java.nio.file.Files.move(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes the edited image to the page's file, in the format its name gives. */
    private void writeEditedImage(BufferedImage image, boolean keepUndo, boolean fireChange) throws IOException {
        initImageHistory();
        File file = new File(getFullPath());
        if (keepUndo) {
            undoImages.add(keepImageCopy(file, ".undo" + undoImages.size()));
            discardImages(redoImages);
        }
        String name = file.getName();
        if (!ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file)) {
            throw new IOException("No writer for " + name);
        }
        setPageImage(image);
        if (fireChange) {
            firePropertyChange("image", null, this);
        }
    }

    // ------------------------------------------------------------------ extraction

    /** The annotations that no region (in image pixels) holds whole. */
    public List<Annotation> getOrphanedAnnotations(List<Rectangle> regions) {
        List<Annotation> orphaned = new ArrayList<Annotation>();
        for (Annotation a : annotations) {
            if (regionHolding(regions, toPixels(a.getBoundingBox())) == null) {
                orphaned.add(a);
            }
        }
        return orphaned;
    }

    /** The barcodes read at a place that no region (in image pixels) holds whole. */
    public List<BarcodeData> getOrphanedBarcodeData(List<Rectangle> regions) {
        List<BarcodeData> orphaned = new ArrayList<BarcodeData>();
        for (BarcodeData b : barcodeData) {
            if (b.getRect() != null && regionHolding(regions, toPixels(b.getRect())) == null) {
                orphaned.add(b);
            }
        }
        return orphaned;
    }

    /**
     * Cuts a new page out of the image for each region (in image pixels) and puts the new pages in
     * this page's place, which leaves the batch. The annotations and barcodes that a region holds
     * whole go to its page; the others are dropped.
     */
    public List<Page> extractPages(List<Rectangle> regions) {
        BufferedImage image = getImage();
        if (image == null) {
            throw new UncheckedIOException(new IOException("Cannot read page image " + getFullPath()));
        }
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        WNode parent = (WNode) getParent();
        int at = getNodeIndex();
        List<Page> pages = new ArrayList<Page>();
        for (Rectangle region : regions) {
            Rectangle r = region.intersection(new Rectangle(image.getWidth(), image.getHeight()));
            Page page = (Page) duplicate(true);
            page.fileName = page.getUuid() + "." + ext;
            page.undoImages = null;
            page.redoImages = null;
            page.thumbCache = null;
            page.previewImage = null;
            page.blank = null;
            page.blackPixelCount = null;
            page.whitePixelCount = null;
            BufferedImage cut = image.getSubimage(r.x, r.y, r.width, r.height);
            try {
                if (!ImageIO.write(cut, ext, new File(getBaseFolder(), page.fileName))) {
                    throw new IOException("No writer for " + page.fileName);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            page.setPageImage(cut);
            page.annotations = new ArrayList<Annotation>();
            for (Annotation a : annotations) {
                if (regionHolding(regions, toPixels(a.getBoundingBox())) == region) {
                    Annotation moved = (Annotation) a.clone();
                    moved.toAbsolute(imageWidth, imageHeight);
                    moved.setPosition(moved.getX() - r.x, moved.getY() - r.y);
                    moved.toRelative(r.width, r.height);
                    page.annotations.add(moved);
                }
            }
            page.barcodeData = new ArrayList<BarcodeData>();
            for (BarcodeData b : barcodeData) {
                if (b.getRect() != null && regionHolding(regions, toPixels(b.getRect())) == region) {
                    BarcodeData moved = b.clone();
                    moved.toAbsolute(imageWidth, imageHeight);
                    moved.setRect(new Rectangle2D.Double(moved.getRect().getX() - r.x, moved.getRect().getY() - r.y,
                            moved.getRect().getWidth(), moved.getRect().getHeight()));
                    moved.toRelative(r.width, r.height);
                    page.barcodeData.add(moved);
                }
            }
            pages.add(page);
        }
        delete();
        for (int i = 0; i < pages.size(); i++) {
            parent.insert(pages.get(i), at + i);
        }
        return pages;
    }

    /** A rectangle in fractions of the page turned into image pixels. */
    private Rectangle2D toPixels(Rectangle2D rel) {
        return new Rectangle2D.Double(rel.getX() * imageWidth, rel.getY() * imageHeight, rel.getWidth() * imageWidth,
                rel.getHeight() * imageHeight);
    }

    /** The first region that holds the rectangle whole, or null. */
    private static Rectangle regionHolding(List<Rectangle> regions, Rectangle2D r) {
        for (Rectangle region : regions) {
            if (region.contains(r)) {
                return region;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ tree

    /**
     * Moves this page and the pages after it in its document to a new document right after it.
     */
    public Document splitDocument() {
        Document doc = getParentOfClass(Document.class);
        Batch batch = getBatch();
        Document newDoc = batch.createDocument();
        WNode parent = (WNode) doc.getParent();
        parent.insert(newDoc, doc.getNodeIndex() + 1);
        int at = getNodeIndex();
        while (doc.getChildCount() > at) {
            newDoc.add((Page) doc.getChildAt(at));
        }
        return newDoc;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
