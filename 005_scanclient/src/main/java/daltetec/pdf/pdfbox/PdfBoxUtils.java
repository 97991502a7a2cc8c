/*
 * Static PDFBox helpers, sharing no state apart from the constant list of lossy filters, so they
 * can be called in any order. They open documents with a password to test, decrypt or flatten
 * them, map relative rectangles and image transforms onto a page box, and rebuild java.awt paths
 * from content-stream path operators. They also classify image streams by filters and color space,
 * convert BufferedImages to and from 1-bit data and inline images, and merge PDF files, optionally
 * marked as PDF/A. The methods that load documents from files close them themselves; the others
 * work on documents, pages, streams and images that the caller owns.
 */
package daltetec.pdf.pdfbox;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDInlineImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;

import com.miriria.tc.model.object.ImageColorMode;

import daltetec.pdf.PdfRedactor;
import scanclient.util.WrongPasswordException;

/**
 * Helpers over PDFBox: encryption, flattening, page and image geometry, image streams and the
 * operators of content streams.
 */
public class PdfBoxUtils {

    /**
     * Where an image is drawn on a page: its pixel size, its transform from image space (unit
     * square) to page space, its resolution and whether it covers the page.
     */
    public static class PdfImageInfo {
        /**
         * Set only when the transformed unit square has a positive width and height; while false,
         * dpiX, dpiY and coversPage keep their defaults of zero and false.
         */
        public boolean haveDetails;
        public int pxImgWidth;
        public int pxImgHeight;
        /**
         * A copy of the transform, so later changes to the caller's matrix do not reach it.
         */
        public AffineTransform atImageToPage;
        /**
         * Pixels per inch along the image's own axes, with the page extents swapped for images
         * turned a quarter turn (see getPdfImageInfo).
         */
        public double dpiX;
        public double dpiY;
        /**
         * True when the image's bounding box reaches every page-box edge within 2 points.
         */
        public boolean coversPage;
    }

    /**
     * A filter chain that contains any of these names makes isCompressedLossy report true; DCT is
     * listed under both its full and its abbreviated name, since either can appear.
     */
    private static final List<COSName> LOSSY_FILTERS = Arrays.asList(COSName.DCT_DECODE, COSName.DCT_DECODE_ABBREVIATION,
            COSName.JPX_DECODE);

    // ------------------------------------------------------------------ documents

    public static boolean isEncryptedPdf(File file, String password) throws IOException {
        // A null password becomes the empty string; a document that opens is reported by its own
        // encryption flag.
        try (PDDocument doc = PDDocument.load(file, password == null ? "" : password)) {
            return doc.isEncrypted();
        } catch (InvalidPasswordException e) {
            // A document that will not open with the given password is counted as encrypted rather
            // than reported as an error.
            return true;
        }
    }

    /**
     * Writes the PDF without its encryption; the password is given as bytes (UTF-8).
     */
    public static void decryptPdf(File file, File target, byte[] password) throws IOException, WrongPasswordException {
        // The password bytes are decoded as UTF-8, and null becomes the empty string.
        try (PDDocument doc = PDDocument.load(file, password == null ? "" : new String(password, "UTF-8"))) {
            // Must be set before save, otherwise the written copy keeps the original encryption.
            doc.setAllSecurityToBeRemoved(true);
            doc.save(target);
        } catch (InvalidPasswordException e) {
            // PDFBox's password failure becomes the client's own checked exception; other IO
            // errors pass through unchanged.
            throw new WrongPasswordException(e.getMessage());
        }
    }

    /**
     * Writes the PDF with its form fields flattened into the page contents.
     */
    public static void flatten(File input, String password, File output) throws IOException {
        try (PDDocument doc = PDDocument.load(input, password == null ? "" : password)) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
            if (form != null) {
                // Appearances are regenerated first, so that flattening draws the current field
                // values instead of stale or missing appearance streams.
                form.refreshAppearances();
                form.flatten();
            }
            // The flattened copy is also written without encryption, as decryptPdf does.
            doc.setAllSecurityToBeRemoved(true);
            doc.save(output);
        }
    }

    public static boolean isSigned(PDDocument doc) throws IOException {
        // True as soon as there is at least one signature dictionary; the signatures themselves
        // are not verified here (PdfSig does that).
        return !doc.getSignatureDictionaries().isEmpty();
    }

    /**
     * A copy of the page in the target document (resources and annotations cloned).
     */
    public static PDPage copyPage(PDPage page, PDDocument target, PDFCloneUtility cloner) throws IOException {
        // A cloner reused for the pages of one target keeps its map of objects already cloned, so
        // resources shared between pages are copied only once.
        COSDictionary dict = (COSDictionary) cloner.cloneForNewDocument(page.getCOSObject());
        // The cloned Parent entry would still point into the source document's page tree; with it
        // removed, addPage attaches the page to the target's tree.
        dict.removeItem(COSName.PARENT);
        PDPage copy = new PDPage(dict);
        target.addPage(copy);
        return copy;
    }

    /**
     * Gives the new page the annotations of the original, unless the options remove them.
     */
    public static void copyAnnotations(PDPage original, PDPage target, PdfRedactor.RedactionOptions options) throws IOException {
        // The new list always replaces the target's annotations, so with removeAnnotations set the
        // copy ends up with none, even if cloning brought some along.
        List<PDAnnotation> annotations = new ArrayList<PDAnnotation>();
        if (!options.removeAnnotations) {
            annotations.addAll(original.getAnnotations());
        }
        target.setAnnotations(annotations);
    }

    // ------------------------------------------------------------------ geometry

    public static Rectangle2D.Double getPageRect(PDRectangle r) {
        // Keeps PDF orientation: y is the lower-left corner and grows upward.
        return new Rectangle2D.Double(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
    }

    /**
     * The rectangle (relative to the page, y down) as a PDF rectangle of the page box (y up).
     */
    public static PDRectangle getPdfRect(PDRectangle box, Rectangle2D rel) {
        // Example: box 0,0,612,792 and rel (0.1, 0.2, 0.5, 0.25) give x = 61.2, y = 792 - 0.45 *
        // 792 = 435.6, width 306 and height 198.
        float x = (float) (box.getLowerLeftX() + rel.getX() * box.getWidth());
        // The relative rectangle is measured down from the box top, so its bottom edge, rel.y +
        // rel.height, is what gets subtracted from upperRightY.
        float y = (float) (box.getUpperRightY() - (rel.getY() + rel.getHeight()) * box.getHeight());
        return new PDRectangle(x, y, (float) (rel.getWidth() * box.getWidth()), (float) (rel.getHeight() * box.getHeight()));
    }

    /**
     * Where an image of w x h pixels drawn with the transform lies on the page box.
     */
    public static PdfImageInfo getPdfImageInfo(PDRectangle box, AffineTransform ctm, int w, int h) {
        PdfImageInfo info = new PdfImageInfo();
        info.pxImgWidth = w;
        info.pxImgHeight = h;
        info.atImageToPage = new AffineTransform(ctm);
        // The image fills the unit square in image space, so that square's bounds under the
        // transform are its footprint on the page, in points.
        Rectangle2D onPage = ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
        // A degenerate transform with zero width or height would divide by zero below, so in that
        // case the details are left unset.
        if (onPage.getWidth() > 0 && onPage.getHeight() > 0) {
            // When shear outweighs scale, the image is turned near 90 or 270 degrees: its pixel
            // width then runs along the page height, so the two extents are swapped.
            boolean turned = Math.abs(ctm.getShearX()) > Math.abs(ctm.getScaleX());
            double wi = (turned ? onPage.getHeight() : onPage.getWidth()) / 72.0;
            double hi = (turned ? onPage.getWidth() : onPage.getHeight()) / 72.0;
            // Example: 2550 pixels across 612 points is 8.5 inches, which gives 300 dpi.
            info.dpiX = w / wi;
            info.dpiY = h / hi;
            Rectangle2D page = getPageRect(box);
            // Two points of slack let an image that stops a fraction short of a page edge still
            // count as covering it.
            double tolerance = 2.0;
            info.coversPage = onPage.getMinX() <= page.getMinX() + tolerance && onPage.getMinY() <= page.getMinY() + tolerance
                    && onPage.getMaxX() >= page.getMaxX() - tolerance && onPage.getMaxY() >= page.getMaxY() - tolerance;
            info.haveDetails = true;
        }
        return info;
    }

    public static void paintRect(Rectangle2D r, float lineWidth, Color color, PDPageContentStream cs) throws IOException {
        // Color and width are set in the stream's current graphics state, so they stay in force
        // for later drawing on the same stream; the rectangle is in the stream's user space.
        cs.setStrokingColor(color);
        cs.setLineWidth(lineWidth);
        cs.addRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
        cs.stroke();
    }

    /** Draws a cross of the size at the point. */
    public static void paintXHair(Point2D p, float lineWidth, float size, Color color, PDPageContentStream cs) throws IOException {
        cs.setStrokingColor(color);
        cs.setLineWidth(lineWidth);
        // Both strokes belong to one path, which is stroked once at the end.
        cs.moveTo((float) (p.getX() - size), (float) p.getY());
        cs.lineTo((float) (p.getX() + size), (float) p.getY());
        cs.moveTo((float) p.getX(), (float) (p.getY() - size));
        cs.lineTo((float) p.getX(), (float) (p.getY() + size));
        cs.stroke();
    }

    // ------------------------------------------------------------------ content stream operators

    private static float f(List<COSBase> ops, int i) {
        // The operand must be a number and must exist; otherwise the cast or the list access
        // throws.
        return ((COSNumber) ops.get(i)).floatValue();
    }

    /**
     * Adds a path construction operator (m, l, c, v, y, h, re) to the path.
     */
    public static void appendPdfOperation(Path2D path, Operator op, List<COSBase> ops) {
        // Coordinates are added as given, in the content stream's user space; applying any
        // transformation is left to the caller.
        switch (op.getName()) {
            case "m":
                path.moveTo(f(ops, 0), f(ops, 1));
                break;
            case "l":
                path.lineTo(f(ops, 0), f(ops, 1));
                break;
            case "c":
                path.curveTo(f(ops, 0), f(ops, 1), f(ops, 2), f(ops, 3), f(ops, 4), f(ops, 5));
                break;
            case "v": {
                // For "v" the current point is the first control point; getCurrentPoint returns
                // null on an empty path, so "v" has to follow a moveTo.
                Point2D cur = path.getCurrentPoint();
                path.curveTo(cur.getX(), cur.getY(), f(ops, 0), f(ops, 1), f(ops, 2), f(ops, 3));
                break;
            }
            case "y":
                // For "y" the end point is also the second control point, which is why operands 2
                // and 3 appear twice.
                path.curveTo(f(ops, 0), f(ops, 1), f(ops, 2), f(ops, 3), f(ops, 2), f(ops, 3));
                break;
            case "h":
                path.closePath();
                break;
            case "re": {
                // "re" adds a closed subpath starting at x,y; a negative width or height only
                // mirrors the corners.
                float x = f(ops, 0), y = f(ops, 1), w = f(ops, 2), h = f(ops, 3);
                path.moveTo(x, y);
                path.lineTo(x + w, y);
                path.lineTo(x + w, y + h);
                path.lineTo(x, y + h);
                path.closePath();
                break;
            }
            // Painting, clipping and all other operators leave the path as it is.
            default:
                break;
        }
    }

    /** The operation as written in a content stream: "operands operator". */
    public static String dumpOperation(Operator op, List<COSBase> operands) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each operand is followed by one space, so an operator with no operands (or null) yields
        // just its name.
        if (operands != null) {
            for (COSBase b : operands) {
                sb.append(b).append(' ');
            }
        }
        return sb.append(op.getName()).toString();
    }

    public static String dumpOperation(Operator op, COSBase[] operands) throws IOException {
        // A null array is passed on as null, which yields just the operator name.
        return dumpOperation(op, operands == null ? null : Arrays.asList(operands));
    }

    /**
     * True when the character code shows as white space (the font maps it to a space character).
     */
    public static boolean codeIsWhitespace(PDFont font, int code) throws IOException {
        // toUnicode returns null when the font has no mapping for the code.
        String s = font.toUnicode(code);
        if (s == null) {
            // Without a mapping, only code 32 (the space in the standard encodings) counts as
            // white space.
            return code == 32;
        }
        // An empty mapping is not white space; a mapping of several characters must be white space
        // throughout.
        return !s.isEmpty() && s.chars().allMatch(Character::isWhitespace);
    }

    // ------------------------------------------------------------------ images

    /** The subtype of the XObject of that name (Image or Form), null when there is none. */
    public static COSName getXOResType(PDResources res, COSName name) {
        // The raw resource dictionaries are read instead of loading the XObject, so its stream is
        // never decoded.
        COSDictionary xobjects = (COSDictionary) res.getCOSObject().getDictionaryObject(COSName.XOBJECT);
        if (xobjects == null) {
            return null;
        }
        COSBase o = xobjects.getDictionaryObject(name);
        // A missing entry, or one that is not a dictionary (streams are dictionaries), yields
        // null, as does a dictionary without a Subtype.
        return o instanceof COSDictionary ? ((COSDictionary) o).getCOSName(COSName.SUBTYPE) : null;
    }

    /** The kind of image of the XObject of that name, by its filters. */
    public static daltetec.pdf.PdfImageInfo.ImageType getImageType(PDResources res, COSName name) throws IOException {
        PDXObject x = res.getXObject(name);
        // When no XObject has that name, fromFilters receives null.
        return daltetec.pdf.PdfImageInfo.ImageType.fromFilters(x == null ? null : getFilters(x.getCOSObject()));
    }

    /** The filters of the stream, in their order. */
    public static List<COSName> getFilters(COSStream stream) {
        List<COSName> result = new ArrayList<COSName>();
        // Filter holds a single name or an array of names; array entries of other types are
        // skipped, and a stream without filters gives an empty list.
        COSBase f = stream.getFilters();
        if (f instanceof COSName) {
            result.add((COSName) f);
        } else if (f instanceof COSArray) {
            for (COSBase b : (COSArray) f) {
                if (b instanceof COSName) {
                    result.add((COSName) b);
                }
            }
        }
        return result;
    }

    /** The color mode of an image in the color space (with the filters it is stored under). */
    public static ImageColorMode getColorMode(PDColorSpace cs, List<COSName> filters) {
        // An image without a color space is taken as a stencil mask, hence binary.
        if (cs == null) {
            return ImageColorMode.BINARY;
        }
        if (cs instanceof PDIndexed) {
            // Indexed images count as color, whatever their palette holds.
            return ImageColorMode.COLOR;
        }
        if (cs.getNumberOfComponents() == 1) {
            // A single component stored under CCITT fax or JBIG2 is taken as 1-bit black and
            // white; with any other filter, or none, it is gray.
            return filters != null && (filters.contains(COSName.CCITTFAX_DECODE) || filters.contains(COSName.JBIG2_DECODE))
                    ? ImageColorMode.BINARY : ImageColorMode.GRAY;
        }
        return ImageColorMode.COLOR;
    }

    public static PDColorSpace getColorSpaceFromAWT(BufferedImage image) {
        // Chosen by component count alone: gray for 1, CMYK for 4, RGB for any other count,
        // including 3.
        switch (image.getColorModel().getColorSpace().getNumComponents()) {
            case 1:
                return PDDeviceGray.INSTANCE;
            case 4:
                return PDDeviceCMYK.INSTANCE;
            default:
                return PDDeviceRGB.INSTANCE;
        }
    }

    public static boolean isBinaryImage(PDImage image) {
        // A stencil mask counts as binary whatever bit depth it declares.
        return image.isStencil() || image.getBitsPerComponent() == 1;
    }

    public static boolean isCompressedLossy(PDImage image) {
        // getSuffix returns one string, so the list holds at most that suffix, and contains
        // compares against it.
        List<String> filters = image.getSuffix() == null ? new ArrayList<String>() : Arrays.asList(image.getSuffix());
        // XObjects are judged by their actual filter chain: a lossy filter anywhere in it makes
        // the image lossy.
        if (image instanceof PDImageXObject) {
            for (COSName f : getFilters(((PDImageXObject) image).getCOSObject())) {
                if (LOSSY_FILTERS.contains(f)) {
                    return true;
                }
            }
            return false;
        }
        // Inline images fall back on the suffix PDFBox reports for them.
        return filters.contains("jpg") || filters.contains("jpx");
    }

    /**
     * True for a one-component JPEG 2000 image, which the JPX decoder reads wrongly.
     */
    public static boolean isJPXGrey_BuggyDecoder(PDImage image) throws IOException {
        // Only the suffix and the declared color space are checked; the image is not decoded.
        return "jpx".equals(image.getSuffix()) && image.getColorSpace() != null
                && image.getColorSpace().getNumberOfComponents() == 1;
    }

    public static BufferedImage getImage(PDImage image) throws IOException {
        return image.getImage();
    }

    /**
     * A black and white image from a stream of bits (1 = white, rows padded to bytes).
     */
    public static BufferedImage getBWImageFromBitStream(InputStream in, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        // TYPE_BYTE_BINARY stores one bit per pixel, most significant bit first, with rows padded
        // to whole bytes and 1 as white, so the incoming bytes can be copied straight in.
        byte[] data = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        byte[] bits = IOUtils.toByteArray(in);
        // Extra input bytes are dropped; if the input is short, the rest of the image stays 0,
        // which is black.
        System.arraycopy(bits, 0, data, 0, Math.min(bits.length, data.length));
        return img;
    }

    /**
     * The bits of a black and white image (1 = white, rows padded to bytes), inverted on demand.
     */
    public static byte[] getBytesFromBWImage(BufferedImage image, boolean invert) {
        int w = image.getWidth(), h = image.getHeight();
        // Example: a width of 10 pixels takes 2 bytes per row, and the last 6 bits of each row
        // stay 0 as padding.
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        WritableRaster r = image.getRaster();
        // 1-bit images are read by sample; any other image is thresholded at 128 on the low (blue)
        // byte of its RGB value.
        boolean binary = image.getColorModel().getPixelSize() == 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean white = binary ? r.getSample(x, y, 0) != 0 : (image.getRGB(x, y) & 0xff) >= 128;
                // A pixel sets its bit when it is white, or, with invert set, when it is black.
                if (white != invert) {
                    // Bits fill each byte from its high end: pixel x = 9 sets 0x40 in byte 1 of
                    // its row.
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /**
     * An image XObject of a gray image, stored losslessly as 8-bit gray.
     */
    public static PDImageXObject createFromGrayImageFix(BufferedImage image, PDDocument doc) throws IOException {
        BufferedImage gray = image;
        // Any other image type is drawn onto a new 8-bit gray image, and Java 2D converts it to
        // gray on the way; TYPE_BYTE_GRAY input is used as it is.
        if (image.getType() != BufferedImage.TYPE_BYTE_GRAY) {
            gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            gray.getGraphics().drawImage(image, 0, 0, null);
        }
        return LosslessFactory.createFromImage(doc, gray);
    }

    /** The dictionary of an inline image (its parameters). */
    public static COSDictionary getInlineImageFlags(PDInlineImage image) {
        return (COSDictionary) image.getCOSObject();
    }

    /** True when the inline image parameters make it a stencil mask. */
    public static boolean inlineImageIsBinaryMask(COSDictionary params) {
        // Both the abbreviated and the full key are checked, because inline image parameters may
        // use either.
        COSBase im = params.getDictionaryObject(COSName.IM, COSName.IMAGE_MASK);
        // A missing or non-boolean value means the image is not a mask.
        return im instanceof COSBoolean && ((COSBoolean) im).getValue();
    }

    /**
     * The image as an inline image, with the parameters given (or made for it).
     */
    public static PDInlineImage getInlineImage(BufferedImage image, PDResources res, COSDictionary params) throws IOException {
        // A fresh parameter dictionary is built; from params only the image-mask flag and the
        // decode array carry over.
        COSDictionary p = new COSDictionary();
        p.setInt(COSName.W, image.getWidth());
        p.setInt(COSName.H, image.getHeight());
        // A 1-bit image, or any image whose parameters mark it as a stencil mask, is written with
        // 1 bit per pixel; a deeper image in the mask case is thresholded to black and white.
        boolean binary = image.getColorModel().getPixelSize() == 1 || (params != null && inlineImageIsBinaryMask(params));
        byte[] data;
        if (binary) {
            p.setInt(COSName.BPC, 1);
            // A stencil mask takes no color space; its decode array is kept so that the bit values
            // keep their original meaning.
            if (params != null && inlineImageIsBinaryMask(params)) {
                p.setBoolean(COSName.IM, true);
                COSBase decode = params.getDictionaryObject(COSName.D, COSName.DECODE);
                if (decode != null) {
                    p.setItem(COSName.D, decode);
                }
            } else {
                // Plain black and white images become 1-bit DeviceGray, where 1 is white, matching
                // getBytesFromBWImage without inversion.
                p.setItem(COSName.CS, COSName.G);
            }
            data = getBytesFromBWImage(image, false);
        } else {
            p.setInt(COSName.BPC, 8);
            // Every non-binary image is written as 8-bit gray when its color model has one color
            // component, otherwise as 8-bit RGB; alpha is dropped.
            boolean gray = image.getColorModel().getNumColorComponents() == 1;
            p.setItem(COSName.CS, gray ? COSName.G : COSName.RGB);
            // 8-bit gray images are copied by raw sample, which keeps the stored gray value; other
            // gray images use the low byte of getRGB.
            boolean gray8 = gray && image.getColorModel().getComponentSize(0) == 8;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    if (gray) {
                        bos.write(gray8 ? image.getRaster().getSample(x, y, 0) : rgb & 0xff);
                    } else {
                        // Samples are written interleaved per pixel, row by row from the top, with
                        // no padding between rows.
                        bos.write((rgb >> 16) & 0xff);
                        bos.write((rgb >> 8) & 0xff);
                        bos.write(rgb & 0xff);
                    }
                }
            }
            // No filter is set, so the data is stored uncompressed.
            data = bos.toByteArray();
        }
        return new PDInlineImage(p, data, res);
    }

    /** The image (decoded) as an inline image. */
    public static PDInlineImage getInlineImage(PDImage image, PDResources res) throws IOException {
        // No original parameters are passed, so the result is described by the decoded
        // BufferedImage alone.
        return getInlineImage(image.getImage(), res, null);
    }

    /**
     * Joins the PDF files, in order, into the output file, with the producer and, when given, marked
     * as PDF/A of the conformance ("1b": part 1, level B).
     */
    public static void mergePdfFiles(List<File> files, File output, String pdfaConformance, String producer) throws IOException {
        // Sources stay open until the target is saved, since appended pages still draw on their
        // objects; the finally block closes them even when loading or saving fails.
        List<PDDocument> sources = new ArrayList<>();
        try (PDDocument target = new PDDocument()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (File f : files) {
                // Each file is loaded without a password.
                PDDocument src = PDDocument.load(f);
                sources.add(src);
                merger.appendDocument(target, src);
            }
            target.getDocumentInformation().setProducer(producer);
            if (pdfaConformance != null) {
                // The PDF/A marks are added after all pages are appended and before saving.
                markPdfA(target, pdfaConformance, producer);
            }
            target.save(output);
        } finally {
            for (PDDocument src : sources) {
                src.close();
            }
        }
    }

    /**
     * Joins each run of consecutive PDF files of the list into its first file and deletes the
     * others; other files stay as they are. The list of the files left.
     */
    public static List<File> mergeConsecutivePdfFiles(List<File> files, String pdfaConformance, String producer) throws IOException {
        List<File> result = new ArrayList<>();
        List<File> run = new ArrayList<>();
        for (File f : files) {
            // The ".pdf" extension, in any letter case, is all that decides; the contents are not
            // checked.
            if (f.getName().toLowerCase().endsWith(".pdf")) {
                run.add(f);
            } else {
                // A non-PDF file ends the current run, which is merged and listed before that
                // file, so the order is kept.
                mergeRun(run, result, pdfaConformance, producer);
                result.add(f);
            }
        }
        // A run that reaches the end of the list is flushed here.
        mergeRun(run, result, pdfaConformance, producer);
        return result;
    }

    private static void mergeRun(List<File> run, List<File> result, String pdfaConformance, String producer) throws IOException {
        // A run of one file is left untouched; it gets neither the producer nor the PDF/A marks.
        if (run.size() > 1) {
            File first = run.get(0);
            // The temporary file is made in the first file's directory, so the move below stays
            // within that directory.
            File tmp = File.createTempFile("merge", ".pdf", first.getAbsoluteFile().getParentFile());
            try {
                mergePdfFiles(run, tmp, pdfaConformance, producer);
                // The first file is replaced only after the merge succeeds; if merging throws, the
                // inputs are unchanged and the temporary file is removed.
                Files.move(tmp.toPath(), first.toPath(), StandardCopyOption.REPLACE_EXISTING);
                for (File f : run.subList(1, run.size())) {
                    Files.delete(f.toPath());
                }
            } finally {
                // After a successful move the temporary path no longer exists, so this only cleans
                // up after a failure.
                Files.deleteIfExists(tmp.toPath());
            }
        }
        // The merged run is represented by its first file; an empty run adds nothing.
        if (!run.isEmpty()) {
            result.add(run.get(0));
        }
        // The run is cleared so the caller's list can collect the next one.
        run.clear();
    }

    /** Marks the document as PDF/A of the conformance: the identification metadata and an sRGB output intent. */
    private static void markPdfA(PDDocument doc, String conformance, String producer) throws IOException {
        // Example: "1b" gives part "1" and level "B"; "2u" gives "2" and "U".
        String part = conformance.replaceAll("\\D", "");
        String level = conformance.replaceAll("\\d", "").toUpperCase();
        // Ampersands and less-than signs in the producer are escaped for use as XML element text;
        // a null producer gives an empty element.
        String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">"
                + "<pdfaid:part>" + part + "</pdfaid:part><pdfaid:conformance>" + level + "</pdfaid:conformance>"
                + "<pdf:Producer>" + (producer == null ? "" : producer.replace("&", "&amp;").replace("<", "&lt;")) + "</pdf:Producer>"
                + "</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
        PDMetadata metadata = new PDMetadata(doc);
        // The packet is imported as UTF-8 bytes into a new metadata stream, which then replaces
        // the catalog's metadata.
        metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
        doc.getDocumentCatalog().setMetadata(metadata);
        PDOutputIntent intent = new PDOutputIntent(doc,
                new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
        intent.setInfo("sRGB IEC61966-2.1");
        intent.setOutputCondition("sRGB IEC61966-2.1");
        intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        intent.setRegistryName("http://www.color.org");
        doc.getDocumentCatalog().addOutputIntent(intent);
    }
}
